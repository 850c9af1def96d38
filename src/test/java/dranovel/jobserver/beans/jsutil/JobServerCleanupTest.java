/*
 * Each test points the jobserver.root property at a fresh temporary folder and opens a JDBC
 * connection from the ResourceFactory driver. It seeds rows and files through that connection,
 * runs JobServerCleanup.onExecute with a day count for one cleanup and -1 for the others, then
 * checks which rows and files survive. It also checks the messages caught from the "myLogger"
 * logger, and on some tests that the run left no database session open.
 */
package dranovel.jobserver.beans.jsutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.soafaces.bundle.workflow.TaskletInputContext;
import org.soafaces.bundle.workflow.TaskletOutputContext;

import dranovel.jobserver.beans.jsutil.client.JobServerCleanupInput;
import dranovel.jobserver.util.ResourceFactory;

/** Runs the tasklet as the host does, on an HSQL database in a temporary root. */
public class JobServerCleanupTest
{
    /**
     * One day in milliseconds, 86,400,000; the 24L keeps every product built from it in long
     * arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * 40 days is 3,456,000,000 ms, past Integer.MAX_VALUE, so this only works because DAY is long;
     * with a 30-day cutoff OLD falls before it and is deleted.
     */
    private static final long OLD = System.currentTimeMillis() - 40 * DAY;
    /**
     * 20 days ago, inside a 30-day cutoff, so rows and files dated NEW must survive; both instants
     * are fixed once at class load.
     */
    private static final long NEW = System.currentTimeMillis() - 20 * DAY;

    /**
     * JUnit makes a new folder before each test and deletes it after, so files from one test never
     * reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Connection conn;
    /**
     * Holds raw getMessage() text, not formatted output, so assertions compare the exact message
     * strings.
     */
    private final List<String> log = new ArrayList<>();
    private final Handler handler = new Handler()
    {
        public void publish(LogRecord record) { log.add(record.getMessage()); }
        public void flush() { }
        public void close() { }
    };

    @Before
    public void setUp() throws Exception
    {
        // Set before the connection and the run; the tests put files under the temp root and
        // expect the tasklet to find them there.
        System.setProperty("jobserver.root", tmp.getRoot().getPath());
        conn = ResourceFactory.getInstance().getDriver().getDbConnection().getJdbcConnection();
        // Logger.getLogger returns one shared logger per name, so without the removal in tearDown
        // every earlier test's handler would keep collecting messages.
        Logger.getLogger("myLogger").addHandler(handler);
    }

    @After
    public void tearDown() throws Exception
    {
        Logger.getLogger("myLogger").removeHandler(handler);
        // Closing this connection matters because openSessions counts it: an expected count of 1
        // means only this test's session remains after the tasklet ran.
        conn.close();
    }

    /**
     * Argument order is audit, server, web, job, which differs from the customizer test's helper;
     * a day count of -1 turns that cleanup off, and the call runs the tasklet synchronously.
     */
    private void run(int audit, int server, int web, int job, boolean backup)
    {
        JobServerCleanupInput in = new JobServerCleanupInput();
        in.setAuditTrailDays(audit);
        in.setServerLoggingDays(server);
        in.setWebserverLogDays(web);
        in.setJobLoggingDays(job);
        in.setBackupDatabase(backup);
        new JobServerCleanup().onExecute(new TaskletInputContext(in), new TaskletOutputContext());
    }

    private void insert(String table, Object... values) throws Exception
    {
        // Builds one placeholder per value, e.g. three values give "?,?,?"; with no values
        // repeat(-1) throws, and values must follow the table's column order because no column
        // list is given.
        String marks = "?" + ",?".repeat(values.length - 1);
        try (PreparedStatement st = conn.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")"))
        {
            for (int i = 0; i < values.length; i++)
                st.setObject(i + 1, values[i]);
            st.executeUpdate();
        }
    }

    private long[] column(String sql) throws Exception
    {
        List<Long> out = new ArrayList<>();
        try (ResultSet rs = conn.createStatement().executeQuery(sql))
        {
            // Timestamp columns become epoch millis so they compare directly with OLD and NEW; any
            // other first column is read as a long.
            while (rs.next())
                out.add(rs.getObject(1) instanceof Timestamp ? rs.getTimestamp(1).getTime() : rs.getLong(1));
        }
        return out.stream().mapToLong(Long::longValue).toArray();
    }

    private long openSessions() throws Exception
    {
        // The HSQL system table lists every open session, this test's connection included.
        return column("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_SESSIONS")[0];
    }

    private File file(String path) throws Exception
    {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so a repeated path fails the
        // test here.
        assertTrue(f.createNewFile());
        return f;
    }

    private static String date(long time)
    {
        // Uses the default time zone, giving the yyyy-MM-dd part that the dated web server log
        // names carry.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    @Test
    public void auditTrailKeepsRowsNewerThanTheCutoff() throws Exception
    {
        insert("ATRAIL", new Timestamp(OLD));
        insert("ATRAIL", new Timestamp(NEW));
        // Only the audit trail cutoff is on: the 40-day row is older than 30 days, the 20-day row
        // is not.
        run(30, -1, -1, -1, false);
        assertArrayEquals(new long[] {NEW}, column("SELECT dtaction FROM ATRAIL"));
        assertTrue(log.contains("Audit Trail log records trimmed older than 30 days: Total db records deleted=1"));
    }

    @Test
    public void engineLogDeletesOldRowsAndTheirSysLogFiles() throws Exception
    {
        insert("JS_LOG", 1L, new Timestamp(OLD));
        insert("JS_LOG", 2L, new Timestamp(NEW));
        // The file's number matches the JS_LOG idrun, so deleting row 1 must delete sys-log-1.txt
        // and leave file 2.
        File oldLog = file("EJS-DATA/sys-log/sys-log-1.txt");
        File newLog = file("EJS-DATA/sys-log/sys-log-2.txt");
        run(-1, 30, -1, -1, false);
        assertArrayEquals(new long[] {2}, column("SELECT idrun FROM JS_LOG"));
        assertFalse(oldLog.exists());
        assertTrue(newLog.exists());
    }

    @Test
    public void webServerLogDeletesOnlyDatedLogFilesPastTheCutoff() throws Exception
    {
        // Only the two dated names inside a subfolder of sys/app/logs are older than the cutoff;
        // the access_log name, the undated name and the file directly under logs must stay.
        File oldJobserver = file("sys/app/logs/jobserver/jobserver_log." + date(OLD) + ".txt");
        File oldTomcat = file("sys/app/logs/tomcat/tomcat_log." + date(OLD) + ".txt");
        File newJobserver = file("sys/app/logs/jobserver/jobserver_log." + date(NEW) + ".txt");
        File otherName = file("sys/app/logs/tomcat/access_log." + date(OLD) + ".txt");
        File undated = file("sys/app/logs/tomcat/tomcat_log.current-log.txt");
        File topLevel = file("sys/app/logs/jobserver_log." + date(OLD) + ".txt");
        run(-1, -1, 30, -1, false);
        assertFalse(oldJobserver.exists());
        assertFalse(oldTomcat.exists());
        assertTrue(newJobserver.exists());
        assertTrue(otherName.exists());
        assertTrue(undated.exists());
        assertTrue(topLevel.exists());
    }

    @Test
    public void missingWebServerLogFolderLeavesTheJobRunLogCleanupRunning() throws Exception
    {
        // Columns are idrun, a job id and the time as a plain long; no sys/app/logs folder exists,
        // yet the job run cleanup must still empty JOB_LOG afterwards.
        insert("JOB_LOG", 1L, 7L, OLD);
        run(-1, -1, 30, 30, false);
        assertEquals(0, column("SELECT COUNT(*) FROM JOB_LOG")[0]);
        // One session means the web server step's failure left no extra connection open.
        assertEquals(1, openSessions());
    }

    @Test
    public void jobRunLogDeletesOldRunFoldersAndRows() throws Exception
    {
        insert("JOB_LOG", 1L, 7L, OLD);
        insert("JOB_LOG", 2L, 7L, NEW);
        insert("TB_LOG", new Timestamp(OLD));
        insert("TB_LOG", new Timestamp(NEW));
        // Per run the tasklet owns perm-data/JOBID/run-log/IDRUN and tmp-data/IDRUN, with job id 7
        // from the JOB_LOG rows; getParentFile yields that run folder.
        File oldPerm = file("EJS-DATA/ej-run/perm-data/7/run-log/1/log.txt").getParentFile();
        File oldTmp = file("EJS-DATA/ej-run/tmp-data/1/data.txt").getParentFile();
        File newPerm = file("EJS-DATA/ej-run/perm-data/7/run-log/2/log.txt").getParentFile();
        File newTmp = file("EJS-DATA/ej-run/tmp-data/2/data.txt").getParentFile();
        run(-1, -1, -1, 30, false);
        assertArrayEquals(new long[] {2}, column("SELECT idrun FROM JOB_LOG"));
        assertArrayEquals(new long[] {NEW}, column("SELECT dtexit FROM TB_LOG"));
        assertFalse(oldPerm.exists());
        assertFalse(oldTmp.exists());
        assertTrue(newPerm.exists());
        assertTrue(newTmp.exists());
        // One JOB_LOG row and one TB_LOG row (judged by dtexit) are older than 30 days, so each
        // count is 1.
        assertTrue(log.contains("Job run records trimmed older than 30 days: Total db job run records deleted=1: "
                + "Total db tasklet run records deleted=1"));
    }

    @Test
    public void backupArchivesTheCheckpointedDatabase() throws Exception
    {
        // A row is written first so the archived database has content; all day counts are -1, so
        // only the backup step runs.
        insert("ATRAIL", new Timestamp(NEW));
        run(-1, -1, -1, -1, true);
        File[] archive = new File(tmp.getRoot(), "EJS-DATA/dbdata/backup_archive").listFiles();
        assertEquals(1, archive.length);
        // Exactly one archive, named jsdb.backup- followed by five dash-separated digit groups,
        // and not empty.
        assertTrue(archive[0].getName().matches("jsdb\\.backup-\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d"));
        assertTrue(archive[0].length() > 0);
        assertEquals(1, openSessions());
    }

    @Test
    public void dayCountOfOneOrLessSkipsEachCleanup() throws Exception
    {
        insert("ATRAIL", new Timestamp(OLD));
        insert("JS_LOG", 1L, new Timestamp(OLD));
        insert("JOB_LOG", 1L, 7L, OLD);
        File sysLog = file("EJS-DATA/sys-log/sys-log-1.txt");
        File webLog = file("sys/app/logs/jobserver/jobserver_log." + date(OLD) + ".txt");
        File runLog = file("EJS-DATA/ej-run/tmp-data/1/data.txt");
        // Day counts of 1 and 0 are skipped just like -1, so a count must exceed 1 to delete
        // anything; each skipped step still logs its message.
        run(1, 0, 1, -1, false);
        assertEquals(1, column("SELECT COUNT(*) FROM ATRAIL")[0]);
        assertEquals(1, column("SELECT COUNT(*) FROM JS_LOG")[0]);
        assertEquals(1, column("SELECT COUNT(*) FROM JOB_LOG")[0]);
        assertTrue(sysLog.exists() && webLog.exists() && runLog.exists());
        assertTrue(log.containsAll(List.of("Audit Trail records cleanup skipped",
                "JobServer engine status cleanup skipped", "Web Server log files cleanup skipped",
                "Job run records cleanup skipped")));
        assertEquals(1, openSessions());
    }
}
