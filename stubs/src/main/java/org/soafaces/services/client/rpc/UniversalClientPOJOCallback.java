package org.soafaces.services.client.rpc;

import java.io.Serializable;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Stand-in for the framework's universal client callback: hears the endpoint's result or the
 * failure.
 */
public abstract class UniversalClientPOJOCallback implements AsyncCallback<Serializable>
{
    public abstract void onUniversalClientSuccess( Object output );

    public void onSuccess( Serializable pResult )
    {
        onUniversalClientSuccess( pResult );
    }
}
