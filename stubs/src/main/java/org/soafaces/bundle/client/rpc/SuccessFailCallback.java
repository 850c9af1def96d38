package org.soafaces.bundle.client.rpc;

/**
 * Stand-in for the framework's save callback, which the host hands to a weblet's save.
 */
public interface SuccessFailCallback
{
    void returnSuccess( );

    void returnFailure( String pMsg );
}
