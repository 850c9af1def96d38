package org.soafaces.services.client.rpc;

import java.io.Serializable;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * Stand-in for the framework's universal client transport: a GWT RPC call that the server's
 * UniversalClientServlet answers.
 */
@RemoteServiceRelativePath( "universal" )
public interface UniversalClientService extends RemoteService
{
    Serializable call( String pUrl );
}
