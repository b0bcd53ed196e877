/*
 * Runs the application's recurring background jobs on single-action EJB timers, one chain per job.
 * startScheduler cancels whatever timers the container holds for this bean and creates a first
 * timer for each job. The info object on each timer tells ejbTimeout which job to run: an Integer
 * is a query index, a String constant names a job, and a GregorianCalendar marks the daily
 * maintenance run. Each branch of ejbTimeout runs its job and then creates the next timer. Every
 * timer created here is recorded in a static map shared by all instances, and ejbTimeout cancels
 * and ignores any timer not in that map. setSessionContext and ejbCreate must have run first,
 * because every method needs both the context and the Scheduler.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.compliance.ComplianceChecker;
import com.tornebex.smartman.compliance.ViolationAdminMailer;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.exception.ComplianceCheckException;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.maintenance.APNSExpiryMailer;
import com.tornebex.smartman.maintenance.AdvancedLicenseChecker;
import com.tornebex.smartman.maintenance.BESDeviceInfoUpdater;
import com.tornebex.smartman.maintenance.BackupSyncSourceCleanup;
import com.tornebex.smartman.maintenance.DelayedComplianceChecker;
import com.tornebex.smartman.maintenance.DevicesToFileExporter;
import com.tornebex.smartman.maintenance.DiagnosticLogger;
import com.tornebex.smartman.maintenance.DownloadCodeCleanup;
import com.tornebex.smartman.maintenance.FileSystemCleanup;
import com.tornebex.smartman.maintenance.IOSAppDeviceInfoUpdater;
import com.tornebex.smartman.maintenance.IOSMDMAppInstallationChecker;
import com.tornebex.smartman.maintenance.IOSMDMBootstrapChecker;
import com.tornebex.smartman.maintenance.IOSMDMDeviceInfoUpdater;
import com.tornebex.smartman.maintenance.IOSMDMNotNowChecker;
import com.tornebex.smartman.maintenance.LocateTransitionTimeoutChecker;
import com.tornebex.smartman.maintenance.LogArchiver;
import com.tornebex.smartman.maintenance.PhonebookTransitionCleanup;
import com.tornebex.smartman.maintenance.PhonebookUpdater;
import com.tornebex.smartman.maintenance.PublicationTransitionCleanup;
import com.tornebex.smartman.maintenance.PublicationsChecker;
import com.tornebex.smartman.maintenance.RcsMoCleanup;
import com.tornebex.smartman.maintenance.SSPTransitionStateObserver;
import com.tornebex.smartman.maintenance.TempDirCleaner;
import com.tornebex.smartman.maintenance.UsageReporter;
import com.tornebex.smartman.scheduler.Scheduler;

import java.text.SimpleDateFormat;
import java.util.Iterator;

import javax.ejb.SessionContext;
import javax.ejb.Timer;

/**
 * Implementing TimedObject makes the container deliver every expiry of a timer created through
 * this bean's TimerService to ejbTimeout.
 */
public class SchedulerBean implements javax.ejb.SessionBean, javax.ejb.TimedObject {

	/**
	 * Staggers the first run of each query: query i first fires after (i + 1) * 2000 ms, so query
	 * 0 runs at 2 s and query 2 at 6 s.
	 */
	private final static transient int TIMER_START_DELAY = 2000; // ms
	
	/**
	 * This and the other *_DELAY constants below are first-run delays in seconds, used only by
	 * startScheduler, which multiplies them by 1000L. For example, 600 becomes 600000 ms, or 10
	 * minutes. Later runs use the intervals from BoUtil or the *_INTERVAL constants instead.
	 */
	private final static transient int PUBLICATIONS_TIMER_START_DELAY = 60; // s

	private final static transient int IOSMDM_DEVICEINFO_TIMER_START_DELAY = 600; // s

    private final static transient int IOS_APPINFO_TIMER_START_DELAY = 420; // s

	private final static transient int BES_DEVICEINFO_TIMER_START_DELAY = 900; //s
	
	private final static transient int COMPLIANCE_CHECK_TIMER_START_DELAY = 300; //s

	private final static transient int IOSMDM_NOTNOW_CHECK_START_DELAY = 1200; //s
	
	private final static transient int IOSMDM_APPINSTALLPROGRESS_CHECK_START_DELAY = 180; //s
	
	private final static transient int DELAYED_COMPLIANCE_CHECKER_DELAY = 120; // s
	
    private final static transient int LOCATE_TRANSITION_TIMEOUT_DELAY = 60; // s

    /**
     * Each job's timer carries one of these strings as its info, and the same constant is its key
     * in activeTimers. ejbTimeout and stopScheduler match them with equals, so the values must
     * stay distinct. Rescheduling a job replaces its single map entry instead of adding a new one.
     */
    private static final String TRANSITION_CHECK = "TRANSITION_CHECK";
    
	private static final String TRANSITION_CLEANUP = "TRANSITION_CLEANUP";

	private static final String PUBLICATIONS_CHECK = "PUBLICATIONS_CHECK";
	
	private static final String IOSMDM_DEVICEINFO_UPDATE = "IOSMDM_DEVICEINFO_UPDATE";

    private static final String IOS_APP_SYNC = "IOS_APP_SYNC";
    
	private static final String IOSMDM_NOTNOW_CHECK = "IOSMDM_NOTNOW_CHECK";

	private static final String BES_DEVICEINFO_UPDATE = "BES_DEVICEINFO_UPDATE";
	
	private static final String COMPLIANCE_CHECK = "COMPLIANCE_CHECK";

	private static final String SSP_TRANSITION_OBSERVER = "SSP_TRANSITION_OBSERVER";
	
	private static final String IOSMDM_APPINSTALLPROGRESS_CHECK = "IOSMDM_APPINSTALLPROGRESS_CHECK";
	
	private static final String COMPLIANCE_VIOLATION_EMAIL = "COMPLIANCE_VIOLATION_EMAIL";
	
	private static final String LOCATE_TRANSITION_TIMEOUT_CHECK = "LOCATE_TRANSITION_TIMEOUT_CHECK";
	
	private static final String IOSMDM_BOOTSTRAP_TRANSITION_CHECK = "IOSMDM_BOOTSTRAP_TRANSITION_CHECK";
	
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes between NotNow checks.
	 */
	private static final int IOSMDM_NOTNOW_CHECK_INTERVAL = 30 * 60 * 1000; //ms

	/**
	 * 30 * 1000 = 30,000 ms, so the app-install progress check repeats every 30 seconds.
	 */
	private static final int IOSMDM_APPINSTALLPROGRESS_CHECK_INTERVAL = 30 * 1000; //ms
	
	/**
	 * 60 * 1000 = 60,000 ms, so the locate-transition timeout check repeats every minute.
	 */
	private static final int LOCATE_TRANSITION_TIMEOUT_CHECK_INTERVAL = 60 * 1000; //ms
	
	private static final String DELAYED_COMPLIANCE_CHECKER = "DELAYED_COMPLIANCE_CHECKER";
	
	private static final long serialVersionUID = 7279111001131455889L;
	
	/**
	 * Set by setSessionContext and used to get the TimerService in startScheduler, stopScheduler
	 * and ejbTimeout.
	 */
	private SessionContext ctx;

	/* This variable will be set to true during the maintenance run */
	private static boolean maintenanceInProgress = false;

	/**
	 * Holds the last Timer created for each info key. ejbTimeout searches its values, not its
	 * keys, to decide whether a firing timer belongs to this scheduler. The maintenance timer is
	 * stored under its start calendar, not under the calendar it carries as info.
	 */
	private static transient java.util.Map<Object, javax.ejb.Timer> activeTimers = new java.util.concurrent.ConcurrentHashMap<Object, javax.ejb.Timer>();

	/**
	 * Built in ejbCreate and again in ejbActivate, and set to null in ejbPassivate. It supplies
	 * the logger, query processing, the query intervals and the transition lookup.
	 */
	private Scheduler scheduler;

	/**
	 * set the session context
	 *
	 * @param ctx
	 *            The session context
	 */
	public void setSessionContext(javax.ejb.SessionContext ctx) throws javax.ejb.EJBException, java.rmi.RemoteException {
		this.ctx = ctx;
	}

	/**
	 * Dummy ejbRemove function
	 */
	public void ejbRemove() throws javax.ejb.EJBException, java.rmi.RemoteException {
	}

	/**
	 * This function sets the context arguments at activation
	 */
	public void ejbActivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
		// Rebuilds the Scheduler that ejbPassivate dropped; it must come before the logger call on
		// the next line.
		initializeVariables();
		scheduler.getLogger().warn("ejbActivate()");
	}

	/**
	 * Releases the scheduler on passivation
	 */
	public void ejbPassivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
		scheduler.getLogger().warn("ejbPassivate()");
		// Not serialized with the bean; ejbActivate creates a fresh one.
		scheduler = null;
	}

	/**
	 * Method which contains the process which is to be executed each timer timeout
	 */
	public void ejbTimeout(javax.ejb.Timer timer) {
		// getInfo throws NoSuchObjectLocalException when the timer has already been cancelled or
		// has expired. In that case the method returns without running a job or creating a new
		// timer.
		Object info=null;
		try{
			info = timer.getInfo();
		}
		catch (javax.ejb.NoSuchObjectLocalException e) {
			scheduler.getLogger().info("ejbTimeout() returning because of NoSuchObjectLocalException: " + e.getMessage());
			return;
		}
		// Timer.equals decides membership. A timer not found among the recorded values is
		// cancelled and its job skipped, so nothing reschedules that chain.
		if( ! getActiveTimers().values().contains(timer)) {
			scheduler.getLogger().warn("ejbTimeout() called for timer with info \"" + info + "\" not created by ourselves, trying to stop it");
			try {
				timer.cancel();
				scheduler.getLogger().warn("ejbTimeout() timer with info \"" + info + "\" successfully cancelled");
			}
			catch(Exception e) {
				scheduler.getLogger().warn("ejbTimeout() timer with info \"" + info + "\" could not be cancelled, ignoring it");
			}
			return;
		}
		
		// Every timer in this bean is single-action, created with a duration or a date but no
		// repeat interval, so each branch below must create the next one. Only the query,
		// compliance and maintenance branches catch Throwable. In the other branches an exception
		// from doWork leaves the method before the next timer is created.
		timer.cancel(); // Discard all remains of previous run

		// Integer info is an index into the interval array. The index must be within the array, or
		// the lookup below throws after the query has been processed.
		if (info instanceof Integer) {
			Integer queryNumber = (Integer) info;

			try {
				scheduler.process(queryNumber);
			} catch (Throwable e) {
				scheduler.getLogger().error("Error during processing of query=\"" + queryNumber + "\"", e);
			}

			// The next timer is created only after processing ends, so the interval is the gap
			// between runs, not a fixed rate. For example, if queryInterval[2] is 5000, query 2
			// starts again 5 s after its previous run finished.
			javax.ejb.TimerService service = ctx.getTimerService();
			Integer[] queryInterval = scheduler.getQueryInterval();
			javax.ejb.Timer t = service.createTimer(queryInterval[queryNumber.intValue()].intValue(), queryNumber);
			this.getActiveTimers().put(queryNumber, t);
		}
		else if (info instanceof String && info != null && info.equals(TRANSITION_CHECK)) {
			try {
                TransitionDTO found = scheduler.findTransition(new Integer(0));
                if (found == null) {
                    javax.ejb.TimerService service = ctx.getTimerService();
                    // 120000 ms is 2 minutes. When this cleanup timer fires it stops every timer,
                    // including the next check created below.
                    javax.ejb.Timer t = service.createTimer(120000, TRANSITION_CLEANUP);
                    this.getActiveTimers().put(TRANSITION_CLEANUP, t);
                    scheduler.getLogger().fatal("Your license has expired.");
                }
            } catch (DtoNotFoundException e) {
                javax.ejb.TimerService service = ctx.getTimerService();
                javax.ejb.Timer t = service.createTimer(120000, TRANSITION_CLEANUP);
                this.getActiveTimers().put(TRANSITION_CLEANUP, t);
            }

			// add timer for next run
			javax.ejb.TimerService service = ctx.getTimerService();
			// 30 * 60 * 1000 = 1,800,000 ms, so the check repeats every 30 minutes whatever it
			// found.
			javax.ejb.Timer t = service.createTimer(30 * 60 * 1000, TRANSITION_CHECK);
			this.getActiveTimers().put(TRANSITION_CHECK, t);
		} 
		else if (info instanceof String && info != null && info.equals(IOSMDM_BOOTSTRAP_TRANSITION_CHECK)) {
			IOSMDMBootstrapChecker checker = new IOSMDMBootstrapChecker();
			checker.doWork();
			
			javax.ejb.TimerService service = ctx.getTimerService();
			// The bootstrap interval setting is in seconds; for example, 300 becomes 300000 ms.
			javax.ejb.Timer t = service.createTimer(1000 * BoUtil.getInstance().getCoreIOSMDMBootstrapCheckInterval(), IOSMDM_BOOTSTRAP_TRANSITION_CHECK);
			this.getActiveTimers().put(IOSMDM_BOOTSTRAP_TRANSITION_CHECK, t);
		}
		else if (info instanceof String && info != null && info.equals(LOCATE_TRANSITION_TIMEOUT_CHECK)) {
			LocateTransitionTimeoutChecker checker = new LocateTransitionTimeoutChecker();
			checker.doWork();
			
			javax.ejb.TimerService service = ctx.getTimerService();
			javax.ejb.Timer t = service.createTimer(LOCATE_TRANSITION_TIMEOUT_CHECK_INTERVAL, LOCATE_TRANSITION_TIMEOUT_CHECK);
			this.getActiveTimers().put(LOCATE_TRANSITION_TIMEOUT_CHECK, t);
		}
		else if (info instanceof String && info != null && info.equals(PUBLICATIONS_CHECK)) {
			PublicationsChecker checker = new PublicationsChecker();
			checker.doWork();
			checker = null;
			
			javax.ejb.TimerService service = ctx.getTimerService();
			
			// next CoreTrigger will be in x minutes
			javax.ejb.Timer t = service.createTimer(60000 * BoUtil.getInstance().getCorePublicationCheckInterval(), PUBLICATIONS_CHECK);
			this.getActiveTimers().put(PUBLICATIONS_CHECK, t);
		}
		else if (info instanceof String && info != null && info.equals(IOSMDM_DEVICEINFO_UPDATE)) {
			IOSMDMDeviceInfoUpdater updater = new IOSMDMDeviceInfoUpdater();
			updater.doWork();
			
			javax.ejb.TimerService service = ctx.getTimerService();
			
			// next Timer will be in x minutes
			javax.ejb.Timer t = service.createTimer(60000 * BoUtil.getInstance().getCoreIOSMDMDeviceUpdateTimerInterval(), IOSMDM_DEVICEINFO_UPDATE);
			this.getActiveTimers().put(IOSMDM_DEVICEINFO_UPDATE, t);
		}
		else if (info instanceof String && info != null && info.equals(IOS_APP_SYNC)) {
			IOSAppDeviceInfoUpdater updater = new IOSAppDeviceInfoUpdater();
			updater.doWork();
			
			javax.ejb.TimerService service = ctx.getTimerService();
			
			// next Timer will be in x minutes
			javax.ejb.Timer t = service.createTimer(60000 * BoUtil.getInstance().getCoreIOSAppDeviceUpdateTimerInterval(), IOS_APP_SYNC);
			this.getActiveTimers().put(IOS_APP_SYNC, t);
		}
		else if (info instanceof String && info != null && info.equals(IOSMDM_NOTNOW_CHECK)) {
			IOSMDMNotNowChecker checker = new IOSMDMNotNowChecker();
			checker.doWork();
			
			javax.ejb.TimerService service = ctx.getTimerService();
			
			// Fixed 30-minute interval from the constant, not from BoUtil.
			javax.ejb.Timer t = service.createTimer(IOSMDM_NOTNOW_CHECK_INTERVAL, IOSMDM_NOTNOW_CHECK);
			this.getActiveTimers().put(IOSMDM_NOTNOW_CHECK, t);
		}
		else if (info instanceof String && info != null && info.equals(IOSMDM_APPINSTALLPROGRESS_CHECK)) {
			IOSMDMAppInstallationChecker checker = new IOSMDMAppInstallationChecker();
			checker.doWork();
			
			javax.ejb.TimerService service = ctx.getTimerService();
			
			// Fixed 30-second interval, so this chain fires far more often than the others.
			javax.ejb.Timer t = service.createTimer(IOSMDM_APPINSTALLPROGRESS_CHECK_INTERVAL, IOSMDM_APPINSTALLPROGRESS_CHECK);
			this.getActiveTimers().put(IOSMDM_APPINSTALLPROGRESS_CHECK, t);
		}
		else if (info instanceof String && info != null && info.equals(BES_DEVICEINFO_UPDATE)) {
			BESDeviceInfoUpdater updater = new BESDeviceInfoUpdater();
			updater.doWork();
			
			javax.ejb.TimerService service = ctx.getTimerService();
			
			// next Timer will be in x minutes
			javax.ejb.Timer t = service.createTimer(60000 * BoUtil.getInstance().getCoreBESDeviceUpdateInterval(), BES_DEVICEINFO_UPDATE);
			this.getActiveTimers().put(BES_DEVICEINFO_UPDATE, t);
		}
		else if (info instanceof String && info != null && info.equals(DELAYED_COMPLIANCE_CHECKER)) {
			DelayedComplianceChecker checker = new DelayedComplianceChecker();
			checker.doWork();
			
			javax.ejb.TimerService service = ctx.getTimerService();			
			// Minutes times a long literal, so the product is computed in long arithmetic.
			javax.ejb.Timer t = service.createTimer(60000L * BoUtil.getInstance().getCoreDelayedComplianceCheckerInterval(), DELAYED_COMPLIANCE_CHECKER);
			this.getActiveTimers().put(DELAYED_COMPLIANCE_CHECKER, t);
		}
		else if (info instanceof String && info != null && info.equals(COMPLIANCE_CHECK)) {
			ComplianceChecker checker = new ComplianceChecker();
			// Any Throwable from the check is logged and swallowed so that the next
			// COMPLIANCE_CHECK timer is still created below.
			try {
				checker.checkAllDevices();
			} catch (Throwable e) {
				scheduler.getLogger().error("could not check compliance", e);
			}
			checker = null;
			
			javax.ejb.TimerService service = ctx.getTimerService();
			
			// next CoreTrigger will be in x minutes
			javax.ejb.Timer t = service.createTimer(60000 * BoUtil.getInstance().getCoreComplianceCheckInterval(), COMPLIANCE_CHECK);
			this.getActiveTimers().put(COMPLIANCE_CHECK, t);
		}
		else if (info instanceof String && info != null && info.equals(SSP_TRANSITION_OBSERVER)) {
			SSPTransitionStateObserver observer = new SSPTransitionStateObserver();
			observer.doWork();
			observer = null;
			
			javax.ejb.TimerService service = ctx.getTimerService();
			
			// next CoreTrigger will be in x seconds
			javax.ejb.Timer t = service.createTimer(1000 * BoUtil.getInstance().getCoreSspTransitionObserverInterval(), SSP_TRANSITION_OBSERVER);
			this.getActiveTimers().put(SSP_TRANSITION_OBSERVER, t);
		}
        else if (info instanceof String && info != null && info.equals(TRANSITION_CLEANUP)) {
            // stopScheduler cancels every timer whose info can be read and is not null, for all
            // jobs. This branch creates no new timer, so all recurring work stays stopped until
            // startScheduler is called again.
            stopScheduler();
            scheduler.cleanupTransitions();
        }
		else if (info instanceof String && info != null && info.equals(COMPLIANCE_VIOLATION_EMAIL)) {
			ViolationAdminMailer mailer = new ViolationAdminMailer();
			mailer.doWork();
			
			// Finds the next full hour: add one hour, then zero the smaller fields. A run ending
			// at 14:37:12 schedules 15:00:00.000, and so does one ending at 14:59:59.
			java.util.Calendar cal = java.util.Calendar.getInstance();
			// Set time to next hour.
			cal.add(java.util.Calendar.HOUR_OF_DAY, 1);
			cal.set(java.util.Calendar.MINUTE, 0);
			cal.set(java.util.Calendar.SECOND, 0);
			cal.set(java.util.Calendar.MILLISECOND, 0);
			
			javax.ejb.TimerService service = ctx.getTimerService();
			
			// next CoreTrigger will be at the next hour. :-)
			javax.ejb.Timer t = service.createTimer(cal.getTime(), COMPLIANCE_VIOLATION_EMAIL);
			this.getActiveTimers().put(COMPLIANCE_VIOLATION_EMAIL, t);
		}
		else if (info instanceof java.util.GregorianCalendar) {
			try {
				scheduler.getLogger().info("Maintenance started.");

				// A second timeout that arrives while a run is active returns here, leaving both
				// the flag and the rescheduling to the running pass.
				if (maintenanceInProgress == true) {
					scheduler.getLogger().error("Maintenance already in progress, discarding this timeout. The other maintenance run will create the new timer.");
					return;
				}
				maintenanceInProgress = true;

				// The jobs run in this fixed order inside one try block. An exception in any job
				// skips the jobs after it, but control still reaches the rescheduling code below
				// the catch.
				FileSystemCleanup fsCleaner = new FileSystemCleanup();
				fsCleaner.clean();
				fsCleaner = null;

				PhonebookTransitionCleanup distDel = new PhonebookTransitionCleanup();
				distDel.doCleanupTransitions();
				distDel = null;

				PublicationTransitionCleanup publDel = new PublicationTransitionCleanup();
				publDel.doCleanupTransitions();
				publDel = null;
				
				RcsMoCleanup rcsCleanup = new RcsMoCleanup();
				rcsCleanup.doCleanup();
				rcsCleanup = null;
				
				// add or delete phonebooks if necessary
                PhonebookUpdater updater = new PhonebookUpdater();
                updater.doUpdates();
                updater = null;
                
				DownloadCodeCleanup downloadCodeCleanup = new DownloadCodeCleanup();
				downloadCodeCleanup.doWork();
				downloadCodeCleanup = null;

				BackupSyncSourceCleanup backupSyncSourceCleanup = new BackupSyncSourceCleanup();
				backupSyncSourceCleanup.doWork();
				backupSyncSourceCleanup = null;

				BoUtil boUtil = BoUtil.getInstance();
				// The log directory and archive directory come from BoUtil. The regex selects file
				// names containing ".log.2" followed by anything.
				LogArchiver logArchiver = new LogArchiver(boUtil.getCoreLogArchiverLogDir(), ".*\\.log\\.2.*", 3, boUtil.getCoreLogArchiverArchiveDir(), "yyyy-MM", "logs_", "");
				logArchiver.start();
				
				DevicesToFileExporter exporter = new DevicesToFileExporter();
				exporter.doExport();
				exporter = null;
				
				DiagnosticLogger diagnosticLogger = new DiagnosticLogger();
				diagnosticLogger.doWork();
				diagnosticLogger = null;
				
				APNSExpiryMailer apnsMailer = new APNSExpiryMailer();
				apnsMailer.doWork();
				apnsMailer = null;
				
				// Clear temp directory (again!)
				TempDirCleaner tempDirCleaner = new TempDirCleaner();
				tempDirCleaner.clean();
				tempDirCleaner = null;
				
				AdvancedLicenseChecker advancedLicenseChecker = new AdvancedLicenseChecker();
				advancedLicenseChecker.doWork();
				advancedLicenseChecker = null;
				
				UsageReporter callHome = new UsageReporter();
				callHome.doWork();
				callHome = null;

			} catch (Throwable e) {
				scheduler.getLogger().error("Error during processing of maintenance methods", e);
			}

			// add timer for next run
			java.util.GregorianCalendar cal = (java.util.GregorianCalendar) info;
			java.util.GregorianCalendar nextStartCal = new java.util.GregorianCalendar();
			nextStartCal.setTime(cal.getTime());
			nextStartCal.add(java.util.GregorianCalendar.DATE, 1);

			javax.ejb.TimerService service = ctx.getTimerService();
			javax.ejb.Timer t = service.createTimer(cal.getTime(), nextStartCal);
			this.getActiveTimers().put(nextStartCal, t);

			SimpleDateFormat dateFormat = new java.text.SimpleDateFormat();

			scheduler.getLogger().info("Next maintenance run will be started at=\"" + dateFormat.format(cal.getTime()) + "\"");

			// Reached whether or not a job threw, because the catch above handles job failures. An
			// exception while creating the timer would skip this line and leave the flag set.
			maintenanceInProgress = false;
		}
	}

	/**
	 * Initializes the bean on creation.
	 */
	public void ejbCreate() throws javax.ejb.CreateException {
		// Builds the Scheduler that every other method uses through its logger or its delegations.
		initializeVariables();
	}

	/**
	 * 
	 * Initializes the scheduler.
	 *
	 */
	private void initializeVariables() {
		scheduler = new Scheduler();
	}

	/**
	 * Sets the status of a certain transition
	 * 
	 * @param transitionId
	 *            The transition id
	 * @param newStatus
	 *            The new status
	 * @return true if successful, false otherwise
	 */
	public java.lang.Boolean setStatus(Integer transitionId, Short newStatus) {
		// Delegates directly to Scheduler; the Boolean result comes from there unchanged.
		return scheduler.setStatus(transitionId, newStatus);
	}

	/**
	 * Sets the status of a certain transition
	 * 
	 * @param transitionId
	 *            The transition id
	 * @param newStatus
	 *            The new status
	 * @param errorCode
	 *            The error code
	 * @return true if successful, false otherwise
	 */
	public java.lang.Boolean setStatus(Integer transitionId, Short newStatus, Short errorCode) {
		// Same as the two-argument form, but also passes the error code to Scheduler.
		return scheduler.setStatus(transitionId, newStatus, errorCode);
	}

	/**
	 * 
	 * Starts the timers for all queries and the timer for the maintenance processes. Also starts the timer for the
	 * publication check process.
	 * 
	 */
	public void startScheduler() {
		// Calling stopScheduler first means a repeated call replaces the existing timers instead
		// of adding a second set.
		javax.ejb.TimerService service = ctx.getTimerService();
		SimpleDateFormat dateFormat = new SimpleDateFormat();

		// stop timers for all queries before
		this.stopScheduler();

		scheduler.getLogger().info("Starting query timer...");

		Integer[] queryInterval = scheduler.getQueryInterval();

		// startCal keeps the hour, minute, second and millisecond of the configured maintenance
		// start but takes today's date. If that time has already passed, it moves to tomorrow: at
		// 10:00 with a 03:00 setting, the first run is tomorrow at 03:00. cal is then set one day
		// after startCal and becomes the timer's info.
		java.util.GregorianCalendar cal = new java.util.GregorianCalendar();
		java.util.GregorianCalendar startCal = new java.util.GregorianCalendar();
		startCal.setTime(BoUtil.getInstance().getCoreMaintenanceStart());
		startCal.set(java.util.GregorianCalendar.YEAR, cal.get(java.util.GregorianCalendar.YEAR));
		startCal.set(java.util.GregorianCalendar.MONTH, cal.get(java.util.GregorianCalendar.MONTH));
		startCal.set(java.util.GregorianCalendar.DAY_OF_MONTH, cal.get(java.util.GregorianCalendar.DAY_OF_MONTH));

		if (startCal.before(cal)) {
			// Add 1 day if maintenance start time already past today
			startCal.add(java.util.GregorianCalendar.DAY_OF_MONTH, 1);
		}
		cal.setTime(startCal.getTime());
		cal.add(java.util.GregorianCalendar.DAY_OF_MONTH, 1);

		// we start the timers at an interval of TIMER_START_DELAY from each other
		for (int i = 0; i < queryInterval.length; i++) {
			Integer info = new Integer(i);

			// Duration-based single-action timers, one per index of the interval array; ejbTimeout
			// reschedules each with its own interval.
			Timer t = service.createTimer((i + 1) * TIMER_START_DELAY, info);
			this.getActiveTimers().put(info, t);
			scheduler.getLogger().info("Timer for query=\"" + i + "\" started with interval=\"" + queryInterval[i] + "\"");
		}

		scheduler.getLogger().info("Starting ssp transition observer timer...");
		// First observer run after one full configured interval, in seconds.
		Timer timerSspTransitionObserver = service.createTimer(1000 * BoUtil.getInstance().getCoreSspTransitionObserverInterval(), SSP_TRANSITION_OBSERVER);
		this.getActiveTimers().put(SSP_TRANSITION_OBSERVER, timerSspTransitionObserver);
		scheduler.getLogger().info("Timer for SSP Transition Observer started with interval=\"" + BoUtil.getInstance().getCoreSspTransitionObserverInterval() + "\"");

		scheduler.getLogger().info("Starting maintenance timer...");

		// The timer fires at startCal and carries cal, one day later, which ejbTimeout uses as the
		// following run's date. It is stored in the map under startCal.
		javax.ejb.Timer timerMaint = service.createTimer(startCal.getTime(), cal);
		this.getActiveTimers().put(startCal, timerMaint);

		scheduler.getLogger().info("Maintenance process will be started at=\"" + dateFormat.format(startCal.getTime()) + "\"");

		scheduler.getLogger().info("Starting publications check timer...");
		// 60 * 1000L = 60000 ms until the first publications check.
		javax.ejb.Timer timerPubl = service.createTimer(PUBLICATIONS_TIMER_START_DELAY * 1000L, PUBLICATIONS_CHECK);
		this.getActiveTimers().put(PUBLICATIONS_CHECK, timerPubl);

		scheduler.getLogger().info("Publications check process started with " + PUBLICATIONS_TIMER_START_DELAY + " seconds delay");


		scheduler.getLogger().info("Starting compliance check timer...");
		// 300 * 1000L = 300000 ms, so the first compliance check comes 5 minutes after start.
		javax.ejb.Timer timerCompliance = service.createTimer(COMPLIANCE_CHECK_TIMER_START_DELAY * 1000L, COMPLIANCE_CHECK);
		this.getActiveTimers().put(COMPLIANCE_CHECK, timerCompliance);

		scheduler.getLogger().info("Compliance check process started with " + COMPLIANCE_CHECK_TIMER_START_DELAY + " seconds delay");
		
		scheduler.getLogger().info("Starting compliance violation e-mail timer...");
		// Same next-full-hour calculation as the e-mail branch of ejbTimeout.
		java.util.Calendar firstRun = java.util.Calendar.getInstance();
		firstRun.add(java.util.Calendar.HOUR_OF_DAY, 1);
		firstRun.set(java.util.Calendar.MINUTE, 0);
		firstRun.set(java.util.Calendar.SECOND, 0);
		firstRun.set(java.util.Calendar.MILLISECOND, 0);
		
		javax.ejb.Timer timerViolationMail = service.createTimer(firstRun.getTime(), COMPLIANCE_VIOLATION_EMAIL);
		this.getActiveTimers().put(COMPLIANCE_VIOLATION_EMAIL, timerViolationMail);
		
		// The long millisecond value is passed to format, and Format.format accepts a Number and
		// formats it as a date.
		scheduler.getLogger().info("Compliance violation e-mail will be started at=\"" + dateFormat.format(firstRun.getTime().getTime()) + "\"");
		
		scheduler.getLogger().info("Starting iOS MDM device info timer...");
        // 600 s, so the first MDM device-info update runs 10 minutes after start.
        javax.ejb.Timer timerIOS = service.createTimer(IOSMDM_DEVICEINFO_TIMER_START_DELAY * 1000L, IOSMDM_DEVICEINFO_UPDATE);
        this.getActiveTimers().put(IOSMDM_DEVICEINFO_UPDATE, timerIOS);

        scheduler.getLogger().info("iOS MDM device info process started with " + IOSMDM_DEVICEINFO_TIMER_START_DELAY + " seconds delay");

        scheduler.getLogger().info("Starting iOS app info timer...");
        javax.ejb.Timer timerApp = service.createTimer(IOS_APPINFO_TIMER_START_DELAY * 1000L, IOS_APP_SYNC);
        this.getActiveTimers().put(IOS_APP_SYNC, timerApp);

        scheduler.getLogger().info("iOS app info process started with " + IOS_APPINFO_TIMER_START_DELAY + " seconds delay");

        scheduler.getLogger().info("Starting iOS MDM NotNow check timer...");
		// 1200 s, so the first NotNow check comes 20 minutes after start.
		javax.ejb.Timer timerNotNow = service.createTimer(IOSMDM_NOTNOW_CHECK_START_DELAY * 1000L, IOSMDM_NOTNOW_CHECK);
		this.getActiveTimers().put(IOSMDM_NOTNOW_CHECK, timerNotNow);

		scheduler.getLogger().info("iOS MDM NotNow check process started with " + IOSMDM_NOTNOW_CHECK_START_DELAY + " seconds delay");
		
		scheduler.getLogger().info("Starting iOS MDM AppInstallProgress check timer...");
		javax.ejb.Timer timerAppInstallProgress = service.createTimer(IOSMDM_APPINSTALLPROGRESS_CHECK_START_DELAY * 1000L, IOSMDM_APPINSTALLPROGRESS_CHECK);
		this.getActiveTimers().put(IOSMDM_APPINSTALLPROGRESS_CHECK, timerAppInstallProgress);

		scheduler.getLogger().info("iOS MDM AppInstallProgress check process started with " + IOSMDM_APPINSTALLPROGRESS_CHECK_START_DELAY + " seconds delay");
		
		scheduler.getLogger().info("Starting locate transition timeout check timer...");
		javax.ejb.Timer locatTransitionTimeoutChecker = service.createTimer(LOCATE_TRANSITION_TIMEOUT_DELAY * 1000L, LOCATE_TRANSITION_TIMEOUT_CHECK);
		this.getActiveTimers().put(LOCATE_TRANSITION_TIMEOUT_CHECK, locatTransitionTimeoutChecker);

		scheduler.getLogger().info("Locate transition timeout check process started with " + LOCATE_TRANSITION_TIMEOUT_DELAY + " seconds delay");
		
		scheduler.getLogger().info("Starting iOS mdm bootstrap transition check timer...");
		// The first bootstrap check waits one full configured interval, which the log reports as a
		// delay in seconds.
		javax.ejb.Timer bootstrapTransitionChecker = service.createTimer(1000 * BoUtil.getInstance().getCoreIOSMDMBootstrapCheckInterval(), IOSMDM_BOOTSTRAP_TRANSITION_CHECK);
		this.getActiveTimers().put(IOSMDM_BOOTSTRAP_TRANSITION_CHECK, bootstrapTransitionChecker);

		scheduler.getLogger().info("iOS bootstrap transition check started with " + BoUtil.getInstance().getCoreIOSMDMBootstrapCheckInterval() + " seconds delay");
		
		scheduler.getLogger().info("Starting BES device info timer...");
		// 900 s, so the first BES update runs 15 minutes after start.
		javax.ejb.Timer timerBES = service.createTimer(BES_DEVICEINFO_TIMER_START_DELAY * 1000L, BES_DEVICEINFO_UPDATE);
		this.getActiveTimers().put(BES_DEVICEINFO_UPDATE, timerBES);

		scheduler.getLogger().info("BES device info process started with " + BES_DEVICEINFO_TIMER_START_DELAY + " seconds delay");
		
		scheduler.getLogger().info("Starting transition state check timer...");
		
		// 120000 ms is 2 minutes. new String makes a separate object, but ejbTimeout compares with
		// equals, so it still matches TRANSITION_CHECK.
		javax.ejb.Timer timerTransition = service.createTimer(120000, new String(TRANSITION_CHECK));
		this.getActiveTimers().put(TRANSITION_CHECK, timerTransition);
		
		
		scheduler.getLogger().info("Starting delayed compliance checker timer...");
		// 120 s until the first delayed compliance check.
		javax.ejb.Timer timerDelayedComplianceChecker = service.createTimer(DELAYED_COMPLIANCE_CHECKER_DELAY * 1000L, new String(DELAYED_COMPLIANCE_CHECKER));
		this.getActiveTimers().put(DELAYED_COMPLIANCE_CHECKER, timerDelayedComplianceChecker);
	}

	/**
	 * 
	 * Stops the timers for all queries and the timer for the maintenance process. Also stops the timer for the
	 * publication check process and all other timers of this bean.
	 * 
	 */
	public void stopScheduler() {
		// Walks the timers the TimerService reports for this bean, not the activeTimers map, so it
		// also reaches timers that were never recorded there.
		javax.ejb.TimerService service = ctx.getTimerService();
		scheduler.getLogger().info("Try to stop query/maintenance/publication timers...");

		Iterator iter = service.getTimers().iterator();
		while (iter.hasNext()) {
			Timer timerObj = (Timer) iter.next();

			Object info=null;
			try{
				info = timerObj.getInfo();
			}
			catch (javax.ejb.NoSuchObjectLocalException e) {
				scheduler.getLogger().info("stopScheduler() skipping timer because of NoSuchLocalException: " + e.getMessage());
				continue;
			}
			catch (Throwable t) {
				scheduler.getLogger().warn("stopScheduler() skipping timer because of Throwable", t);
				continue; // skip weird timer
			}
			
			// Timers whose info is null, or whose info could not be read, are skipped and not
			// cancelled.
			if (info == null) {
				continue;
			}

			// The if-chain below only writes log lines and several job types have none; every
			// timer that gets past the null check is cancelled regardless of its info.
			if (info instanceof Integer) {
				scheduler.getLogger().info("Timer for query=\"" + info.toString() + "\" stopped");
			}
			else if (info instanceof String && info != null && info.equals(TRANSITION_CHECK)) {
				scheduler.getLogger().info("Timer for transition check process at=\"" + new java.text.SimpleDateFormat().format(timerObj.getNextTimeout()) + "\" stopped");
			}
			else if (info instanceof String && info != null && info.equals(PUBLICATIONS_CHECK)) {
				scheduler.getLogger().info("Timer for publications check process at=\"" + new java.text.SimpleDateFormat().format(timerObj.getNextTimeout()) + "\" stopped");
			}
			else if (info instanceof String && info != null && info.equals(COMPLIANCE_CHECK)) {
				scheduler.getLogger().info("Timer for compliance check process at=\"" + new java.text.SimpleDateFormat().format(timerObj.getNextTimeout()) + "\" stopped");
			}
			else if (info instanceof String && info != null && info.equals(SSP_TRANSITION_OBSERVER)) {
				scheduler.getLogger().info("Timer for ssp observer at=\"" + new java.text.SimpleDateFormat().format(timerObj.getNextTimeout()) + "\" stopped");
			}
			else if (info instanceof String && info != null && info.equals(IOSMDM_DEVICEINFO_UPDATE)) {
				scheduler.getLogger().info("Timer for iOS MDM device update process at=\"" + new java.text.SimpleDateFormat().format(timerObj.getNextTimeout()) + "\" stopped");
			}
			else if (info instanceof String && info != null && info.equals(IOS_APP_SYNC)) {
                            scheduler.getLogger().info("Timer for iOS app update process at=\"" + new java.text.SimpleDateFormat().format(timerObj.getNextTimeout()) + "\" stopped");
			}
			else if (info instanceof String && info != null && info.equals(IOSMDM_NOTNOW_CHECK)) {
				scheduler.getLogger().info("Timer for iOS MDM NotNow check process at=\"" + new java.text.SimpleDateFormat().format(timerObj.getNextTimeout()) + "\" stopped");
			}
			else if (info instanceof String && info != null && info.equals(IOSMDM_APPINSTALLPROGRESS_CHECK)) {
				scheduler.getLogger().info("Timer for iOS MDM AppInstallProgress check process at=\"" + new java.text.SimpleDateFormat().format(timerObj.getNextTimeout()) + "\" stopped");
			}
			else if (info instanceof String && info != null && info.equals(BES_DEVICEINFO_UPDATE)) {
				scheduler.getLogger().info("Timer for BES device update process at=\"" + new java.text.SimpleDateFormat().format(timerObj.getNextTimeout()) + "\" stopped");
			}
			else if (info instanceof String && info != null && info.equals(DELAYED_COMPLIANCE_CHECKER)) {
				scheduler.getLogger().info("Timer for delayed compliance check =\"" + new java.text.SimpleDateFormat().format(timerObj.getNextTimeout()) + "\" stopped");
			}
			else if (info instanceof java.util.GregorianCalendar) {
				scheduler.getLogger().info("Timer for maintenance process at=\"" + new java.text.SimpleDateFormat().format(timerObj.getNextTimeout()) + "\" stopped");
			}

			try
			{
				// A timer that has expired or been cancelled in the meantime throws here; it is
				// logged and the loop moves on.
				timerObj.cancel();
			}
			catch(javax.ejb.NoSuchObjectLocalException e) {
				scheduler.getLogger().info("stopScheduler() skipping timer because of NoSuchLocalException: " + e.getMessage());
			}
			catch (Throwable t) {
				scheduler.getLogger().warn("stopScheduler() skipping timer because of Throwable", t);
			}

		}
	}

	
	/**
	 * The map is a static field shared by all bean instances, so it is a concurrent map.
	 */
	private synchronized java.util.Map<Object, Timer> getActiveTimers() {
		// Returns the static map itself, so callers write straight into the shared map. The
		// synchronized lock belongs to each instance, so it does not serialize writes made through
		// different instances.
		return SchedulerBean.activeTimers;
	}

}
