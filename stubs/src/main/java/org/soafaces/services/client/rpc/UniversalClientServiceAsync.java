package org.soafaces.services.client.rpc;

import java.io.Serializable;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Stand-in: the asynchronous side of UniversalClientService.
 */
public interface UniversalClientServiceAsync
{
    void call( String pUrl, AsyncCallback<Serializable> pCallback );
}
