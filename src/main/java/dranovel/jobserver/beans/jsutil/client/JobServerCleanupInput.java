/*
 * Holds the cleanup settings that JobServerCleanupCustomizer edits, and implements IsSerializable
 * so GWT RPC can carry it. Each day count uses -1 to mean the rule is skipped; when saving, the
 * customizer stores only -1 or a value of at least 3.
 */
package dranovel.jobserver.beans.jsutil.client;

import com.google.gwt.user.client.rpc.IsSerializable;

public class JobServerCleanupInput implements IsSerializable
{
    /**
     * A fresh form shows these defaults: 100 days for the first three rules, 10 days for web
     * server logs, and no database backup.
     */
    private int auditTrailDays     = 100;
    private int serverLoggingDays    = 100;
    private int jobLoggingDays    = 100; 
    private int webserverLogDays = 10;
    private boolean backupDatabase = false;

    
    public int getAuditTrailDays()
    {
        return auditTrailDays;
    }
    
    public void setAuditTrailDays(int n)
    {
        auditTrailDays = n;
    }

    public int getServerLoggingDays()
    {
        return serverLoggingDays;
    }
    
    public void setServerLoggingDays(int n)
    {
        serverLoggingDays = n;
    }

    public int getJobLoggingDays()
    {
        return jobLoggingDays;
    }
    
    public void setJobLoggingDays(int n)
    {
        jobLoggingDays = n;
    }
    
    public int getWebserverLogDays()
    {
        return webserverLogDays;
    }
    
    public void setWebserverLogDays(int n)
    {
        webserverLogDays = n;
    }
    
    public boolean isBackupDatabase()
    {
        return backupDatabase;
    }
    
    /**
     * The customizer writes this only when the server answered true to isHSQL.
     */
    public void setBackupDatabase(boolean b)
    {
        backupDatabase = b;
    }    
}
