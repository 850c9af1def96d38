package org.soafaces.bundle.client.ui;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.Widget;

import org.soafaces.bundle.client.rpc.SuccessFailCallback;

/**
 * Stand-in for the framework's weblet that edits one input bean (a POJO).
 */
public abstract class SimplePOJOWeblet extends Weblet
{
    /** The host's start: opens the weblet in the given mode on the bean and returns its panel. */
    public Widget open( Mode pMode, IsSerializable pInput )
    {
        _oMode = pMode;
        buildUI( pInput );
        return getMainPanel( );
    }

    protected abstract void buildUI( IsSerializable input );

    public abstract void onSaveInputBean( SuccessFailCallback sfc );
}
