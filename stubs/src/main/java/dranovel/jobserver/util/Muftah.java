package dranovel.jobserver.util;

/**
 * Stand-in for the job server's product key object. The standard product is the one that runs on
 * the HSQL database, as the driver's setting tells.
 */
public class Muftah
{
    public boolean isStandardProduct( )
    {
        return ResourceFactory.getInstance( ).getDriver( ).getUrl( ).startsWith( "jdbc:hsqldb:" );
    }
}
