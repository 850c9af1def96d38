package dranovel.jobserver.host.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;

import org.soafaces.bundle.client.rpc.SuccessFailCallback;
import org.soafaces.bundle.client.ui.Weblet;

import dranovel.jobserver.beans.jsutil.client.JobServerCleanupCustomizer;
import dranovel.jobserver.beans.jsutil.client.JobServerCleanupInput;

/**
 * Host example: opens the cleanup settings editor in EDIT mode on a new bean, as the job server's
 * console would, with a Save button that saves it and shows the saved values or the failure.
 */
public class HostEntryPoint implements EntryPoint
{
    public void onModuleLoad( )
    {
        final JobServerCleanupInput oBean = new JobServerCleanupInput( );
        final JobServerCleanupCustomizer oEditor = new JobServerCleanupCustomizer( );
        final Label oResult = new Label( );
        final SuccessFailCallback oCallback = new SuccessFailCallback( )
        {
            public void returnSuccess( )
            {
                oResult.setText( "Saved: audit trail " + oBean.getAuditTrailDays( )
                        + ", engine log " + oBean.getServerLoggingDays( )
                        + ", job run log " + oBean.getJobLoggingDays( )
                        + ", web server log " + oBean.getWebserverLogDays( )
                        + ", backup database " + oBean.isBackupDatabase( ) );
            }

            public void returnFailure( String pMsg )
            {
                oResult.setText( "Save failed: " + pMsg );
            }
        };
        RootPanel.get( ).add( oEditor.open( Weblet.Mode.EDIT, oBean ) );
        RootPanel.get( ).add( new Button( "Save", (ClickHandler) event -> oEditor.onSaveInputBean( oCallback ) ) );
        RootPanel.get( ).add( oResult );
    }
}
