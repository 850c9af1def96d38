/*
 * The tests open JobServerCleanupCustomizer with open(mode, bean), gather its text boxes and check
 * boxes from the widget tree, type into them, then save. The save goes through onSaveInputBean
 * with a callback that records success or fails the test. The tests expect the four boxes in the
 * order audit, server, job, web, shown empty for -1. Text that does not parse, or numbers the
 * tests show as rejected, save as -1.
 */
package dranovel.jobserver.beans.jsutil.client;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import org.soafaces.bundle.client.rpc.SuccessFailCallback;
import org.soafaces.bundle.client.ui.Weblet;

/** Opens the editor as the host does; in EDIT mode it asks UtilService through the real servlet. */
public class JobServerCleanupCustomizerTest extends GWTTestCase
{
    /**
     * Filled in depth-first widget order; the tests read index 0 to 3 as audit, server, job and
     * web days.
     */
    private final List<TextBox> fields = new ArrayList<>();
    private final List<CheckBox> boxes = new ArrayList<>();
    private boolean saved;

    public String getModuleName()
    {
        return "dranovel.jobserver.beans.jsutil.JsUtil";
    }

    private void collect(Widget w)
    {
        if (w instanceof TextBox)
            fields.add((TextBox) w);
        if (w instanceof CheckBox)
            boxes.add((CheckBox) w);
        // Containers are searched recursively, so text boxes nested in inner panels are still
        // found.
        if (w instanceof HasWidgets)
            for (Widget child : (HasWidgets) w)
                collect(child);
    }

    private void type(String... texts)
    {
        for (int i = 0; i < texts.length; i++)
            fields.get(i).setText(texts[i]);
    }

    private void save(JobServerCleanupCustomizer editor)
    {
        editor.onSaveInputBean(new SuccessFailCallback()
        {
            public void returnSuccess() { saved = true; }
            public void returnFailure(String msg) { fail(msg); }
        });
        // Checked right after the call, so the customizer must call back synchronously; a deferred
        // callback would fail here.
        assertTrue(saved);
    }

    /**
     * Setter order here is audit, server, job, web, matching the order of the text boxes.
     */
    private static JobServerCleanupInput bean(int audit, int server, int job, int web, boolean backup)
    {
        JobServerCleanupInput in = new JobServerCleanupInput();
        in.setAuditTrailDays(audit);
        in.setServerLoggingDays(server);
        in.setJobLoggingDays(job);
        in.setWebserverLogDays(web);
        in.setBackupDatabase(backup);
        return in;
    }

    public void testEditModeShowsBeanAfterServerSaysHsqlAndSavesTheBackupFlag()
    {
        final JobServerCleanupInput in = bean(30, -1, 5, 7, true);
        final JobServerCleanupCustomizer editor = new JobServerCleanupCustomizer();
        final Widget panel = editor.open(Weblet.Mode.EDIT, in);
        // In EDIT mode nothing is drawn on open; the panel fills only after the server replies.
        assertEquals(0, editor.getMainPanel().getWidgetCount());
        // The test fails unless finishTest is called within 30 seconds.
        delayTestFinish(30000);
        new Timer()
        {
            public void run()
            {
                // Polls every 100 ms until widgets appear; cancel stops the timer so the
                // assertions run only once.
                if (editor.getMainPanel().getWidgetCount() == 0)
                    return;
                cancel();
                collect(panel);
                assertEquals("30", fields.get(0).getText());
                // The server log count of -1 is shown as an empty box.
                assertEquals("", fields.get(1).getText());
                assertEquals("5", fields.get(2).getText());
                assertEquals("7", fields.get(3).getText());
                // EDIT mode adds exactly one check box, for the backup flag; RUN mode adds none.
                assertEquals(1, boxes.size());
                assertTrue(boxes.get(0).getValue());

                // "30" is kept; " ", "abc" and even "2" all save as -1, and their boxes are
                // cleared after the save.
                type("30", " ", "2", "abc");
                boxes.get(0).setValue(false);
                save(editor);
                assertEquals(30, in.getAuditTrailDays());
                assertEquals(-1, in.getServerLoggingDays());
                assertEquals(-1, in.getJobLoggingDays());
                assertEquals(-1, in.getWebserverLogDays());
                assertEquals("", fields.get(1).getText() + fields.get(2).getText() + fields.get(3).getText());
                assertFalse(in.isBackupDatabase());
                finishTest();
            }
        }.scheduleRepeating(100);
    }

    public void testRunModeDrawsAtOnceAndKeepsTheBackupFlag()
    {
        JobServerCleanupInput in = bean(100, 100, 100, 10, true);
        JobServerCleanupCustomizer editor = new JobServerCleanupCustomizer();
        collect(editor.open(Weblet.Mode.RUN, in));
        // RUN mode draws synchronously, with four text boxes and no waiting.
        assertEquals(4, fields.size());
        assertEquals("100", fields.get(0).getText());
        assertEquals(0, boxes.size());

        // "3" and "45" are kept, while "x1" and "" save as -1.
        type("3", "x1", "45", "");
        save(editor);
        assertEquals(3, in.getAuditTrailDays());
        assertEquals(-1, in.getServerLoggingDays());
        assertEquals(45, in.getJobLoggingDays());
        assertEquals(-1, in.getWebserverLogDays());
        // With no check box in RUN mode, the saved bean keeps its original backup flag of true.
        assertTrue(in.isBackupDatabase());
    }
}
