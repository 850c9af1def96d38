package dranovel.jobserver.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;

/**
 * Stand-in for the job server's database driver. It opens the database named by the setting
 * jobserver.db.url, by default the HSQL database file ROOT/EJS-DATA/dbdata/jsdb, and creates the
 * host's tables from jsdb-schema.sql when they are missing.
 */
public class DbDriver
{
    static
    {
        try
        {
            Class.forName( "org.hsqldb.jdbcDriver" );
        }
        catch ( ClassNotFoundException e )
        {
            throw new IllegalStateException( e );
        }
    }

    public String getUrl( )
    {
        String sFileSep = ResourceFactory.FILESEP;
        return System.getProperty( "jobserver.db.url", "jdbc:hsqldb:file:"
                + ResourceFactory.getInstance( ).getRootPath( ) + sFileSep + "EJS-DATA"
                + sFileSep + "dbdata" + sFileSep + "jsdb" );
    }

    public DbConnection getDbConnection( ) throws SQLException
    {
        Connection oConn = DriverManager.getConnection( getUrl( ), "sa", "" );
        if ( ! oConn.getMetaData( ).getTables( null, null, Schema.ATRAIL, null ).next( ) )
        {
            try ( InputStream oIn = getClass( ).getResourceAsStream( "jsdb-schema.sql" );
                  Statement oStmt = oConn.createStatement( ) )
            {
                String sSchema = new String( oIn.readAllBytes( ), StandardCharsets.UTF_8 );
                for ( String sSql : sSchema.replaceAll( "--.*", "" ).split( ";" ) )
                {
                    if ( sSql.trim( ).length( ) > 0 )
                        oStmt.execute( sSql );
                }
            }
            catch ( IOException e )
            {
                throw new SQLException( "Cannot read jsdb-schema.sql", e );
            }
        }
        return new DbConnection( oConn );
    }
}
