/*
 * Deletes aged job-server records and files and can archive a database backup file. onExecute gets
 * one connection and, for each retention day count in the input bean, computes a cutoff of now
 * minus that many days. It then trims audit rows, removes sys-log files for expired engine runs
 * before deleting their rows, removes dated web server logs, and removes per-run job directories
 * before deleting tasklet and job rows. One connection and one statement variable are reused
 * across sections, and the connection is closed at the end of the job-log section or its else
 * branch. backupDatabase then opens its own connection, and all file paths hang off the root path
 * from ResourceFactory.
 */
package dranovel.jobserver.beans.jsutil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.soafaces.bundle.workflow.Tasklet;
import org.soafaces.bundle.workflow.TaskletInputContext;
import org.soafaces.bundle.workflow.TaskletOutputContext;

import dranovel.common.db.DbConnection;
import dranovel.common.util.DirectoryUtil;
import dranovel.jobserver.beans.jsutil.client.JobServerCleanupInput;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.Schema;


/**
 * <b>What it does:</b> This Tasklet does system cleanup activities<br>
 * <b>When it runs:</b> As a tasklet of a job<br>
 */
public class JobServerCleanup implements Tasklet
{
	/**
	 * Parses the ten-character date taken from web server log file names in cleanupWebserverLog;
	 * it is an instance field, so each tasklet instance has its own formatter.
	 */
	private SimpleDateFormat _oDateFormat
							= new SimpleDateFormat( "yyyy-MM-dd" );
	/**
	 * Stamps archive names to the minute, so two backups within the same minute produce the same
	 * archive name, and the older file is deleted first in backupDatabase.
	 */
	private SimpleDateFormat _oDbDateFormat
							= new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );

	public JobServerCleanup()
	{


	}	

	
	/**
	 * Runs four independent cleanups in a fixed order: audit trail, engine log, web server log
	 * files, then job run logs, and then backs up the database when the bean asks for it. A
	 * failure in one is logged and the next still runs; only failing to get a connection stops
	 * everything.
	 */
	public void onExecute( TaskletInputContext inputContext, TaskletOutputContext outputContext )
	{
		// The input bean must be a JobServerCleanupInput, or the cast throws ClassCastException
		// before any work is done; it supplies the four day counts and the backup flag.
		JobServerCleanupInput oInput = (JobServerCleanupInput)inputContext.getInputBean();
		//----------------------------------------------------------------------
		DbConnection oDbConn = null;
		PreparedStatement oStmt= null; 
		//----------------------------------------------------------------------
		
		try
		{
			// This single connection serves the audit, engine-log and job-log sections in turn.
			oDbConn = ResourceFactory.getInstance().getDriver().getDbConnection( );
		}
		catch (SQLException e ) 
		{
			Logger.getLogger( "myLogger" ).log( Level.SEVERE, "Not able to get a db connection", e );
			return;
		}
		/**
		 * Trim Audit log records ---------------------------------------
		 */
		int nTotalDeleted = 0;
		long lyNow = System.currentTimeMillis();
		// lyNow is read once, so every section measures its cutoff from the same instant and not
		// from the time it starts.
		long lyTargetTime = lyNow;
		// Milliseconds per day: 24*60*60*1000 = 86,400,000. For example,
		// 30 days moves the cutoff back by 2,592,000,000 ms.
		long lyMillisInDay = 24 * 60 * 60 * 1000;
		// The product is computed in long because lyMillisInDay is long, so a large day count
		// cannot overflow int.
		lyTargetTime = lyTargetTime - oInput.getAuditTrailDays() * lyMillisInDay;
		// Only day counts of 2 or more run this section; 0 or 1 skips it, even though the cutoff
		// was already computed above.
		if ( oInput.getAuditTrailDays() > 1)
		{
			String sql = "DELETE FROM " + Schema.ATRAIL
									+ " WHERE dtaction < ?";
			//.........................................................................
			try 
			{
				oStmt = oDbConn.getJdbcConnection().prepareStatement( sql );
				// Only rows whose dtaction is strictly earlier than the cutoff are deleted.
				oStmt.setTimestamp( 1, new Timestamp( lyTargetTime ) );
			   
				nTotalDeleted = oStmt.executeUpdate( );
				
				Logger.getLogger( "myLogger" ).log( Level.INFO, 
										"Audit Trail log records trimmed older than " 
										+ oInput.getAuditTrailDays() + " days" + ": "
										+ "Total db records deleted=" + nTotalDeleted );
			}
			catch (SQLException e ) 
			{
				Logger.getLogger( "myLogger" ).log( Level.SEVERE, 
										"Problem deleting audit trail records", e );
			}
			finally 
			{
				try
				{
					// The statement is closed and nulled here so that the next section starts with
					// an empty variable.
					if ( oStmt != null )
						oStmt.close( );
					oStmt = null;
				}
				catch (SQLException e ) 
				{
					Logger.getLogger( "myLogger" ).log( Level.SEVERE, 
										"Problem closing db statement", e );
				}
			}
		}
		else
		{
			Logger.getLogger( "myLogger" ).log( Level.INFO, "Audit Trail records cleanup skipped" );
		}


		/**
		 * Trim JobServer System logs (files and db rows) -------------
		 */
		ArrayList oList = new ArrayList( );
		oStmt = null;
		nTotalDeleted = 0;

		if ( oInput.getServerLoggingDays() > 1)
		{
			// The cutoff is recomputed from lyNow so that the audit cutoff does not carry over;
			// for example, 14 days puts it 1,209,600,000 ms before now.
			lyTargetTime = lyNow;		
			lyTargetTime = lyTargetTime - oInput.getServerLoggingDays() * lyMillisInDay;
			/**
			 * Get the run ids of the expired engine log records to trim the sys-log files
			 */
			String sql = "SELECT idrun FROM " + Schema.JS_LOG
					+ " WHERE dtexit < ?";
			//.........................................................................
			try 
			{
				oStmt = oDbConn.getJdbcConnection().prepareStatement( sql );
				oStmt.setTimestamp( 1, new Timestamp( lyTargetTime ) );
			   
				// The run ids are read before the rows are deleted, because afterwards nothing
				// would be left to name the files; the files go first, so a failing DELETE leaves
				// rows whose files are already gone.
				ResultSet oRs = oStmt.executeQuery( );
				while ( oRs.next( ) )
				{
					// Run ids are collected as Long because deleteSysLogFiles reads each element
					// as a Long.
					oList.add( new Long(oRs.getLong( "IDRUN" ) ) );
				}
				oRs.close( );
				oRs = null;
	
				deleteSysLogFiles( oList );
	
				oStmt.close( );		
				oStmt = null;
	
				// This uses the same cutoff as the SELECT, so the rows removed are the ones whose
				// files were just deleted, apart from any rows that expired in between.
				sql = "DELETE FROM " + Schema.JS_LOG	+ " WHERE dtexit < ?";
				oStmt = oDbConn.getJdbcConnection().prepareStatement( sql );			
				oStmt.setTimestamp( 1, new Timestamp( lyTargetTime ) );			   
				nTotalDeleted = oStmt.executeUpdate( );
				Logger.getLogger( "myLogger" ).log( Level.INFO, 
										"JobServer engine log records trimmed older than " 
										+ oInput.getServerLoggingDays() + " days" + ": "
										+ "Total db records deleted=" + nTotalDeleted );
			}
			catch (SQLException e ) 
			{
				Logger.getLogger( "myLogger" ).log( Level.SEVERE, 
										"Problem deleting JobServer engine status records", e );
			}
			finally 
			{
				try
				{
					if ( oStmt != null )
						oStmt.close( );
					oStmt = null;
				}
				catch (SQLException e ) 
				{
					Logger.getLogger( "myLogger" ).log( Level.SEVERE, 
										"Problem closing db statement", e );
				}
			}	
		}
		else
		{
			Logger.getLogger( "myLogger" ).log( Level.INFO, "JobServer engine status cleanup skipped" );
		}
		/**
		 * Trim web server log files --------------------------------
		 */
		if ( oInput.getWebserverLogDays()  > 1)
		{
			// cleanupWebserverLog computes its own calendar-based cutoff and does not use
			// lyTargetTime.
			cleanupWebserverLog( oInput.getWebserverLogDays() );
			Logger.getLogger( "myLogger" ).log( Level.INFO, "Web Server log files deleted older than "
											+ oInput.getWebserverLogDays() + " days" );
		}
		else
		{
			Logger.getLogger( "myLogger" ).log( Level.INFO, "Web Server log files cleanup skipped" );
		}
		/**
		 * Trim JobServer job-level logs (files and db rows) ----------
		 */
		if (  oInput.getJobLoggingDays() > 1)
		{
			// The list held Long run ids in the previous section and now holds relative path
			// strings.
			oList.clear( );
			oStmt = null;
			Statement oStmt1 = null;
			lyTargetTime = lyNow;
			lyTargetTime = lyTargetTime - oInput.getJobLoggingDays() * lyMillisInDay;
		     
			// dtexitwp is compared against the cutoff as a millisecond number written into the SQL
			// text, unlike the dtexit columns, which are bound as Timestamp.
			String sql = "SELECT idrun, idjob FROM " + Schema.JOB_LOG
						+" WHERE dtexitwp < " + lyTargetTime;

			try
			{
				oStmt = oDbConn.getJdbcConnection( ).prepareStatement( sql );					
				ResultSet oRs = oStmt.executeQuery( );			    
				String sFileSep = System.getProperty("file.separator");
			    while( oRs.next( ))
				{
					// Each run adds two relative paths, perm-data/<idjob>/run-log/<idrun> and
					// tmp-data/<idrun>, which deleteJobLogFiles resolves under EJS-DATA/ej-run.
					oList.add( "perm-data" + sFileSep   + oRs.getLong( "IDJOB" )
								+ sFileSep +"run-log" + sFileSep
								+ oRs.getLong( "IDRUN" ) );
					oList.add( "tmp-data" + sFileSep + oRs.getLong( "IDRUN" ) );
					
					// The list grows by two per row, so it is flushed once it passes 10 entries,
					// after 6 rows or 12 entries, which keeps its size bounded.
					if ( oList.size( ) > 10 )
					{
						deleteJobLogFiles(  oList );
						oList.clear( );
					}
				}
				oRs.close( );
				oRs = null;
				
				// This flushes the remainder, which is fewer than 12 entries and may be none.
				deleteJobLogFiles(  oList );		
	
				oStmt.close( );		
				oStmt = null;
	
				// Tasklet run rows are trimmed by dtexit with a bound Timestamp, and their count
				// stays in nTotalDeleted for the summary log line.
				sql = "DELETE FROM " + Schema.TB_LOG
						+" WHERE dtexit < ?";
					oStmt = oDbConn.getJdbcConnection( ).prepareStatement( sql );			
					oStmt.setTimestamp( 1, new Timestamp( lyTargetTime ) );			   
					nTotalDeleted = oStmt.executeUpdate( );
	
	
				oStmt.close( );		
				oStmt = null;
	
				sql = "DELETE FROM " + Schema.JOB_LOG
						+" WHERE dtexitwp < " + lyTargetTime;						
	
				// A plain Statement is enough here because the cutoff is already embedded in the
				// SQL and there is no parameter to bind.
				oStmt1 = oDbConn.getJdbcConnection( ).createStatement( );
				
				int nTotalJobLog = oStmt1.executeUpdate( sql );
	
				oStmt1.close( );		
				oStmt1 = null;
	
				Logger.getLogger( "myLogger" ).log( Level.INFO, 
						"Job run records trimmed older than "
							+ oInput.getJobLoggingDays() + " days" + ": "
							+ "Total db job run records deleted=" + nTotalJobLog  + ": "
							+ "Total db tasklet run records deleted=" + nTotalDeleted );
			}
			catch ( SQLException e ) 
			{
				Logger.getLogger( "myLogger" ).log( Level.SEVERE, 
										"Problem deleting Job status records", e );			
				
			}
			finally
			{
				try
				{
					if ( oStmt != null )
						oStmt.close( );
					oStmt = null;					
					if ( oStmt1 != null )
						oStmt1.close( );
					oStmt1 = null;
				}
				catch ( SQLException e ) 
				{
						Logger.getLogger( "myLogger" ).log( Level.SEVERE, 
													"Problem closing db statement", e );		
				}
				// The connection is closed here, or in the else branch when the job-log section is
				// skipped.
				if ( oDbConn != null )
					oDbConn.close( );
				oDbConn = null;
			}	
		}
		else
		{
			Logger.getLogger( "myLogger" ).log( Level.INFO, "Job run records cleanup skipped" );
			// The connection is closed here when the job-log section is skipped; otherwise the
			// finally block above closes it.
			oDbConn.close( );
		}
		// The backup runs after the shared connection is closed, because backupDatabase obtains a
		// new one.
		if ( oInput.isBackupDatabase( ) )
			backupDatabase( );
	}

    /**
     * For each Long run id, deletes <root>/EJS-DATA/sys-log/sys-log-<id>.txt if it exists; for
     * example, id 42 maps to sys-log-42.txt. The result of delete is ignored, and an element that
     * is not a Long throws ClassCastException.
     */
    private void deleteSysLogFiles(  ArrayList pList  )
	{
		File oFile = null;
		StringBuilder oStr = null;
        Long oId = null;
        
		String sFileSep = ResourceFactory.FILESEP;
		String sDirPath = ResourceFactory.getInstance().getRootPath( ) + sFileSep
											+ "EJS-DATA" + sFileSep + "sys-log" + sFileSep;
		Iterator<Long> oIt = pList.iterator( );
		while ( oIt.hasNext() )
		{
			oId = oIt.next( );
			oStr = new StringBuilder( sDirPath );
			oStr.append( "sys-log-" ).append( oId.toString( ) ).append( ".txt" );
			oFile = new File( oStr.toString( ) );
			if ( oFile.exists( ) )
			{
				oFile.delete( );
			}
		}
	}
    /**
     * Appends each relative path string to <root>/EJS-DATA/ej-run/ and passes each existing path
     * to DirectoryUtil.deleteDirList; an empty list does nothing.
     */
    private void deleteJobLogFiles(  ArrayList pList  )
	{
		File oFile = null;
		StringBuilder oStr = null;
        
		String sFileSep = ResourceFactory.FILESEP;
		String sDirPath = ResourceFactory.getInstance().getRootPath( ) + sFileSep
											+ "EJS-DATA" + sFileSep + "ej-run" + sFileSep;
		Iterator<String> oIt = pList.iterator( );
		while ( oIt.hasNext() )
		{
            String s = oIt.next( );
			oStr = new StringBuilder( sDirPath );
			oStr.append( s );
			oFile = new File( oStr.toString( ) );
			if ( oFile.exists( ) )
			{
			      DirectoryUtil.deleteDirList( oFile );
			}
		}
	}

    /**
     * Deletes dated log files found one level down, inside subdirectories of <root>/sys/app/logs;
     * files lying directly in logs are never examined. The cutoff is the current time minus pDays
     * calendar days.
     */
    private void cleanupWebserverLog( int pDays )
    {
        //-----------------------------------------------------------
        Calendar oCal = Calendar.getInstance();
        String sFileSep = ResourceFactory.FILESEP;
        
        oCal.add( Calendar.DAY_OF_YEAR, -pDays);
        Date   oDate = oCal.getTime();

		String sDir = ResourceFactory.getInstance().getRootPath( ) + sFileSep
					+ "sys" + sFileSep
					+ "app" + sFileSep + "logs" + sFileSep;
		//
		File oDirObj = new File ( sDir );
		// listFiles returns null if the directory is missing or cannot be read; there is then
		// nothing to delete.
		File[] aFiles = oDirObj.listFiles();
		List<File> oFileList = new ArrayList< File> ();
      //
      for ( int i=0 ;aFiles != null && i < aFiles.length ; ++i )
      {
          // Only the entries of subdirectories are collected; plain files at the top level are
          // skipped.
          if ( aFiles[i].isDirectory() )
          {
             File[] aDirFiles = aFiles[i].listFiles() ;
             for ( int j=0 ;aDirFiles != null && j < aDirFiles.length ;++j )
             {
                 oFileList.add( aDirFiles[j] );
             }
          }
      }
      //
      Date oFileDate = null;
      String sLogDate;
      for ( int k=0 ;k < oFileList.size() ; ++k )
      {
         if ( oFileList.get( k ).isDirectory() )
            continue;
         if ( oFileList.get( k ).getName().startsWith( "jobserver_log." ) && oFileList.get( k ).getName().length() >= 24 )
         {
             // Takes the ten characters after the prefix as yyyy-MM-dd; "jobserver_log." is 14
             // characters, so the slice is 14 to 24. A name that is too short is left alone.
             sLogDate = oFileList.get( k ).getName().substring(14,24);
         }
         else if ( oFileList.get( k ).getName().startsWith( "tomcat_log." ) && oFileList.get( k ).getName().length() >= 21 )
         {
             // The prefix "tomcat_log." is 11 characters long, so the date is taken from
             // characters 11 to 21, and a name shorter than 21 characters falls to the skip
             // branch.
             sLogDate = oFileList.get( k ).getName().substring( 11,21 );
         }
         else
             continue;
         // Try to get the date out from the file name
          try
          {
              // A slice that does not parse as yyyy-MM-dd makes the file be skipped rather than
              // deleted.
              oFileDate = _oDateFormat.parse( sLogDate );
          } 
          catch ( ParseException e )
          {
              continue;
          }

          // The parsed date is midnight of that day, while the cutoff keeps the current time of
          // day; with pDays 7, a file dated exactly seven days back is deleted unless the job runs
          // exactly at midnight.
          if ( oDate.getTime() > oFileDate.getTime() )
          {
                oFileList.get( k ).delete();
          }
      }
   }
    /**
     * Runs CHECKPOINT DEFRAG on a fresh connection, then copies EJS-DATA/dbdata/jsdb.backup to
     * backup_archive/jsdb.backup-<yyyy-MM-dd-HH-mm>. If the checkpoint fails, no archive is made.
     */
    private void backupDatabase( )
	{
	   DbConnection oDbConn = null;
	   Statement oStmt= null; 
	   String sSql = null;
	   try
	   {
		   oDbConn = ResourceFactory.getInstance().getDriver().getDbConnection( );
	   }
	   catch (SQLException e ) 
	   {
		   Logger.getLogger( "myLogger" ).log( Level.SEVERE, "Not able to get a db connection during database backup", e );
		   return;
	   }
	   sSql = "CHECKPOINT DEFRAG;";
	   try 
	   {
		   oStmt = oDbConn.getJdbcConnection().createStatement();
		   oStmt.execute( sSql );
	   }
	   catch (SQLException e ) 
	   {
		   Logger.getLogger( "myLogger" ).log( Level.SEVERE, "Problem setting CHECKPOINT on DB before backup", e );
		   // This return still runs the finally block, which closes the statement and connection,
		   // and then the archive copy is skipped.
		   return;
	   }
	   finally 
	   {
		   try
		   {
			   if ( oStmt != null )
				   oStmt.close( );
			   oStmt = null;
		   }
		   catch (SQLException e ) 
		   {
			   Logger.getLogger( "myLogger" ).log( Level.SEVERE, "Problem closing db statement", e );
		   }
		   // The connection is closed whether or not the checkpoint succeeded, so the copy below
		   // never holds a connection.
		   oDbConn.close( );
	   }
       
		String sFileSep = ResourceFactory.FILESEP; 
	   String sBackupFile = ResourceFactory.getInstance().getRootPath( ) + sFileSep
                 + "EJS-DATA" + sFileSep + "dbdata" 
                 + sFileSep + "jsdb.backup";
                 
	   String sArchiveFile = ResourceFactory.getInstance().getRootPath( ) + sFileSep
                 + "EJS-DATA" + sFileSep + "dbdata" 
                 + sFileSep + "backup_archive"
                 + sFileSep + "jsdb.backup-"
                 + _oDbDateFormat.format( new Date( ));
                 
		File oSourceFile  = new File( sBackupFile );
		File oTargetFile  = new File( sArchiveFile );
		// A same-minute archive is removed first; if that delete fails, it is logged and the copy
		// is still attempted.
		if ( oTargetFile.exists( ) )
		{
		   if ( ! oTargetFile.delete( ) )
		      Logger.getLogger( "myLogger" ).log( Level.SEVERE, "Problem deleting existing backup file" );
		}
		try
		{
		   // FileUtils.copyFile throws if the source file is missing, and that exception is logged
		   // here rather than thrown to the caller.
		   FileUtils.copyFile( oSourceFile, oTargetFile );
		}
		catch ( Exception e )
		{
		   Logger.getLogger( "myLogger" ).log( Level.SEVERE, "Problem archiving backup file.", e );
		}
	}
}
