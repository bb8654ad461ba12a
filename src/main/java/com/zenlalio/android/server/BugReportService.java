/*
 * Collects crash evidence on the device and hands it to a separate bug-report client service.
 * Reports come in through setBugType, which is the binder entry point and is also called
 * internally for boot reasons and for files dropped in the indirect directory. setBugType
 * throttles reports with a ten-minute window and a persisted reboot property, stores the fields as
 * extras on one shared client Intent, then either acts on the calling thread or posts a message to
 * a Looper thread whose handler copies files, runs shell commands and starts the client service.
 * Shell scripts written under /data create the working directories and dump logcat and kernel
 * logs. A persistent property records which report is in progress, so the boot-completed receiver
 * can replay or clear it after a restart.
 */
package com.zenlalio.android.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.FileObserver;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Slog;

import com.zenlalio.android.server.systeminterface.util.SystemUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;

/**
 * Serves the bug-report binder interface. All working state lives on this single instance: the
 * shared client Intent, the current child process, the throttle timestamps and the worker handler.
 */
public class BugReportService extends IBugReportService.Stub {
	/**
	 * Internal callers pass this as throwLineNumber; setBugType only formats non-negative numbers,
	 * so -1 ends up as "unknown".
	 */
	static final int UNKNOWN_ADJ = -1;


	
	/**
	 * The worker thread is started before the receivers are registered. mHandler is assigned
	 * inside that thread's run, so any path that posts a message depends on the thread having
	 * reached that point.
	 */
	public BugReportService(Context context) {
		mContext = context; 
		 BugReportThread bug_thread = new BugReportThread("BugReportService");
		 bug_thread.start();//thread run
		
		context.registerReceiver(bootCompleteReceiver, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
		// Connectivity broadcasts reach the same receiver, but onReceive acts only on
		// ACTION_BOOT_COMPLETED.
		context.registerReceiver(bootCompleteReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));		
		// MODE_PRIVATE is 0 and MODE_MULTI_PROCESS is a separate bit, so the sum equals the
		// bitwise OR of the two modes.
		mPrefs = context.getSharedPreferences(PREFERANCE_NAME, Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
	}
	
	/**
	 * Runs on the BugReportThread looper and dispatches five message codes. The outer catch logs
	 * any exception, so one failing message does not end the looper thread.
	 */
	private class BugReportHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Only the MSG_CMD_RUN case uses this runtime.
			Runtime runtime = Runtime.getRuntime();
			
			try {
				switch (msg.what) {
				case MSG_LAUNCH_CLIENT:
				{
					// Extras are read from the shared clientIntent when the message is handled,
					// not when it was posted, so a later setBugType call can already have replaced
					// them.
					Slog.d(TAG, "MSG_LAUNCH_CLIENT=>bug_type:" + clientIntent.getStringExtra(BUG_TYPE) 
 								+ "\n                  processName:  " + clientIntent.getStringExtra(PROCESS_NAME)  
								+ "\n                  activity_name:  " + clientIntent.getStringExtra(ACTIVITY_NAME)  
								+ "\n                  exceptionClassName:  " + clientIntent.getStringExtra(EXCEPTION_ClassName)  
								+ "\n                  exceptionMessage:  " + clientIntent.getStringExtra(EXCEPTION_MSG)  
								+ "\n                  throwFileName:  " + clientIntent.getStringExtra(EXCEPTION_FileName)
								+ "\n                  throwLineNumber:  " + clientIntent.getStringExtra(EXCEPTION_LineNum));

					// On Android 5.0 and later launchBugReportClient has set an explicit package
					// on the intent before posting this message.
					mContext.startService(clientIntent);
					break;
				}
				case MSG_COPY_FILE:
					try {
						// msg.obj is "src|dest" as built by File_Copy(String,String), and the
						// split happens at the first '|'. For "/data/anr/a.txt|/data/brs/a.txt",
						// src is /data/anr/a.txt and dest is /data/brs/a.txt. Without a '|' the
						// index is -1, substring throws, and the catch below logs it.
						String str=msg.obj.toString();
						int index = str.indexOf("|");
						String srcFileName = str.substring(0, index);
						String destFileName = str.substring(index+1, str.length());
						Slog.d(TAG, "" + srcFileName + ", " + destFileName);
						
						File srcFile = new File(srcFileName);
						File destFile = new File(destFileName);
						
						// The input stream is opened before the inner try. The nested finally
						// closes output first and still closes input if closing output throws.
						FileInputStream input = new FileInputStream(srcFile);
				        FileOutputStream output = null;
				        try {
				        output = new FileOutputStream(destFile);
				        
				        byte[] buffer = new byte[4096];
				        int n = 0;
				        // Copies in 4 KB chunks until read returns -1 at end of file.
				        while (-1 != (n = input.read(buffer))) 
				        {
				            output.write(buffer, 0, n);
				        }
				        
				        } finally {
				        try {
				        if( output != null ){
				        	output.close();
				        }
				        
				        } finally {
				        if( input != null ){
				        	input.close();
				        }
				        }
				        }
				        
				        //change the file attribution to 775
				        FileUtils.setPermissions(destFileName, 0775, -1, -1);
				        
					} catch (IOException ioe) {
					// A failed copy is only logged; the destination may be left partly written and
					// no retry is made.
					Slog.w(TAG, "exception: " + ioe.getMessage());
					} catch (Exception ex) {
					Slog.w(TAG, "CopyFile exception: " + ex.getMessage());
					}
					break;
				case MSG_BUG_REPORT:
					// arg1 holds the ADJ code that setBugType got from GetStrIndex.
					Handle_BugTpye(msg.arg1);
					break;
				case MSG_CMD_RUN:
				// waitFor blocks the worker thread, so every other queued message waits until this
				// command exits.
				Process process = runtime.exec(msg.obj.toString());
				try {
					if (process.waitFor() != 0) {
					System.err.println("exit value = " + process.exitValue());
					}
				} catch (InterruptedException e) {
					System.err.println(e);
				}
				break;
				case MSG_COPY_FILE_OLD:
				// Same "src|dest" format as MSG_COPY_FILE, but the copy is done by
				// FileUtils.copyFile and the mode is then set to 0775.
				try {
					String str=msg.obj.toString();
					int index = str.indexOf("|");
					String srcFileName = str.substring(0, index);
					String destFileName = str.substring(index+1, str.length());
					Slog.d(TAG, "copy ["+srcFileName+"] to ["+destFileName+"]\n");
					
					File srcFile = new File(srcFileName);
					File destFile = new File(destFileName);
					
					//fix the permission for the new file separately
					FileUtils.copyFile(srcFile, destFile);
					FileUtils.setPermissions(destFileName, 0775, -1, -1);
					
				} catch (Exception ex) {
				Slog.w(TAG, " copy file exception: " + ex.getMessage());
				}
				break;
				}
			} catch (Exception e) {
			// ignore failures, it's best effort
			Slog.e(TAG, "BugReportHandler.handleMessage exception: ", e);
			}
		}
	}
	
	
		
	/**
	 * The looper is prepared before the handler is created, so the handler binds to this thread.
	 * CheckFileDir runs here before Looper.loop, which means messages posted during it wait until
	 * the loop starts.
	 */
	private class BugReportThread extends Thread {
		public BugReportThread(String name) {
			super(name);
		}
	
		@Override
		public void run() {
			Looper.prepare();
			
			mHandler = new BugReportHandler();
			CheckFileDir();
			Looper.loop();
		}
	}
	
    /**
     * setFlags replaces all flags on the shared intent and nothing clears them, so NEW_TASK set by
     * the boot path stays on for every later launch. The actual startService happens on the worker
     * thread.
     */
    private void launchBugReportClient(boolean isSetFlags){
    	Slog.d(TAG, "launchBugReportClient=>isSetFlags: " + isSetFlags);
    	if (isSetFlags) {
    		clientIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	}
    	
    	//Ver 5.0及以上版本明确指定目标服务
    	if (SystemUtil.isAfter5()) {
    		// Naming the client package makes the service intent explicit.
    		clientIntent.setPackage("com.zenlalio.android.bugreport.client");
    	}
    	Message m = Message.obtain(mHandler, MSG_LAUNCH_CLIENT);
		mHandler.sendMessage(m);
    }
    
    /**
     * With isSync true, the command is only queued at the front of the worker queue and true is
     * returned at once. With false, any leftover process is destroyed, the command runs, and this
     * method blocks until it exits. It returns true whatever the exit code and false on any
     * exception. It is synchronized because proc is shared: callers include the worker thread
     * (Handle_BugTpye) and binder threads (setBugType to report_AM_SystemCrash).
     */
    private synchronized boolean Runtime_Exec(boolean isSync, String shScript) {
	   int exitValue = -1;
	   if(isSync) {
		Runtime_Exec(shScript);
	   }else
	   try {
		   CheckProcObject();
		   proc = Runtime.getRuntime().exec(shScript);
		   if(proc == null)
		   {
			   return false;
		   }
		   // Both output pipes are drained before waitFor, so the child cannot stall on a full
		   // pipe while this thread waits.
		   Handle_InputStream();
		   int RunRet = proc.waitFor();
		   exitValue = proc.exitValue();
		   // Both branches log the same message; the exit code never changes the return value.
		   if (RunRet != 0) {
		   
		   Slog.d(TAG, "exit value = " + exitValue);
		   } 
		   else {
		   Slog.d(TAG, "exit value = " + exitValue);
		   }
		   // proc is cleared so that the next CheckProcObject finds nothing to destroy.
		   proc.destroy();
		   proc = null;
	   } catch (IOException e1) {
		 e1.printStackTrace();
		 return false;
	   }catch(InterruptedException e){
	 	 System.err.println(e);
	 	 return false;
	   }catch(Exception ex){
	 	 return false;
	   }
	   
	   return true;
   }
   
   private boolean Runtime_Exec(String shScript) {
	     Slog.d(TAG, "Runtime_Exec start...shScript:" + shScript);
     	// Queued at the front, so the command runs before messages already waiting, such as a
     	// pending client launch.
     	Message m = Message.obtain(mHandler, MSG_CMD_RUN);
     	// Concatenating with "" turns a null script into the string "null" instead of throwing
     	// here.
     	m.obj  = ""+shScript;
		mHandler.sendMessageAtFrontOfQueue(m);
		
		return true;
   }
   
   /**
    * The array form passes arguments without tokenizing them. report_YL_DumpState uses it with "sh
    * -c" so that the shell handles the redirection. isExeSuc becomes true only when the process
    * was started, waited for and destroyed without an exception.
    */
   private synchronized boolean Runtime_Exec(String[] shScript) {
	   int exitValue = -1;
	   boolean isExeSuc = false;
	   try {	
		CheckProcObject();	   		
       proc = Runtime.getRuntime().exec(shScript);
		if(proc == null)
		{
		   return false;
		}
		  
		Handle_InputStream();
		int RunRet = proc.waitFor();
       
       exitValue = proc.exitValue();
       
		if (RunRet != 0) {
			Slog.d(TAG, "exit value = " + exitValue);
		} 
		else {
			Slog.d(TAG, "exit value = " + exitValue);
		}
		proc.destroy();
		proc = null;
		isExeSuc = true;
	   } catch (IOException e1) {
			e1.printStackTrace();
	   }catch(InterruptedException e){
			System.err.println(e);
	   }catch(Exception ex){
	   }
	  
	   return isExeSuc;	
  }
  
   /**
    * Reads proc at call time, so it must be called right after exec and before proc changes. Each
    * stream is read to end of file on its own thread, the lines are discarded, and the stream is
    * closed.
    */
   private void Handle_InputStream() {
		final InputStream is1 = proc.getInputStream();
	    final InputStream is2 = proc.getErrorStream();
		//启动两个线程，一个线程负责读标准错误流，另一个负责读标准输出流
	    new Thread() {
	    		public void run() {
	    			BufferedReader br1 = new BufferedReader(new InputStreamReader(is1));
	    			try {
	    				while (br1.readLine() != null)
	    					;
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}finally {
	    			try {
		    			is1.close();
		    		} catch (IOException e) {
		    			e.printStackTrace();
		    		}
	    			
	    			}
	    		}
	    	}.start();
	    new Thread() {
	    		public void run() {
	    			BufferedReader br2 = new BufferedReader(new InputStreamReader(is2));
	    			try {
	    				while (br2.readLine() != null)
	    					;
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			} finally {
	    			try {
		    			is2.close();
		    		} catch (IOException e) {
		    			e.printStackTrace();
		    		}
	    			
	    			}
	    		}
	    	}.start();
   }
   
   /**
    * Runs on the worker thread for MSG_BUG_REPORT. For native and ANR reports, Scan_SpecifPath
    * queues the copy of the newest file at the front of the queue. The logcat dump then blocks
    * here, and the launch is queued at the back, so the copy always runs before the client starts.
    */
   private void Handle_BugTpye(final int BugType)
   {
	   switch (BugType) {
	   case NATIVE_CRASH_ADJ:		   
		Scan_SpecifPath(TOMB_PATH, BRS_PATH, "tombstones"); 
		reportNativeCrash();
		break;
	   case ANR_CRASH_ADJ:		  
		Scan_SpecifPath(ANR_PATH, BRS_PATH, "traces");
		report_AM_ANR();
		break;
	   case APP_CRASH_ADJ:
		report_AM_Crash();
		break;
	   
	   case KERNEL_CRASH_ADJ:
		   reportKernelCrash();
		   break;
	   case INDIRECT_CRASH_ADJ: {
		  String filename1 = clientIntent.getStringExtra(BUG_INFO[3]);
		  if (filename1.contains("@")) {
			  IntentPara(clientIntent, BUG_INFO[0], filename1.substring(filename1.lastIndexOf("/")+1, filename1.lastIndexOf("@")), false);
		  } 
		  else {
			  IntentPara(clientIntent, BUG_INFO[0], filename1.substring(filename1.lastIndexOf("/")+1, filename1.lastIndexOf(".")), false);
		  }
		  reportInDirectCrash(filename1);		  
		  // The pointer file is removed after its report has been built.
		  File_Delete(filename1);	  
	  }
		   break;
	   default:
		// Only codes with no case of their own reach this branch, which in practice is -1 from
		// GetStrIndex for an unrecognized type string.
		reportDefaultCrash();
		break;
   		}
   }
   
   /**
    * Handles a report in three gates. A null type is ignored. A call inside the ten-minute window
    * only cleans up files. A nonzero reboot property, meaning a report is already in progress,
    * drops the call. CheckTimeInterval moves lasttime forward before the property check, so a
    * report dropped there still starts a new window. Surviving reports are routed by type.
    */
   @Override
   public void setBugType(String bugType, String processName,
   String shortComponentName, String exceptionClassName,
   String exceptionMessage, String throwFileName, int throwLineNumber)
   throws RemoteException {
	
	if ( bugType == null) {
		return;
	}
	if (CheckTimeInterval() == false) {
		//interval < 10 minutes
		if (bugType.equals(BUGTYPE[BUG_TYPE_ADJ[INDIRECT_CRASH_ADJ]])) {
			InDirect_File_Delete(exceptionClassName);
		}
		
		// ActionByBootReason passes "unknown" for a system crash found at boot. The four temp logs
		// belong to that path, so they are discarded when the report is throttled.
		if ("unknown".equals(processName)) {
				File_Delete(DIRECT_TRANSFER_PATH + "/system.log");
				File_Delete(DIRECT_TRANSFER_PATH + "/main.log");
				File_Delete(DIRECT_TRANSFER_PATH + "/events.log");
				File_Delete(DIRECT_TRANSFER_PATH + "/radio.log");
			}
    	return;
    }
	
	// A nonzero value means a report_* method set 1, 3, 4 or 5 and the report has not been reset
	// to 0.
	if (!"0".equals(SystemProperties.get(BRS_BOOT_PROP, "0"))) {
		
			if (bugType.equals(BUGTYPE[BUG_TYPE_ADJ[INDIRECT_CRASH_ADJ]])) {
				InDirect_File_Delete(exceptionClassName);
			}
		
		return;
	}
	
	String str_TLN = "unknown"; //default
	// For example 42 becomes "42", while -1 (UNKNOWN_ADJ) keeps "unknown".
	if ( throwLineNumber >= 0) {
		str_TLN = String.format("%d", throwLineNumber);
	}
	int i = -1;
	// Ordered to match BUG_INFO key by key; both arrays have seven entries.
	String[] Bug_info = {bugType, processName, shortComponentName, exceptionClassName, exceptionMessage,
							throwFileName, str_TLN};
	
	// Here it runs on the binder caller's thread; the worker thread also runs it once at start-up.
	CheckFileDir();
	
	switch (GetStrIndex(bugType)) {
	case SYSTEM_CRASH_ADJ:
		// isSave is true only for system crashes. Their fields are committed to preferences so
		// IntentParaRestored can replay them after a reboot.
		for(i = 0; i < BUG_INFO.length; i++)
			IntentPara(clientIntent, BUG_INFO[i], Bug_info[i], true);
		
		// The boot-time path copies the four logs synchronously on this thread, deletes the temp
		// copies and launches the client immediately.
		if ( processName.equals("unknown")) {
			lasttime = System.currentTimeMillis();
			
			File_Copy(false, DIRECT_TRANSFER_PATH + "/system.log", BRS_PATH + "/systemlog.txt");
			File_Copy(false, DIRECT_TRANSFER_PATH + "/main.log", BRS_PATH + "/mainlog.txt");		
			File_Copy(false, DIRECT_TRANSFER_PATH + "/events.log", BRS_PATH + "/eventslog.txt");
			File_Copy(false, DIRECT_TRANSFER_PATH + "/radio.log", BRS_PATH + "/radiolog.txt");
			
			//delete files in temp path
			File_Delete(DIRECT_TRANSFER_PATH + "/system.log");
			File_Delete(DIRECT_TRANSFER_PATH + "/main.log");
			File_Delete(DIRECT_TRANSFER_PATH + "/events.log");
			File_Delete(DIRECT_TRANSFER_PATH + "/radio.log");
			
			launchBugReportClient(false);
			break;
		}
		
		// Sets the reboot property to "1" and dumps logcat without launching. The launch happens
		// at the next boot, when the receiver sees "1" and restores the saved fields.
		report_AM_SystemCrash();
		break;
	case DUMPSTATE_REPORT_ADJ:{
		for(i = 0; i < BUG_INFO.length; i++)
			IntentPara(clientIntent, BUG_INFO[i], Bug_info[i], false);
		report_YL_DumpState();
		}
		break;
	case USER_SEND_ADJ:{
		Slog.d(TAG, "bug_Type is " + bugType + " to send logredirect log");
		// A user-sent report starts the client with the given fields only; no logs are collected
		// here.
		for(i = 0; i < BUG_INFO.length; i++) {
			IntentPara(clientIntent, BUG_INFO[i], Bug_info[i], false);
		}
		
		launchBugReportClient(false);
		break;
		}
	default:
	for(i = 0; i < BUG_INFO.length; i++)
		IntentPara(clientIntent, BUG_INFO[i], Bug_info[i], false);
	// The slow work runs on the worker thread through Handle_BugTpye, so the binder call returns
	// without waiting for log collection.
	Message m = Message.obtain(mHandler, MSG_BUG_REPORT);
	m.arg1 = GetStrIndex(bugType);
	mHandler.sendMessageAtFrontOfQueue(m);
	break;
	}
         
     }
   
   /**
    * BUGTYPE and BUG_TYPE_ADJ line up by position, and each ADJ constant equals its position. For
    * example "native_crash" matches at j=3 and returns 3; an unknown string returns -1.
    */
   private int GetStrIndex(String bugType) {
	   
	   for (int j = 0; j < BUG_TYPE_ADJ.length; j++) {
		   if (BUGTYPE[j].equals(bugType))
			   return BUG_TYPE_ADJ[j];
	   }
	   return -1;
   }
   
   private void CheckFileDir() {
	   
	   // If /data/brs or its shell directory is missing, the init script is written to /data once
	   // and then run with blocking exec. The short sleeps surround that run.
	   if ((File_IsExist(BRS_PATH) == false) || (File_IsExist(BRS_SHELL_PATH) == false)) {
		   Slog.e(TAG, BRS_PATH + " is not existed.create it...");		   
		   if (File_IsExist("/data/" + sh_initBrs) == false) {
			   Slog.e(TAG, "/data/" + sh_initBrs + " is not existed.create it...");
			   CreateShellScript("/data/" + sh_initBrs, cmd_init);//cmd in sh_initBrs.sh
			   changeFileAttribute("/data/" + sh_initBrs);
		   }
		   
		   SystemClock.sleep(20);
		   Runtime_Exec(false, "/data/" + sh_initBrs);
		   SystemClock.sleep(20);
	   }
	  
	   // Each time, logcat.sh is written again only if it or its directory is missing, and is then
	   // given mode 0775 so it can be executed.
	   if ((File_IsExist(BRS_SHELL_PATH) == false) || (File_IsExist(BRS_SHELL_PATH + "/logcat.sh") == false)) {
		   Slog.e(TAG, BRS_SHELL_PATH + "/logcat.sh is not existed.create it...");
		   CreateShellScript(BRS_SHELL_PATH + "/logcat.sh", cmd_logcat);
		   changeFileAttribute(BRS_SHELL_PATH + "/logcat.sh");
	   }
   }
   
   private void CheckProcObject() {
	   // Destroys a process left from an earlier call before proc is replaced.
	   if(proc != null) {
		   Slog.d(TAG, "proc is not null.proc:" + proc);
		   proc.destroy();
		   proc = null;
	   }
   }
   
   
   //set the file attribution to 0775
   @Override
   public int changeFileAttribute(String fileName) {
	   // -1 for uid and gid leaves the owner unchanged. The method returns 1 whatever
	   // setPermissions reports.
	   FileUtils.setPermissions(fileName, 0775, -1, -1);
	   return 1;
   }
   
   public boolean isEnableBugReport() {
		// The property defaults to "0", and reporting counts as enabled only when it is exactly
		// "1".
		String state = (String) SystemProperties.get(BRS_ENABLE_PROP, DEFAULT_VALUE);	
		Slog.d(TAG, "Bug Report System is " + (VALUE_TRUE.equals(state) ? "enabled" : "disabled"));	
		return VALUE_TRUE.equals(state);

   }
   
   /**
    * Only the three abnormal boot reasons are reported as kernel crashes. The process name is
    * "system" only for the power-on reason when the append-reason property is "system", and
    * "kernel" otherwise. Any other reason falls back to the crash property: "syscrash" reports a
    * system crash with process "unknown", which takes the log-copy path in setBugType.
    */
   private void ActionByBootReason() {
	   //handle reboot reason
		String BootReason = (String)SystemProperties.get("ro.yulong.boot.reason", DEFAULT_VALUE);
		if ((BootReason == null) ||
			(BootReason.length() < 1)) {
			return;
		}
		boolean bExceptionPowerOn = false;
		boolean bExceptionWdt = false;
		boolean bSmplRebootToF = false;
		
		try {
				if ("excep_press_poweron".equals(BootReason)) {
					bExceptionPowerOn = true;
				} else if ("excep_wdt".equals(BootReason)) {
					bExceptionWdt = true;
				} else if ("smpl".equals(BootReason)) {
					bSmplRebootToF = true;
				}
				if (bExceptionPowerOn || bExceptionWdt || bSmplRebootToF) {
					String appendReason = (String)SystemProperties.get("ro.yulong.boot.append_reason", DEFAULT_VALUE);
					if (bExceptionPowerOn && appendReason.equals("system")) {
						setBugType(BUGTYPE[KERNEL_CRASH_ADJ], "system", null, BootReason, null, null, UNKNOWN_ADJ);
					} else {
						setBugType(BUGTYPE[KERNEL_CRASH_ADJ], "kernel", null, BootReason, null, null, UNKNOWN_ADJ); 
					}
				} else {
					String System_Crash = (String)SystemProperties.get("ro.yulong.ylcrash", DEFAULT_VALUE);
					Slog.w(TAG, "ro.yulong.ylcrash = " + System_Crash);
					if ("syscrash".equals(System_Crash)) {
						setBugType(BUGTYPE[SYSTEM_CRASH_ADJ], "unknown", null, null, null, null, UNKNOWN_ADJ);
					}
				}
				
				return;
		} catch (RemoteException e) {
				e.printStackTrace();
		}
   }
   
   private void Watchdog_INDIRECT_TRANSFER() {
	   // The watcher is set up on a short-lived thread. Events are delivered later on
	   // FileObserver's own thread. Each boot-completed broadcast replaces the static reference.
	   new Thread () {
			 public void run() {
				
				//Watchdog monitor to INDIRECT_TRANSFER directory
				try {
		    		 // The observer is kept in a static field because a FileObserver that is
		    		 // garbage-collected stops delivering events. CLOSE_WRITE fires once a writer
		    		 // has closed the file, so the file is complete when it is read.
		    		 sBRS_INDIRECT_Observer = new FileObserver(INDIRECT_TRANSFER_DIR.getPath(), FileObserver.CLOSE_WRITE){
							
								
								@Override
								@SuppressWarnings("deprecation")
								public void onEvent(int event, String path) {
								   String filename = null;
								   
									// The path can be null for events on the watched directory
									// itself.
									if (path == null) {
										Slog.d(TAG, "INDIRECT_TRANSFER watchdog:path is null...");
										return;
									} 
									
									File file = new File(INDIRECT_TRANSFER_DIR, path);
									if (file == null) {
										Slog.d(TAG, "INDIRECT_TRANSFER watchdog:file is null...");
										return;
									}
									filename = file.getPath();
									
									if (filename != null) {
										Slog.d(TAG, "BRS=> INDIRECT...filename:" + filename);
									}
									
									// When reporting is disabled, the pointer file and the temp
									// file it names are deleted.
									if(false == isEnableBugReport()) {
										InDirect_File_Delete(filename);
										return;
									}
									
									try {
										if (filename.contains("@")) {
										     int dot = filename.lastIndexOf(".");
										     if (dot <= filename.lastIndexOf("@")) {
										    	 dot = filename.length();
										     }
										     // The full path is passed as exceptionClassName,
										     // which is where Handle_BugTpye looks for the pointer
										     // file.
										     setBugType(BUGTYPE[INDIRECT_CRASH_ADJ], filename.substring(filename.lastIndexOf("@")+1, dot), null,
											filename, null, null, UNKNOWN_ADJ);
									    } else {
										     setBugType(BUGTYPE[INDIRECT_CRASH_ADJ], null, null,
											filename, null, null, UNKNOWN_ADJ);
								    	}
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
				      				 
						  };
						 sBRS_INDIRECT_Observer.startWatching();
				} catch (Exception e) {
							Slog.e(TAG, "Can't log boot events", e);
				}
				}
		}.start();
	}

	/**
	 * Runs on the worker thread and starts a new throttle window. Copies of the newest traces and
	 * tombstone are queued at the front. No logcat dump is taken before the launch.
	 */
	private void reportKernelCrash() {
		lasttime = System.currentTimeMillis();
		Scan_SpecifPath(ANR_PATH, BRS_PATH, "traces");
		Scan_SpecifPath(TOMB_PATH, BRS_PATH, "tombstones");
		changeFileAttribute(BRS_KERNEL_PATH + "/debug_info.txt");
		launchBugReportClient(false);
	}
	
	private void reportNativeCrash() {
		// "5" marks a native report in progress while logcat runs, so the boot receiver can clear
		// a report cut off by a restart. The property is reset to "0" on both outcomes, and the 50
		// ms pause comes before the launch is queued.
		SystemProperties.set(BRS_BOOT_PROP, "5");
		if (false == CreateLogcat(false)) {
			Slog.d(TAG, "CreateLogcat Failed!");
			SystemProperties.set(BRS_BOOT_PROP, "0");
		} else {
			SystemProperties.set(BRS_BOOT_PROP, "0");
			SystemClock.sleep(50);
			launchBugReportClient(false);
		}
	}
   
   private void report_AM_ANR() {
		// Same flow as reportNativeCrash, with marker "4" for ANR reports.
		SystemProperties.set(BRS_BOOT_PROP, "4");
		Slog.d(TAG, "report_AM_ANR=> exec bugreport start...");
		
		if (false == CreateLogcat(false)) {
			Slog.d(TAG, "CreateLogcat Failed!");
			SystemProperties.set(BRS_BOOT_PROP, "0");
		} else {
			SystemProperties.set(BRS_BOOT_PROP, "0");
			SystemClock.sleep(50);
	    	launchBugReportClient(false);
		}
	}
    
	
	private void report_AM_Crash() {
		// Same flow again, with marker "3" for app crashes.
		SystemProperties.set(BRS_BOOT_PROP, "3");
		if(false == CreateLogcat(false)) {
			Slog.d(TAG, "CreateLogcat Failed!");
			SystemProperties.set(BRS_BOOT_PROP, "0");
		} else {
			SystemProperties.set(BRS_BOOT_PROP, "0");
			SystemClock.sleep(50);
			launchBugReportClient(false);
		}
	}
	
	/**
	 * Runs on the binder thread from setBugType. On success "1" is left in place, and the newest
	 * traces and tombstone copies are queued. On failure the property is reset, so no replay
	 * happens at boot.
	 */
	private void report_AM_SystemCrash() {
		SystemProperties.set(BRS_BOOT_PROP, "1");
		if(false == CreateLogcat(false)) {
			Slog.d(TAG, "CreateLogcat Failed!");
			SystemProperties.set(BRS_BOOT_PROP, "0");
		}else {    	
			Scan_SpecifPath(ANR_PATH, BRS_PATH, "traces");
			Scan_SpecifPath(TOMB_PATH, BRS_PATH, "tombstones");
		}
	}
	
	private void report_YL_DumpState() {
		Slog.d(TAG, "report_YL_DumpState=> ....");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		long curtime = System.currentTimeMillis();
    	// Uses its own timestamp and 7,200,000 ms (120 minutes). The timestamp is set before the
    	// thread starts, so overlapping calls inside the window return early.
    	if (curtime < (dumpsys_lasttime + DUMPSYS_UPLOAD_INTERVAL)){
    		Slog.d(TAG, "The interval is less then 120 minutes..."+"\ncurtime:"+sdf.format(curtime)+"; dumpsys_lasttime:"+sdf.format(dumpsys_lasttime));
    		return;
    	}    	
    	dumpsys_lasttime = curtime;
    	
    	// bugreport can take a long time, so it runs on a new thread. That thread blocks in
    	// Runtime_Exec until bugreport ends, then sets the mode and queues the launch.
    	new Thread(){
  		  public void run(){
  			  Runtime_Exec(cmd_Dumpsys);
  			  changeFileAttribute("data/brs/Dumpsys.txt");     
  			  launchBugReportClient(false);
  			  try{
  				  sleep(120*1000); 
  			  }catch(Exception e){
  				  Slog.v(TAG, "sleep fail!!");
  			  }
  		}}.start();

	}
	    
	private boolean CreateLogcat(boolean isSync) {
		long currMillisTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss_");
		// Runs logcat.sh, which writes the last 10000 lines of the main, system, radio and events
		// buffers plus dmesg to /data/brs. Every caller passes false, so the calling thread blocks
		// until the script finishes.
		return Runtime_Exec(isSync, BRS_SHELL_PATH + "/" + sh_logcat);
	}
	
	
	private String Scan_SpecifPath(String Path, String DesPath, String key) {
		String filename = null;
		File fileDir = new File(Path);
        // A missing source directory or destination directory ends the scan with null before any
        // file is listed.
        if(!fileDir.exists()){
        	Slog.d(TAG, "ScanSpecifPath=>file dir:" + Path + " is not existed...");
        	return null;
        }
        
        if (File_IsExist(DesPath) == false) {
        	Slog.d(TAG, "ScanSpecifPath=>DesPath:" + DesPath + " is not existed...");
        	return null;
        }
        
        File[] fileFds = fileDir.listFiles();
        if(fileFds.length <= 0){
        	Slog.d(TAG, "ScanSpecifPath=>There is no available file... ");
        	return null;
        } 

        // Picks the newest file by lastModified; on equal times the earlier entry wins because the
        // comparison is strict. For example, tombstone_00 at 100 and tombstone_01 at 200 gives
        // tombstone_01, queued to be copied as /data/brs/tombstone_01.
        File latest = fileFds[0];
        for (File f : fileFds) {
            if (f.lastModified() > latest.lastModified()) {
                latest = f;
            }
        }
        if( key.equals("traces")) {
    		      filename = latest.getName();
    		      File_Copy(true, Path + "/" + filename, DesPath + "/" + filename);
    		      return filename;
        }
        else if(key.equals("tombstones")) {
	              filename = latest.getName();
	              File_Copy(true, Path + "/" + filename, DesPath + "/" + filename);
	              return filename;
        }
        else if( key.equals("logredirect")) {
            // "logredirect" copies every file synchronously from the last entry to the first and
            // returns the name of the last one copied, which is fileFds[0].
            for(int i = fileFds.length -1; i>=0; i--) {
            	filename = fileFds[i].getName();
            	
            	File_Copy(false, Path + "/" + filename, DesPath + "/" + filename);
              }
              return filename;
        }
        
        return filename;
    }
    
	   private boolean File_IsExist(String fileName) {
		   return File_IsExist(fileName, false);
	   }
	   
	   /**
	    * With isCreate true, the result is true only when the file did not exist and was created.
	    * Any exception is logged and gives false.
	    */
	   private boolean File_IsExist(String fileName, boolean isCreate) {
	       boolean res = false;
	    
	       try {
	           File fd = new File(fileName);
	           if (isCreate) {
	               res = fd.createNewFile();
	           } else {
	               res = fd.exists();
	           }
	       } catch (Exception ex) {
	    	   Slog.w(TAG, "Check file error: " + ex.getMessage());
	       }
	    
	       return res;
	   }
   
	   private void File_Copy(boolean isSync, String srcFileName, String destFileName) {
		   // true queues the copy at the front of the worker queue and returns at once. false
		   // copies on the calling thread and then sets mode 0775.
		   if(isSync) {
			   File_Copy(srcFileName, destFileName);
		   }
		   else {
				File srcFile = new File(srcFileName);
			  	File destFile = new File(destFileName);
			  	FileUtils.copyFile(srcFile, destFile);
			  	FileUtils.setPermissions(destFileName, 0775, -1, -1);
		   }
	   }
	   
	   private void File_Copy(String srcFileName, String destFileName) {
		   Slog.d(TAG, "copy_File start");
    		Message m = Message.obtain(mHandler, MSG_COPY_FILE);
    		// Builds the "src|dest" form that the MSG_COPY_FILE case splits at the first '|'.
    		m.obj  = srcFileName + "|" + destFileName;
    		Slog.d(TAG, "" + m.obj);
    		mHandler.sendMessageAtFrontOfQueue(m);
    		
    	   return;	   
	   } 
	   
	   /**
	    * Returns true only when the file existed and delete succeeded; a missing file is logged
	    * and gives false.
	    */
	   private boolean File_Delete(String srcFileName) {
		   boolean delSucc = false;
		   try{
			   if (File_IsExist(srcFileName) == true) {
				   File fileDir = new File(srcFileName);
				   delSucc = fileDir.delete();
			   } else {
				   Slog.e(TAG, srcFileName + "is not existed... ");
			   }
			   return delSucc;
			}catch(Exception ex) {
		   	   Slog.e(TAG, "Check file error: " + ex.getMessage());
			}
	    	   
		   return delSucc;
	   }
	   
	   /**
	    * The pointer file's first line names a file. That file is deleted only if its path
	    * contains /data/brs/temp. The pointer file itself is deleted in the finally block whether
	    * or not it could be read.
	    */
	   private void InDirect_File_Delete(String srcFileName) {
		   String Path_Temp = null;
		   File files = new File(srcFileName);
		   BufferedReader buffer = null;			   
		   
		   try {
			   if (files != null) {
				   InputStream inputstream = null;
				   try {
					   if (files.exists()) {
						   inputstream = new FileInputStream(files);
						   buffer = new BufferedReader(
								   new InputStreamReader(inputstream)); 
						   String dataRow = buffer.readLine();
						   inputstream.close(); 
						   if(dataRow != null && dataRow.contains(DIRECT_TRANSFER_PATH)) {
							   Path_Temp = dataRow;
							   File_Delete(Path_Temp);
						   }
					   }
				   } catch (Exception e) {
					   Slog.w(TAG, "e =" + e.toString());
				   }			   
			   }
		   } finally {
			   try {
			   if (buffer != null) {
				   buffer.close();
			   }
			   if (files != null) {
				   files.delete();
			   }
			   } catch (Exception e) {
				   e.printStackTrace();
			   }
		   }		   
	   }
	   
	   
	   /**
	    * Reads the first line of the pointer file. If its canonical path is inside the temp
	    * directory, that file is copied synchronously to Accessories.txt, its path is stored in
	    * the activity_name extra, and the file is deleted. The logcat dump and launch in finally
	    * run whether or not the attachment was valid.
	    */
	   private void reportInDirectCrash(String filename) {
		   File files = null;
		   BufferedReader buffer = null;
		   String Path_Temp = null;

		   try {
			   files = new File(filename);
			   if (files != null && files.exists()) {
				   InputStream inputstream = null;
					try {
					   inputstream = new FileInputStream(files);
					   buffer = new BufferedReader(new InputStreamReader(inputstream));
					   String dataRow = buffer.readLine();			    
					   inputstream.close(); 
					   if(dataRow != null && isInTempDir(dataRow)) {
						   Slog.d(TAG, "Copy file path: " + dataRow);
						   Path_Temp = dataRow;
						   File_Copy(false, Path_Temp, BRS_PATH + "/Accessories.txt");
						   IntentPara(clientIntent, BUG_INFO[2], Path_Temp, false);
						   File_Delete(Path_Temp);
					   } else {
							Slog.w(TAG, "Copy file path is invalid : " + dataRow);
					   }
					} catch (Exception e) {
					  Slog.w(TAG, "e =" + e.toString());
					} 
			    }
		   } finally {
			   if (buffer != null) {
	                try {
	                	buffer.close();
	                 } catch (Exception e) {
	                	e.printStackTrace();
	                }
			    }
			    if (CreateLogcat(false) == false) {
	                	Slog.d(TAG, "CreateLogcat Failed!");
	            } else {
				// This replaces the pointer path that was held in exception_classname before the
				// client starts.
				String app = "unKnow";
				IntentPara(clientIntent, BUG_INFO[3], app, false);
				launchBugReportClient(false);
			   }
		   }
	   }
	   

	   private void reportDefaultCrash() {
		   	// For these reports the activity_name extra is treated as the path of an attachment to
		   	// copy into Accessories.txt.
		   	String filepath = clientIntent.getStringExtra(BUG_INFO[2]);
			if(filepath != null &&
				isInTempDir(filepath)) {
		
		    	Slog.w(TAG, "Copy file path: " + filepath);
		    	File_Copy(false, filepath, BRS_PATH + "/Accessories.txt");
		    	File_Delete(filepath);
			} else {
				Slog.d(TAG, "Copy file path is invalid : " + filepath);
			}
			if (CreateLogcat(false) == false) {
                	Slog.d(TAG, "CreateLogcat Failed!");
            } else {
			launchBugReportClient(false);
			}
	   }   

		/**
		 * getCanonicalPath resolves ".." and symlinks, so "/data/brs/temp/../x" becomes
		 * "/data/brs/x" and is rejected. The trailing '/' rejects "/data/brs/temp2/x" and the
		 * directory itself. An IOException counts as outside.
		 */
		private boolean isInTempDir(String path) {
			try {
				return new File(path).getCanonicalPath().startsWith(DIRECT_TRANSFER_PATH + "/");
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * A null value is stored as "unknown". commit writes the preference synchronously before
		 * returning.
		 */
		private void IntentPara(Intent mi, String type, String value, boolean isSave) {
			if(null == value) {
				value = "unknown";
			}
			
			mi.putExtra(type, value);
			if( true == isSave) {
				mPrefs.edit().putString(type, value).commit();
			}
		}
		
		private void IntentParaRestored(Intent mi){
			String value;
			for(int i = 0; i < BUG_INFO.length; i++) {
				// A key that was never saved is restored as "" rather than "unknown".
				value = mPrefs.getString(BUG_INFO[i], "");
				mi.putExtra(BUG_INFO[i], value);
			}
		}
		
		/**
		 * With lasttime 1,000,000 and curtime 1,500,000, the check is 1,500,000 < 1,600,000, so it
		 * returns false and lasttime stays the same. At 1,600,000 the call passes and lasttime
		 * becomes the current time. lasttime starts at 0, so the first call always passes.
		 */
		private boolean CheckTimeInterval() {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");		
			long curtime = System.currentTimeMillis();
	    	if (curtime < (lasttime + BRS_CRASH_INTERVAL)) {
		    		Slog.d(TAG, "The interval is less then 10 minutes..."
		    		+ "\ncurtime:"+sdf.format(curtime)
		    		+ "; lasttime:"+sdf.format(lasttime));
		    		return false;
	    	}
	    	
	    	lasttime = curtime;
			
			return true;
		}
	
	    public void GetKmsg(){
    		StringBuilder sb = new StringBuilder();
    		try {
    			// Reads all dmesg output line by line into memory, then writes it as a single
    			// file.
    			Process p = Runtime.getRuntime().exec(new String[] { "dmesg" });
    			BufferedReader br = new BufferedReader(new InputStreamReader(p
        			.getInputStream()));
    			String line = "";
    			while ((line = br.readLine()) != null) {
    				sb.append(line);
    				sb.append('\n');
    			}
    				String kmesg = sb.toString();
    				File DesFile = new File("data/brs/shell/dmesg.txt");
    				FileOutputStream file_kmsg = new FileOutputStream(DesFile); 
    				Slog.d(TAG, "kmesg:" + kmesg+",length:"+kmesg.length());
    				file_kmsg.write(kmesg.getBytes(), 0, kmesg.length());
    				file_kmsg.close();
    			} catch (IOException e) {
    				Slog.e(TAG, "GetKmsg IOException:"+e.toString());
    				e.printStackTrace();
    			}
    	}
    	
    	/**
    	 * Any existing file is removed first, so the script holds only this command text.
    	 * IOException is logged as a write failure; any other exception, such as an interrupted
    	 * sleep, is logged as a sleep failure.
    	 */
    	private void CreateShellScript(String filedir, String cmdline) {
  	    	FileWriter writer  = null;
  	    	
  	    	try {
  		    	File file = new File(filedir);
  		    	if (file.exists()) {
  		    		file.delete();
  		    	}
  		    	file.createNewFile(); 
  				Thread.sleep(100);//Thread sleep 100ms
  			writer = new FileWriter(filedir, true);
    		   	writer.write("\n" + cmdline + "\n");
    		} catch (IOException e1) {
    			Slog.v(TAG,"write file fail : " + e1.toString() + ", filedir:" + filedir);
    		} catch (Exception e) {
    			Slog.v(TAG,"thread sleep fail : " + e.toString() + ", filedir:" + filedir);
    		} finally {
    			if (writer != null) {
    				try {
    					writer.close();
    				} catch(Exception e) {
    					Slog.v(TAG,"close file fail : " + e.toString());
    				}  			
    			}
    		}
    	}
		
	 	public static final boolean LogEnable = true;
	 	/**
	 	 * The message codes have distinct values and are dispatched by
	 	 * BugReportHandler.handleMessage.
	 	 */
	 	private static final int MSG_LAUNCH_CLIENT	= 1;
		private static final int MSG_COPY_FILE = 2;
		private static final int MSG_BUG_REPORT = 3;
		private static final int MSG_CMD_RUN = 4;
		private static final int MSG_COPY_FILE_OLD = 5;
	 	
		
	private static final String TAG = "BugReportService";
	private static final String BRS_PATH = "/data/brs";
	private static final String BRS_SHELL_PATH = "/data/brs/shell";
	/**
	 * The init script creates this directory with mode 0777. Only files whose canonical path lies
	 * under it are copied or deleted from pointer-file contents.
	 */
	private static final String DIRECT_TRANSFER_PATH = "/data/brs/temp";
	private static final String INDIRECT_TRANSFER_PATH = "/data/brs/indirect";
	private static final String LOGR_PATH = "/sdcard/log";
	private static final String BRS_KERNEL_PATH = "/data/brs/kernel";
	private static final String ANR_PATH = "/data/anr";
	private static final String TOMB_PATH = "/data/tombstones";
	/**
	 * The directory that the FileObserver watches for pointer files.
	 */
	private static final File INDIRECT_TRANSFER_DIR = new File(INDIRECT_TRANSFER_PATH);
	/**
	 * Holds the BUG_INFO fields of system crashes so they can be replayed at boot.
	 */
	private static final String PREFERANCE_NAME = "bug_info";//save crash infomation

	@SuppressWarnings("deprecation")
	private static FileObserver sBRS_INDIRECT_Observer = null;
	/**
	 * The position of each string equals its ADJ constant, which GetStrIndex and the lookups in
	 * setBugType rely on.
	 */
	private static final String[] BUGTYPE = {"anr_crash", 
		 			 "app_crash",
		 			 "system_crash",
		 			"native_crash",
		 			"kernel_crash",
		 			"dumpstate_crash",
		 			"indirect_crash",
		 			"user_send"};
	private final int[] BUG_TYPE_ADJ  = {ANR_CRASH_ADJ, 
						APP_CRASH_ADJ,
						SYSTEM_CRASH_ADJ,
						NATIVE_CRASH_ADJ,
						KERNEL_CRASH_ADJ,
						DUMPSTATE_REPORT_ADJ,
						INDIRECT_CRASH_ADJ,
						USER_SEND_ADJ};
	
	
	private static final String BUG_TYPE = "bug_type";
	private static final String PROCESS_NAME = "process_name";
	private static final String ACTIVITY_NAME = "activity_name";
	private static final String EXCEPTION_ClassName = "exception_classname";
	private static final String EXCEPTION_MSG = "exception_msg";
	private static final String EXCEPTION_FileName = "exception_filename";
	private static final String EXCEPTION_LineNum = "exception_linenumber";
	
	/**
	 * These keys serve both as Intent extra names and as preference keys, in the same order as
	 * Bug_info in setBugType.
	 */
	private static final String[] BUG_INFO = {
	        BUG_TYPE,
	        PROCESS_NAME,
	        ACTIVITY_NAME,
	        EXCEPTION_ClassName,
	        EXCEPTION_MSG,
	        EXCEPTION_FileName,
	        EXCEPTION_LineNum,
    };
	
	private static final String sh_initBrs = "initBrs.sh";
	/**
	 * temp and indirect are created with mode 0777 so that other processes can drop files there;
	 * the remaining directories get 0775.
	 */
	private static final String cmd_init = 
			"#! /system/bin/sh\n" +
			"mkdir /data/brs 0775 root root\n" +
			"chmod 0775 /data/brs\n" +
			"mkdir /data/brs/shell 0775 root root\n" +
			"chmod 0775 /data/brs/shell\n" +
			"mkdir /data/brs/temp 0777 root root\n" +
			"chmod 0777 /data/brs/temp\n" +
			"mkdir /data/brs/indirect 0777 root root\n" +//add indirect transfer directory
			"chmod 0777 /data/brs/indirect\n" + //add indirect transfer directory
			"mkdir /data/brs/kernel 0775 root root\n"+// add kernel access
			"chmod 0775 /data/brs/kernel\n" +// add kernel access
			"mkdir /data/tombstones 0775 root root\n"+
			"chmod 0775 /data/tombstones\n";
	
	private static final String sh_logcat = "logcat.sh";
    private static final String[] desfn = {"mainlog", "systemlog", "radiolog", "eventslog","kmsg"};   
    /**
     * Gives /data/brs/mainlog.txt, systemlog.txt, radiolog.txt, eventslog.txt and kmsg.txt, in
     * desfn order.
     */
    private static final String[] srcfn = {BRS_PATH + "/" + desfn[0] + ".txt", 
						BRS_PATH + "/" + desfn[1] + ".txt",
						BRS_PATH + "/" + desfn[2] + ".txt",
						BRS_PATH + "/" + desfn[3] + ".txt",
						BRS_PATH + "/" + desfn[4] + ".txt"};
	/**
	 * -d makes logcat dump and exit instead of following the log, and -t 10000 limits each buffer
	 * to its last 10000 lines.
	 */
	private static final String cmd_logcat =
					    "#! /system/bin/sh\n" +
					     "logcat -b main  -v time -d -t 10000 > " + srcfn[0] + "\n" +
						"chmod 0775 " + srcfn[0] + "\n" +
						"logcat -b system -v time  -d -t 10000 > "+ srcfn[1] + "\n" +
						"chmod 0775 " + srcfn[1] + "\n" +
						"logcat -b radio  -v time -d -t 10000 > " + srcfn[2] + "\n" +
						"chmod 0775 " + srcfn[2] + "\n" +
						"logcat -b events -v time -d -t 10000 > " + srcfn[3] + "\n" +
						"chmod 0775 " + srcfn[3] + "\n" +
						"dmesg > " + srcfn[4] + "\n"+
						"chmod 0775 " + srcfn[4] + "\n";

	/**
	 * Run through "sh -c" so the shell handles the redirection into Dumpsys.txt.
	 */
	private static final String[] cmd_Dumpsys = {"sh", "-c", "bugreport > /data/brs/Dumpsys.txt"};
	/**
	 * Start of the 10-minute window. It is written from binder threads, the worker thread and the
	 * boot receiver.
	 */
	private long lasttime = 0;
	private long dumpsys_lasttime = 0;
	private BugReportHandler mHandler;
	/**
	 * One Intent shared by every report. Each report overwrites its extras, and launches read them
	 * when the message is handled.
	 */
	private Intent clientIntent = new Intent(BUGREPORT_CLIENT_START);
	
	/**
	 * The child process of the blocking Runtime_Exec variants; those methods are synchronized on
	 * this instance.
	 */
	private Process proc = null;
	private Context mContext;
	private SharedPreferences mPrefs;
	
	BroadcastReceiver bootCompleteReceiver = new BroadcastReceiver () {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On each boot the indirect watcher is started before anything else. When reporting is
			// disabled, the temp logs are discarded and the reboot property is left as it was.
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				Watchdog_INDIRECT_TRANSFER();				
				if (isEnableBugReport() == false) {
					File_Delete(DIRECT_TRANSFER_PATH + "/system.log");
					File_Delete(DIRECT_TRANSFER_PATH + "/main.log");
					File_Delete(DIRECT_TRANSFER_PATH + "/events.log");
					File_Delete(DIRECT_TRANSFER_PATH + "/radio.log");
					return;
			    	}
					
				// "1" is left by report_AM_SystemCrash after a successful dump. The saved fields
				// are restored, and the client is started with NEW_TASK. The property is reset
				// once the launch is queued.
				if ("1".equals(SystemProperties.get(BRS_BOOT_PROP, "0"))) {
					Slog.d(TAG, "1-watchdog_crash before reboot...");
					lasttime = System.currentTimeMillis();
					IntentParaRestored(clientIntent);
					launchBugReportClient(true);
					SystemProperties.set(BRS_BOOT_PROP, "0");
				} 	
				else if ("2".equals(SystemProperties.get(BRS_BOOT_PROP, "0"))) {
					Slog.d(TAG, "2-am_systemserver_crash before reboot...");
					lasttime = System.currentTimeMillis();
					IntentParaRestored(clientIntent);
					launchBugReportClient(true);
					SystemProperties.set(BRS_BOOT_PROP, "0");
				}
				else if ("3".equals(SystemProperties.get(BRS_BOOT_PROP, "0"))) {//app crash report was interrupted
					SystemProperties.set(BRS_BOOT_PROP, "0");
				}
				else if ("4".equals(SystemProperties.get(BRS_BOOT_PROP, "0"))) {//anr report was interrupted
					SystemProperties.set(BRS_BOOT_PROP, "0");
				 }
				else if ("5".equals(SystemProperties.get(BRS_BOOT_PROP, "0"))) {//native crash report was interrupted
					SystemProperties.set(BRS_BOOT_PROP, "0");
				}else {//check the boot reason
					// Only when no known in-progress value is found does the boot reason get
					// checked.
					ActionByBootReason();
				} 
			}
		}
	};
	
	/**
	 * Each value equals the position of its name in BUGTYPE.
	 */
	static final int ANR_CRASH_ADJ = 0;
	static final int APP_CRASH_ADJ = 1;
	static final int SYSTEM_CRASH_ADJ = 2;
	static final int NATIVE_CRASH_ADJ = 3;
	static final int KERNEL_CRASH_ADJ = 4;
	static final int DUMPSTATE_REPORT_ADJ = 5;
	static final int INDIRECT_CRASH_ADJ = 6;
   	static final int USER_SEND_ADJ = 7;
	
	private static final String BRS_ENABLE_PROP = "persist.sys.bugreport.enable";
	/**
	 * A persist.* property keeps its value across reboots. In this code it holds 0 when idle, 1
	 * for a system crash, 3 for an app crash, 4 for an ANR and 5 for a native crash.
	 */
	private static final String BRS_BOOT_PROP	= "persist.sys.bugreport.reboot";
	private static final String VALUE_TRUE = "1";
	private static final String DEFAULT_VALUE = "0";
    private static final String BUGREPORT_CLIENT_START	= "yulong.intent.action.BUGREPORT";
    /**
     * 600,000 ms is 10 minutes.
     */
    private static final long BRS_UPLOAD_INTERVAL = 600000; //10 minutes
    /**
     * 7,200,000 ms is 120 minutes.
     */
    private static final long DUMPSYS_UPLOAD_INTERVAL = 7200000; //120 minutes
    private static final long BRS_CRASH_INTERVAL = BRS_UPLOAD_INTERVAL;
    
}
