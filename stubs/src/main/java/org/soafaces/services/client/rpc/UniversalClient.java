package org.soafaces.services.client.rpc;

import com.google.gwt.core.client.GWT;

/**
 * Stand-in for the framework's universal client: sends a soafaces://CLASS/ENDPOINT request to the
 * server, which calls that endpoint and hands back its result.
 */
public class UniversalClient
{
    private final UniversalClientServiceAsync _oService = GWT.create( UniversalClientService.class );

    public void send( String pUrl, UniversalClientPOJOCallback pCallback )
    {
        _oService.call( pUrl, pCallback );
    }
}
