package org.soafaces.bundle.client.ui;

import org.soafaces.services.client.rpc.UniversalClient;

/**
 * Stand-in for the framework's weblet context.
 */
public class WebletContext
{
    private final UniversalClient _oClient = new UniversalClient( );

    public UniversalClient getUniversalClient( )
    {
        return _oClient;
    }
}
