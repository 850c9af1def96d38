package org.soafaces.bundle.client.ui;

import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Stand-in for the framework's weblet: a browser widget that the host opens in a mode, with a
 * context and a main panel to draw into.
 */
public abstract class Weblet
{
    public enum Mode { EDIT, DESIGN, RUN }

    Mode _oMode = Mode.RUN;
    private final WebletContext _oContext = new WebletContext( );
    private final VerticalPanel _oMainPanel = new VerticalPanel( );

    public Mode getMode( )
    {
        return _oMode;
    }

    public WebletContext getContext( )
    {
        return _oContext;
    }

    public VerticalPanel getMainPanel( )
    {
        return _oMainPanel;
    }
}
