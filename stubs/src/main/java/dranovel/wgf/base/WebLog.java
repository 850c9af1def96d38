package dranovel.wgf.base;

import java.util.logging.Logger;

/**
 * Stand-in for the web console's log; hands each message on to java.util.logging.
 */
public class WebLog
{
    private static final WebLog _oInstance = new WebLog( );

    public static WebLog getInstance( )
    {
        return _oInstance;
    }

    public void logMsg( String pMsg )
    {
        Logger.getLogger( "WebLog" ).info( pMsg );
    }
}
