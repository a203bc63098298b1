/*
 * Disconnects in a background job. The job closes every observation report and then calls the
 * connection extension's disconnectZosJob. When the job ends, a listener logs the outcome and
 * then, on the UI thread, switches to local mode and reloads the models. runCloseObsReports
 * schedules the same report-closing step on its own, with no disconnect call and no switch to
 * local. Both methods return as soon as the job is scheduled, without waiting.
 */
package com.lanvovik.core.commands;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.data.reports.ObservationReports;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

public class DisconnectHandler extends AbstractHandler {
	
	private ZosConnect zosconnect = new ZosConnect();
	
	/**
	 * Exceptions raised while scheduling are swallowed, and the command always returns null.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
	    try {
	    	runDisconnectZos();
	    } catch (Exception e) {
	    }
	
		return null;
	}

	public void runDisconnectZos() {
		
	     // The job title and the monitor task name come from message keys. runCloseObsReports
	     // reuses both keys.
	     Job job = new Job(Messages.getString("DisconnectHandler.Job.Title.DisconnectZos")) 
	     {
	       	@Override
			public IStatus run(IProgressMonitor monitor) 
	       	{
	   			monitor.beginTask(Messages.getString("DisconnectHandler.Job.Monitor.DisconnectZos"), 100);

	   			
	   	        ObservationReports obsrpts = new ObservationReports();
	   	        // The reports are closed first, then the extension's disconnect is called, in
	   	        // sequence on the job's thread.
	   	        obsrpts.runCloseObsReports("*", monitor);
	   	        obsrpts = null;
	   			   
	         	CorePlugin.getDefault().connectionextension.disconnectZosJob();

	   	        monitor.done();

	   	        // run always ends with OK. The listener's failure branch is taken only when the
	   	        // job ends with another status, for example when it is cancelled before it runs.
	   	        return Status.OK_STATUS;
	       	}
	     };
	         
	     // The listener runs once per job end, whatever the result. Only the log text depends on
	     // the result.
	     job.addJobChangeListener(new JobChangeAdapter() {
	    	 	
			public void done(IJobChangeEvent event) {
	    		if (event.getResult().isOK()) {
	    			System.out.println("runDisconnectZos, Disconnect job completed successfully");
	    			CorePlugin.getDefault().log.debug("runDisconnectZos, Disconnect job completed successfully");
	    		} else {
	    			System.out.println("runDisconnectZos, Disconnect job did not complete successfully");
	    			CorePlugin.getDefault().log.debug("runDisconnectZos, Disconnect job did not complete successfully");
	    		}

	    		// The job listener may run off the UI thread. Reading the return code, switching
	    		// to local and reloading the models from the local data all go through asyncExec,
	    		// so they run later on the UI thread.
	    		Display.getDefault().asyncExec(new Runnable() {
	    			public void run() {
	    				// The return code is read from the session when this runnable executes,
	    				// which is after the job has finished.
	    				System.out.println("runDisconnectZos, Disconnect return code is " + CorePlugin.getDefault().session.getDoCmdRespRc());
	    				CorePlugin.getDefault().log.debug("runDisconnectZos, Disconnect return code is " + CorePlugin.getDefault().session.getDoCmdRespRc());

	    				// Switched to local before the reload starts. This runs after a failed job
	    				// as well as a successful one.
	    				zosconnect.setConnectLocal();
	    				zosconnect.loadModelsJob();
	    			}
	    		});

	    	}
	     });
		
	     // schedule returns at once, so runDisconnectZos ends while the job may still be running.
	     job.schedule();
	    
	    
		return;    
	}
	
	/**
	 * Closes all observation reports in a background job and leaves the connection and data source
	 * as they are. Its log messages still use the disconnect wording.
	 */
	public void runCloseObsReports() {
		
	     Job job = new Job(Messages.getString("DisconnectHandler.Job.Title.DisconnectZos")) 
	     {
	       	@Override
			public IStatus run(IProgressMonitor monitor) 
	       	{
	   			monitor.beginTask(Messages.getString("DisconnectHandler.Job.Monitor.DisconnectZos"), 100);

	   	        ObservationReports obsrpts = new ObservationReports();
	   	        obsrpts.runCloseObsReports("*", monitor);
	   	        obsrpts = null;
	   	        
	   	        monitor.done();

	   	        return Status.OK_STATUS;
	       	}
	     };
	         
	     job.addJobChangeListener(new JobChangeAdapter() {
	    	 	
			public void done(IJobChangeEvent event) {
	    		if (event.getResult().isOK()) {
	    			System.out.println("runCloseObsReports, Disconnect job completed successfully");
	    			CorePlugin.getDefault().log.debug("runCloseObsReports, Disconnect job completed successfully");
	    		} else {
	    			System.out.println("runCloseObsReports, Disconnect job did not complete successfully");
	    			CorePlugin.getDefault().log.debug("runCloseObsReports, Disconnect job did not complete successfully");
	    		}
	    	}
	     });
		
	     // Returns without waiting. Completion is only reported through the listener's log output.
	     job.schedule();
	    
		return;    
	}
}
