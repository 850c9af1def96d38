package org.soafaces.services.server;

import java.io.Serializable;
import java.lang.reflect.Method;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import org.soafaces.services.annotation.ServiceEndpoint;
import org.soafaces.services.client.rpc.UniversalClientService;

/**
 * Stand-in for the framework's universal client endpoint: resolves soafaces://CLASS/ENDPOINT to
 * the method of CLASS marked @ServiceEndpoint(name=ENDPOINT), calls it on a new instance and
 * returns its result; any problem goes back to the client as a failure.
 */
public class UniversalClientServlet extends RemoteServiceServlet implements UniversalClientService
{
    public Serializable call( String pUrl )
    {
        String sPath = pUrl.substring( "soafaces://".length( ) );
        int nSlash = sPath.lastIndexOf( '/' );
        try
        {
            Class<?> oClass = Class.forName( sPath.substring( 0, nSlash ) );
            for ( Method oMethod : oClass.getMethods( ) )
            {
                ServiceEndpoint oEndpoint = oMethod.getAnnotation( ServiceEndpoint.class );
                if ( oEndpoint != null && oEndpoint.name( ).equals( sPath.substring( nSlash + 1 ) ) )
                    return (Serializable) oMethod.invoke( oClass.getDeclaredConstructor( ).newInstance( ) );
            }
        }
        catch ( ReflectiveOperationException e )
        {
            throw new IllegalArgumentException( "Cannot call " + pUrl, e );
        }
        throw new IllegalArgumentException( "No endpoint " + pUrl );
    }
}
