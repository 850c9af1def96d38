package dranovel.jobserver.host;

import org.soafaces.bundle.workflow.TaskletInputContext;
import org.soafaces.bundle.workflow.TaskletOutputContext;

import dranovel.jobserver.beans.jsutil.JobServerCleanup;
import dranovel.jobserver.beans.jsutil.client.JobServerCleanupInput;

/**
 * Host example: runs the cleanup tasklet as a step of a job would.
 * Arguments: auditTrailDays serverLoggingDays webserverLogDays jobLoggingDays backupDatabase
 */
public class RunJobServerCleanup
{
    public static void main( String[] args )
    {
        JobServerCleanupInput oInput = new JobServerCleanupInput( );
        oInput.setAuditTrailDays( Integer.parseInt( args[0] ) );
        oInput.setServerLoggingDays( Integer.parseInt( args[1] ) );
        oInput.setWebserverLogDays( Integer.parseInt( args[2] ) );
        oInput.setJobLoggingDays( Integer.parseInt( args[3] ) );
        oInput.setBackupDatabase( Boolean.parseBoolean( args[4] ) );
        new JobServerCleanup( ).onExecute( new TaskletInputContext( oInput ), new TaskletOutputContext( ) );
    }
}
