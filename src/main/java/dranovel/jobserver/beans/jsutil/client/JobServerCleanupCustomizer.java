/*
 * Builds an editing form for the cleanup settings held in a JobServerCleanupInput bean, and writes
 * the edited values back into that same bean. buildUI stores the bean. In edit or design mode it
 * then asks the UtilService isHSQL endpoint before calling renderUI; in any other mode it calls
 * renderUI at once. renderUI lays out four day-count rules and fills them from the bean, and adds
 * a backup check box only when the server answered true. onSaveInputBean validates each text box,
 * copies the results into the bean and reports the outcome through the SuccessFailCallback.
 */
package dranovel.jobserver.beans.jsutil.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

import org.soafaces.bundle.client.rpc.SuccessFailCallback;
import org.soafaces.bundle.client.ui.SimplePOJOWeblet;
import org.soafaces.bundle.client.ui.Weblet;
import org.soafaces.services.client.rpc.UniversalClientPOJOCallback;

public class JobServerCleanupCustomizer   extends SimplePOJOWeblet 
{
    /**
     * Text boxes for the four day-count rules. renderUI fills them from the bean and
     * onSaveInputBean reads them back, so each box must stay paired with the same bean property in
     * both methods.
     */
    private TextBox _oAuditField         = new TextBox();
    private TextBox _oServerLogField        = new TextBox();
    private TextBox _oJobLogField        = new TextBox();
    private TextBox _oWebserverLogField = new TextBox();
    /**
     * Placed on the form, and read on save, only when _bIsHSQL is true.
     */
    private CheckBox _oBackupDatabaseBox = new CheckBox("Backup JobServer Standard Database");
    /**
     * Set by buildUI before any rendering. renderUI and onSaveInputBean both dereference it, so
     * the save writes into the very object that was handed to buildUI.
     */
    private JobServerCleanupInput   _oMyInputBean = null;
    /**
     * Shared by the callback, renderUI and onSaveInputBean. Outside edit and design mode no
     * request is sent, so it keeps its false default.
     */
    private boolean                 _bIsHSQL = false;
    private Label                   _oErrorMsgLabel = new Label();
    
    /**
     * Must run before renderUI or onSaveInputBean, because it stores the bean that both of them
     * use.
     */
    protected void buildUI(IsSerializable input)
    {
        _oMyInputBean = (JobServerCleanupInput)input;
        
        UniversalClientPOJOCallback cb = new UniversalClientPOJOCallback()
        {
        
            public void onFailure(Throwable caught)
            {
                // On a failed request only this alert is shown; renderUI is not called, so the
                // form stays empty.
                Window.alert("UniversalClient request failed: "+caught.getMessage());
            }
        
            public void onUniversalClientSuccess(Object output)
            {
                // A null reply is shown in an alert and taken as not HSQL; the fields are still
                // drawn.
                if (output == null)
                {
                    Window.alert("Return val is null");
                }

                // A null output casts to a null Boolean, and the null test on the next line keeps
                // the unboxing from being reached.
                Boolean ret = (Boolean)output;
                _bIsHSQL = (ret != null) && ret.booleanValue();
                renderUI();
            }
        };
        // In edit and design mode the UI is rendered only after asking the server whether the database is HSQL
        if ((getMode() == Weblet.Mode.EDIT) || (getMode() == Weblet.Mode.DESIGN))
        {
            // The reply arrives asynchronously, so rendering happens inside the callback rather
            // than after this call.
            getContext().getUniversalClient().send("soafaces://dranovel.jobserver.beans.jsutil.services.UtilService/isHSQL",cb);
        }
        else
        {
            // No request is sent in this mode, so _bIsHSQL stays false and no backup check box
            // appears.
            renderUI();
        }

    }
    
    /**
     * Appends every widget to the main panel in display order, then copies the bean values into
     * the text boxes. Each call appends a further copy of the layout.
     */
    private void renderUI()
    {
        Label                   label      = null;
        Label                   blankLabel = null;
        HorizontalPanel         fieldHP    = null;
        VerticalPanel           ruleVP     = null;
        HorizontalPanel         descHP     = null;
               
        label = new Label("JobServer Environment Maintanence");
        getMainPanel().add(label);
        
        // Fixed-height panels holding a single blank label act as vertical spacers between
        // sections; this one is 35 high and the later ones are 25.
        VerticalPanel vp = new VerticalPanel();
        vp.setHeight("35");
        vp.add(new Label(" "));
        getMainPanel().add(vp);

        label = new Label("This Tasklet performs various maintanence routines to trim database records " +
            "and cleanup file system resources associated with older job runs and user logs. " +
            "This tasklet should be run on a regular basis to keep your environment well maintained. " +
            "Configure the individual rules as needed. Leave a field blank and " +
            "it will be ignored and skipped when the tasklet is run.");
        getMainPanel().add(label);
        
        blankLabel = new Label(" ");
        vp = new VerticalPanel();
        vp.setHeight("25");
        vp.add(blankLabel);
        getMainPanel().add(vp);
        
        // Each rule is a vertical panel with a description row above a row that holds its text box
        // and a "days" label.
        ruleVP = new VerticalPanel();
        getMainPanel().add(ruleVP);
        
        descHP = new HorizontalPanel();
        descHP.setSpacing(5);
        ruleVP.add(descHP);
        descHP.add(new Label("Audit Trail Records"));
        descHP.add(new Label("(Records older than given number of days will be cleaned up and deleted)"));
        
        fieldHP = new HorizontalPanel();
        fieldHP.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
        ruleVP.add(fieldHP);
        fieldHP.add(_oAuditField);
        fieldHP.add(new Label("days"));
            
        blankLabel = new Label(" ");
        vp = new VerticalPanel();
        vp.setHeight("25");
        vp.add(blankLabel);
        getMainPanel().add(vp);

        ruleVP = new VerticalPanel();
        getMainPanel().add(ruleVP);
        
        descHP = new HorizontalPanel();
        descHP.setSpacing(5);
        ruleVP.add(descHP);
        descHP.add(new Label("Engine Server Log"));
        descHP.add(new Label("(Records older than given number of days will be cleaned up and deleted)"));

        fieldHP = new HorizontalPanel();
        ruleVP.add(fieldHP);
        fieldHP.add(_oServerLogField);
        fieldHP.add(new Label("days"));
            
        blankLabel = new Label(" ");
        vp = new VerticalPanel();
        vp.setHeight("25");
        vp.add(blankLabel);
        getMainPanel().add(vp);
        
        ruleVP = new VerticalPanel();
        getMainPanel().add(ruleVP);
        
        descHP = new HorizontalPanel();
        descHP.setSpacing(5);
        ruleVP.add(descHP);
        descHP.add(new Label("Job Runtime Log"));
        descHP.add(new Label("(Records older than given number of days will be cleaned up and deleted)"));

        fieldHP = new HorizontalPanel();
        ruleVP.add(fieldHP);
        fieldHP.add(_oJobLogField);
        fieldHP.add(new Label("days"));
        
        blankLabel = new Label(" ");
        vp = new VerticalPanel();
        vp.setHeight("25");
        vp.add(blankLabel);
        getMainPanel().add(vp);
        
        ruleVP = new VerticalPanel();
        getMainPanel().add(ruleVP);
        
        descHP = new HorizontalPanel();
        descHP.setSpacing(5);
        ruleVP.add(descHP);
        descHP.add(new Label("Web Server Log"));
        descHP.add(new Label("(Web Server log files older than given number of days will be cleaned up and deleted)"));
        
        fieldHP = new HorizontalPanel();
        ruleVP.add(fieldHP);
        fieldHP.add(_oWebserverLogField);
        fieldHP.add(new Label("days"));
        
  
        // A value of -1 in the bean means the rule is skipped and shows as an empty box; any other
        // value, such as the default 100, is shown as its decimal text. This mirrors
        // onSaveInputBean, which turns an empty box back into -1.
        if (_oMyInputBean.getAuditTrailDays() == -1)
        {
            _oAuditField.setText("");
        }
        else
        {
            _oAuditField.setText(String.valueOf(_oMyInputBean.getAuditTrailDays()));
        }
        
        if (_oMyInputBean.getServerLoggingDays() == -1)
        {
            _oServerLogField.setText("");
        }
        else
        {
            _oServerLogField.setText(String.valueOf(_oMyInputBean.getServerLoggingDays()));
        }
        

        if (_oMyInputBean.getJobLoggingDays() == -1)
        {
            _oJobLogField.setText("");
        }
        else
        {
            _oJobLogField.setText(String.valueOf(_oMyInputBean.getJobLoggingDays()));
        }
        

        if (_oMyInputBean.getWebserverLogDays() == -1)
        {
            _oWebserverLogField.setText("");
        }
        else
        {
            _oWebserverLogField.setText(String.valueOf(_oMyInputBean.getWebserverLogDays()));
        }
        
        // Appended after all four rules, so the check box appears at the bottom of the form.
        if (_bIsHSQL == true)
        {
            // Taken from the bean before display, so a previously saved choice is shown again.
            _oBackupDatabaseBox.setValue(_oMyInputBean.isBackupDatabase());
            getMainPanel().add(_oBackupDatabaseBox);
        }
    }
    
    /**
     * Runs each of the four boxes through the same parse-and-check steps and stores the result in
     * the bean, then copies the check box state if it was shown. Any exception that escapes these
     * steps is reported through sfc.returnFailure with its message instead of success.
     */
    public void onSaveInputBean(SuccessFailCallback sfc)
    {
        try
        {
            if (_oErrorMsgLabel.isVisible())
            {
                _oErrorMsgLabel.setVisible(false);
            }
            
            // Blank, unparsable or values below 3 days are stored as -1 (rule skipped)
            boolean bInvalid = false;
            // Because it starts at -1, an empty box also fails the later below-3 test, so both
            // paths end at -1.
            int iVal = -1;
            
            try
            {
                if ((_oAuditField.getText() != null) && (_oAuditField.getText().trim().length() != 0))
                {
                    // Surrounding spaces, as in " 5", are trimmed before parsing.
                    iVal = Integer.parseInt(_oAuditField.getText().trim());
                }
                else
                {
                    bInvalid = true;
                }
                
                // For example, "7" stores 7; "2", "0" or "-5" parse but fall below 3 and become
                // -1; "abc" throws NumberFormatException and becomes -1.
                if (iVal < 3)
                {
                    bInvalid = true;
                }
            }
            catch (NumberFormatException e)
            {
                bInvalid = true;
            }
        
            if (bInvalid)
            {
                iVal = -1;
                // Clearing the box makes the form show the skipped state that is being saved.
                _oAuditField.setText("");
            }
            
            _oMyInputBean.setAuditTrailDays(iVal);

            // The flag and the value are reset before each field, so a result from the previous
            // field cannot carry over.
            bInvalid = false;
            iVal = -1;
            
            try
            {
                if ((_oServerLogField.getText() != null) && (_oServerLogField.getText().trim().length() != 0))
                {
                    iVal = Integer.parseInt(_oServerLogField.getText().trim());
                }
                else
                {
                    bInvalid = true;
                }
                
                if (iVal < 3)
                {
                    bInvalid = true;
                }
            }
            catch (NumberFormatException e)
            {
                bInvalid = true;
            }
        
            if (bInvalid)
            {
                iVal = -1;
                _oServerLogField.setText("");
            }
            
            _oMyInputBean.setServerLoggingDays(iVal);

            
            bInvalid = false;
            iVal = -1;
            
            try
            {
                if ((_oJobLogField.getText() != null) && (_oJobLogField.getText().trim().length() != 0))
                {
                    iVal = Integer.parseInt(_oJobLogField.getText().trim());
                }
                else
                {
                    bInvalid = true;
                }
                
                if (iVal < 3)
                {
                    bInvalid = true;
                }
            }
            catch (NumberFormatException e)
            {
                bInvalid = true;
            }
        
            if (bInvalid)
            {
                iVal = -1;
                _oJobLogField.setText("");
            }
            
            _oMyInputBean.setJobLoggingDays(iVal);
            

            bInvalid = false;
            iVal = -1;
            
            try
            {
                if ((_oWebserverLogField.getText() != null) && (_oWebserverLogField.getText().trim().length() != 0))
                {
                    iVal = Integer.parseInt(_oWebserverLogField.getText().trim());
                }
                else
                {
                    bInvalid = true;
                }
                
                // Same threshold as the other rules; 3 is the smallest value that is kept.
                if (iVal < 3)
                {
                    bInvalid = true;
                }
            }
            catch (NumberFormatException e)
            {
                bInvalid = true;
            }
        
            if (bInvalid)
            {
                iVal = -1;
                _oWebserverLogField.setText("");
            }
            
            _oMyInputBean.setWebserverLogDays(iVal);
     
            // The backup flag is only written when the server reported HSQL; otherwise the bean
            // keeps whatever backupDatabase value it already had, and renderUI shows no check box.
            if (_bIsHSQL == true)
            {
                if (_oBackupDatabaseBox.getValue())
                {
                    _oMyInputBean.setBackupDatabase(true);
                }
                else
                {
                    _oMyInputBean.setBackupDatabase(false);
                }
                
            }
            
            // Reached only after all four fields, and the check box when shown, have been written
            // to the bean.
            sfc.returnSuccess();
        }
        catch(Throwable t)
        {
            // The bean may already hold the fields that were written before the exception was
            // thrown.
            sfc.returnFailure(t.getMessage());
        }
    }
}
