package dranovel.common.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the job server's connection wrapper around a JDBC connection.
 */
public class DbConnection
{
    private final Connection _oConn;

    public DbConnection( Connection pConn )
    {
        _oConn = pConn;
    }

    public Connection getJdbcConnection( )
    {
        return _oConn;
    }

    public void close( )
    {
        try
        {
            _oConn.close( );
        }
        catch ( SQLException e )
        {
            Logger.getLogger( "DbConnection" ).log( Level.SEVERE, "Problem closing db connection", e );
        }
    }
}
