package dranovel.jobserver.util;

import java.io.File;

/**
 * Stand-in for the job server's resource factory. The root folder is the setting jobserver.root
 * (a system property).
 */
public class ResourceFactory
{
    public static final String FILESEP = File.separator;

    private static final ResourceFactory _oInstance = new ResourceFactory( );

    private final DbDriver _oDriver = new DbDriver( );
    private final Muftah _oMuftah = new Muftah( );

    public static ResourceFactory getInstance( )
    {
        return _oInstance;
    }

    public String getRootPath( )
    {
        return System.getProperty( "jobserver.root" );
    }

    public DbDriver getDriver( )
    {
        return _oDriver;
    }

    public Muftah getMuftah( )
    {
        return _oMuftah;
    }
}
