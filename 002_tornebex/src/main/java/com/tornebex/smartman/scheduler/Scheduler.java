/*
 * Drives the state machine of device transitions: each scheduled run picks a query number, loads
 * the matching transitions, and moves each one to its next status. At construction, reflection
 * binds query numbers to queryTransition_<n> methods and statuses to handleState_<...> methods,
 * and one ObjectProcessor is loaded for each object type. process() runs the selected query in its
 * own short transaction. It then calls the handler for each row's current status in a separate
 * transaction, so one failing row is rolled back without undoing the others. The public setStatus
 * and findTransition methods, and isFinalState, let other code report device results back into the
 * same transition table and read where a transition stands.
 */
package com.tornebex.smartman.scheduler;

import com.tornebex.smartman.communication.applepns.APNSConnectionManager;
import com.tornebex.smartman.communication.googlec2dm.C2DMConnectionManager;
import com.tornebex.smartman.communication.googlec2dm.exception.GoogleC2DMException;
import com.tornebex.smartman.communication.googlec2dm.exception.GoogleC2DMSendException;
import com.tornebex.smartman.communication.googlecm.GCMConnectionManager;
import com.tornebex.smartman.communication.googlecm.exception.GoogleCMSendException;
import com.tornebex.smartman.compliance.ComplianceChecker;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.ServerCommandFilter;
import com.tornebex.smartman.data.bo.TaskBundleTaskFilter;
import com.tornebex.smartman.data.bo.TransitionStateBO;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationCertificateExpiredException;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationServiceException;
import com.tornebex.smartman.data.bo.exception.ComplianceCheckException;
import com.tornebex.smartman.data.bo.exception.ReflectionException;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.ServerCommandDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TaskBundleTaskDTO;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DaoException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.file.ConfigSmsCreator;
import com.tornebex.smartman.smartMailer.MailerException;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.SmsTools;
import com.tornebex.smartman.tools.TextMailer;
import com.tornebex.sms.SMSSender;
import com.tornebex.sms.SMSSenderException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the dispatch tables, the DAO factory and the object processors that every query and
 * handler method shares; the tables are filled once in the constructor and only read afterwards.
 */
public class Scheduler {

    /**
     * The log category is the package name rather than the class name, so every class logging
     * under that package name writes to the same category.
     */
    private static final Log logger = LogFactory.getLog(Scheduler.class.getPackage().getName());
    /**
     * Prefix that marks a method as a query; the text after it must be a decimal query number, for
     * example queryTransition_10 registers under key 10.
     */
    private static final String QUERYTRANSITION_METHOD_PREFIX = "queryTransition_";
    /**
     * Prefix that marks a method as a status handler; the text after it lists one or more statuses
     * joined by "_", so one method can serve several statuses.
     */
    private static final String HANDLESTATE_METHOD_PREFIX = "handleState_";
    /**
     * Because "-" cannot appear in a Java method name, a status part starting with this letter is
     * read as negative, so "N2" becomes -2.
     */
    private static final String NEGATIVE_PREFIX = "N";
    /**
     * Fully qualified processor classes, loaded one by one in the constructor; each one registers
     * under the object type it reports, and a class that cannot be loaded is only logged, leaving
     * its object type without a processor.
     */
    private static final String[] PROCESSORCLASSES = {
            "com.tornebex.smartman.scheduler.file.FileObjectProcessor",
            "com.tornebex.smartman.scheduler.clientcommand.ClientCommandObjectProcessor",
            "com.tornebex.smartman.scheduler.servercommand.ServerCommandObjectProcessor",
            "com.tornebex.smartman.scheduler.omadm.OmaDmBootstrapObjectProcessor",
            "com.tornebex.smartman.scheduler.omadm.OmaDmProfileObjectProcessor",
            "com.tornebex.smartman.scheduler.omadm.OmaDmCommandObjectProcessor",
            "com.tornebex.smartman.scheduler.iphone.IphoneProfileObjectProcessor",
            "com.tornebex.smartman.scheduler.winmobile.WinMobileProfileObjectProcessor",
            "com.tornebex.smartman.scheduler.winmobile.WinMobileConvertedProfileObjectProcessor",
            "com.tornebex.smartman.scheduler.backupconfig.BackupConfigObjectProcessor",
            "com.tornebex.smartman.scheduler.iosmdm.IOSMDMObjectProcessor",
            "com.tornebex.smartman.scheduler.iosmdm.IOSMDMBootstrapObjectProcessor",
            "com.tornebex.smartman.scheduler.besoperation.BESOperationObjectProcessor",
            "com.tornebex.smartman.scheduler.taskbundle.TaskBundleObjectProcessor",
            "com.tornebex.smartman.scheduler.winphone.WinPhoneEnrollmentObjectProcessor",
    };
    /**
     * Statuses counted as "busy" for a device in handleState_2 and treated as not final by
     * isFinalState; status 5 is in this set but not in the set used for the global limit below.
     */
    private static final Integer[] ACTIVE_TRANSITIONS = {new Integer(2),
                                                         new Integer(3),
                                                         new Integer(4),
                                                         new Integer(5),
                                                         new Integer(6),
                                                         new Integer(7),
                                                         new Integer(9)};
    /**
     * Statuses counted against the global maximum of active transitions in queryTransition_0; it
     * equals the active set without 5, so transitions waiting in status 5 do not block new ones
     * from starting.
     */
    private static final Integer[] RELEVANT_TRANSITIONS_FOR_MAX_TRANSITION_COUNT = {new Integer(2),
                                                                                    new Integer(3),
                                                                                    new Integer(4),
                                                                                    new Integer(6),
                                                                                    new Integer(7),
                                                                                    new Integer(9)};
    /**
     * Statuses counted as attempts in the retry history and treated as not final by isFinalState.
     */
    private static final Integer[] READY_TRANSITIONS = {new Integer(0),
                                                        new Integer(1)};
    /**
     * The status that marks a delay in the history; delays are counted separately so that they do
     * not use up the retry budget.
     */
    private static final Integer[] DELAYED_TRANSITIONS = {new Integer(-1)};
    /**
     * Suffix of the per-device notification properties file that handleState_3 reads; the full
     * name is the device id followed by this suffix, for example 42_notification.dat.
     */
    public static final String FILE_MESSAGE_SUFFIX = "_notification.dat";

    private SmDAOFactory factory;
    /**
     * Query number to query method, filled by reflection; query() returns an empty array for a
     * number with no entry.
     */
    private Map<Integer, Method> queryMap = new HashMap<Integer, Method>();
    /**
     * Transition status to handler method; a method whose name lists several statuses appears here
     * once for each of them.
     */
    private Map<Short, Method> stateMap = new HashMap<Short, Method>();
    /**
     * Object type string, as returned by each processor, to the processor that builds export data
     * and evaluates results for RcsMo objects of that type.
     */
    private Map<String, ObjectProcessor> processorMap = new HashMap<String, ObjectProcessor>();
    private FileDataDAO fileDataDao;

    /**
     * Builds both dispatch maps by scanning this class's own declared methods, then loads the
     * processors; all of this must finish before process() is called, because every later lookup
     * depends on these maps.
     */
    public Scheduler() {
        // Map all query and handle state methods
        Method[] method = Scheduler.class.getDeclaredMethods();
        for (int i = 0; i < method.length; i++) {
            // Get query methods
            String name = method[i].getName();
            // Only query methods without parameters qualify, since query() invokes them with no
            // arguments; a suffix that is not a number makes Integer.valueOf throw, which aborts
            // construction.
            if (name.startsWith(QUERYTRANSITION_METHOD_PREFIX) && (method[i].getParameterTypes().length == 0)) {
                // The query number follows the prefix
                String suffix = method[i].getName().substring(QUERYTRANSITION_METHOD_PREFIX.length());

                // Build and register query key
                Integer key = Integer.valueOf(suffix);
                // If two methods produce the same number, the one reflection returns later
                // replaces the earlier one.
                queryMap.put(key, method[i]);
            } else if (name.startsWith(HANDLESTATE_METHOD_PREFIX) && (method[i].getParameterTypes().length == 1) &&
                       (TransitionDTO.class.isAssignableFrom(method[i].getParameterTypes()[0]))) {
                // The state numbers follow the prefix
                String suffix = method[i].getName().substring(HANDLESTATE_METHOD_PREFIX.length());

                // Split suffix into states
                String[] temp = suffix.split("_");

                // Build key
                Short key;
                for (int j = 0; j < temp.length; j++) {
                    // Build key, a leading "N" marks a negative state
                    if (temp[j].startsWith(NEGATIVE_PREFIX)) {
                        // Example: the suffix "N2_N1" splits into "N2" and "N1", which give the
                        // keys -2 and -1, both pointing at handleState_N2_N1.
                        key = new Short((short)(-Integer.parseInt(temp[j].substring(NEGATIVE_PREFIX.length()))));
                    } else {
                        // Plain parts are parsed directly, so "4_5_6_7" registers one method under
                        // the four keys 4, 5, 6 and 7.
                        key = Short.valueOf(temp[j]);
                    }

                    // Register state
                    stateMap.put(key, method[i]);
                }
            }
        }

        // Get master dao factory
        factory = BoUtil.getInstance().getCoreDaoFactory();
        fileDataDao = BoUtil.getInstance().getCoreFileDataDAO();

        // Build processor map
        for (int i = 0; i < PROCESSORCLASSES.length; i++) {
            try {
                // Each processor is created through its public no-argument constructor and then
                // given the shared DAO factory and file DAO before it is put into the map.
                ObjectProcessor processor = (ObjectProcessor)Class.forName(PROCESSORCLASSES[i]).newInstance();
                processor.setDaoFactory(factory);
                processor.setFileDataDao(fileDataDao);
                // The key is whatever getObjectType() returns; processTransition and
                // processTransitionResult later look it up with the RcsMo object type, so the two
                // strings must match exactly.
                processorMap.put(processor.getObjectType(), processor);
            } catch (Exception e) {
                // Any failure while loading one class is logged here and the loop continues, so
                // the remaining processors are still registered.
                logger.error("Could not instantiate object processor class \"" + PROCESSORCLASSES[i] + "\"", e);
            }
        }
    }

    // Query no. 0 for status 0 and 1
    private TransitionDTO[] queryTransition_0() throws CountException, SelectException {
        // Starts new and retry transitions (status 0 and 1) only up to a global capacity; it
        // counts the transitions that are already active and fetches only as many as the remaining
        // room allows.
        TransitionDAO transitionDao = factory.getTransitionDAO();

        // Get current number of active transitions
        TransitionFilter filter = new TransitionFilter();
        filter.setStatus(RELEVANT_TRANSITIONS_FOR_MAX_TRANSITION_COUNT);
        // This count uses RELEVANT_TRANSITIONS_FOR_MAX_TRANSITION_COUNT, so transitions in status
        // 5 are not counted.
        long currentActive = transitionDao.countTransition(filter);

        // Is current number less than max?
        if (currentActive < BoUtil.getInstance().getCoreMaxActiveTransitionCount()) {
            // Fetch a maximum of (max number of transitions - active transitions) transitions from
            // the database
            filter.setStatus(new Integer[] {new Integer(0),
                                            new Integer(1)});
            // Only transitions whose scheduled date has passed are eligible, which is what makes
            // the delayed reschedule dates set in handleState_N2_N1 take effect.
            filter.setScheduledDateLowerEqual(new Date());
            filter.setFrom(new Integer(0));
            // Example: with a maximum of 50 and 45 active transitions, the range becomes 0 to 5;
            // the same filter object is reused, and its status is now 0 and 1 instead of the
            // active set.
            filter.setTo(new Integer((int)(BoUtil.getInstance().getCoreMaxActiveTransitionCount() - currentActive)));
            filter.setSortField(4);
            filter.setSortOrder(Filter.ASCENDING);
            return transitionDao.selectTransition(filter);
        } else {
            // When the limit is reached, nothing is started in this run, and the query is tried
            // again on its next scheduled interval.
            return new TransitionDTO[0];
        }
    }

    // Query no. 1 for status 2
    private TransitionDTO[] queryTransition_1() throws SelectException {
        // Selects every transition in status 2 with no time limit or row limit; handleState_2 then
        // exports each one or delays it.
        TransitionDAO transitionDao = factory.getTransitionDAO();

        // Build an return object filter for status 2
        TransitionFilter filter = new TransitionFilter();
        filter.setStatus(new Integer[] {new Integer(2)});
        filter.setSortField(128);
        filter.setSortOrder(Filter.ASCENDING);
        return transitionDao.selectTransition(filter);
    }

    // Query no. 2 for status 3
    private TransitionDTO[] queryTransition_2() throws SelectException {
        // Selects every status 3 transition; handleState_3 sends the device notification for each
        // of them.
        TransitionDAO transitionDao = factory.getTransitionDAO();

        // Build an return object filter for status 3
        TransitionFilter filter = new TransitionFilter();
        filter.setStatus(new Integer[] {new Integer(3)});
        filter.setSortField(128);
        filter.setSortOrder(Filter.ASCENDING);
        return transitionDao.selectTransition(filter);
    }

    // Query no. 3 for status 4
    private TransitionDTO[] queryTransition_3() throws SelectException {
        // Finds status 4 transitions whose last update is at least the configured send-notify
        // duration in the past; only those expired rows reach handleState_4_5_6_7, which marks
        // them as timed out.
        TransitionDAO transitionDao = factory.getTransitionDAO();

        // Build an return object filter for status 4 with max transition duration
        TransitionFilter filter = new TransitionFilter();
        filter.setStatus(new Integer[] {new Integer(4)});
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.add(Calendar.MINUTE, -BoUtil.getInstance().getCoreMaxSendNotifyDuration());
        // Example: with a duration of 30 minutes and a current time of 12:00, rows last updated at
        // or before 11:30 are selected.
        filter.setUpdateDateLowerEqual(gregorianCalendar.getTime());
        filter.setSortField(128);
        filter.setSortOrder(Filter.ASCENDING);
        return transitionDao.selectTransition(filter);
    }

    // Query no. 4 for status 5
    private TransitionDTO[] queryTransition_4() throws SelectException {
        // Same pattern for status 5, using the wait-for-notification duration as the timeout.
        TransitionDAO transitionDao = factory.getTransitionDAO();

        // Build an return object filter for status 5 with max transition duration
        TransitionFilter filter = new TransitionFilter();
        filter.setStatus(new Integer[] {new Integer(5)});
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.add(Calendar.MINUTE, -BoUtil.getInstance().getCoreMaxWaitNotifyDuration());
        filter.setUpdateDateLowerEqual(gregorianCalendar.getTime());
        filter.setSortField(128);
        filter.setSortOrder(Filter.ASCENDING);
        return transitionDao.selectTransition(filter);
    }

    // Query no. 5 for status 6
    private TransitionDTO[] queryTransition_5() throws SelectException {
        // Same pattern for status 6, using the notified duration as the timeout.
        TransitionDAO transitionDao = factory.getTransitionDAO();

        // Build an return object filter for status 6 with max transition duration
        TransitionFilter filter = new TransitionFilter();
        filter.setStatus(new Integer[] {new Integer(6)});
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.add(Calendar.MINUTE, -BoUtil.getInstance().getCoreMaxNotifiedDuration());
        filter.setUpdateDateLowerEqual(gregorianCalendar.getTime());
        filter.setSortField(128);
        filter.setSortOrder(Filter.ASCENDING);
        return transitionDao.selectTransition(filter);
    }

    // Query no. 6 for status 7
    private TransitionDTO[] queryTransition_6() throws SelectException {
        // Same pattern for status 7, using the exported duration as the timeout.
        TransitionDAO transitionDao = factory.getTransitionDAO();

        // Build an return object filter for status 7 with max transition duration
        TransitionFilter filter = new TransitionFilter();
        filter.setStatus(new Integer[] {new Integer(7)});
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.add(Calendar.MINUTE, -BoUtil.getInstance().getCoreMaxExportedDuration());
        filter.setUpdateDateLowerEqual(gregorianCalendar.getTime());
        filter.setSortField(128);
        filter.setSortOrder(Filter.ASCENDING);
        return transitionDao.selectTransition(filter);
    }

    // Query no. 7 for status 8
    private TransitionDTO[] queryTransition_7() throws SelectException {
        // Selects status 8 transitions updated at or before now, which in practice means every one
        // of them, for result evaluation in handleState_8.
        TransitionDAO transitionDao = factory.getTransitionDAO();

        // Build an return object filter for status 8
        TransitionFilter filter = new TransitionFilter();
        filter.setStatus(new Integer[] {new Integer(8)});
        filter.setUpdateDateLowerEqual(new Date());
        filter.setSortField(128);
        filter.setSortOrder(Filter.ASCENDING);
        return transitionDao.selectTransition(filter);
    }

    // Query no. 8 for status -1 and -2
    private TransitionDTO[] queryTransition_8() throws SelectException {
        // Selects delayed and failed transitions together, because handleState_N2_N1 serves both
        // statuses and decides between a retry and giving up.
        TransitionDAO transitionDao = factory.getTransitionDAO();

        // Build an return object filter for status
        TransitionFilter filter = new TransitionFilter();
        filter.setStatus(new Integer[] {new Integer(-1),
                                        new Integer(-2)});
        filter.setSortField(128);
        filter.setSortOrder(Filter.ASCENDING);
        return transitionDao.selectTransition(filter);
    }

    // Query no. 9 for status 9
    private TransitionDTO[] queryTransition_9() throws SelectException {
        // Selects every status 9 transition, for which handleState_9 sends the configuration SMS.
        TransitionDAO transitionDao = factory.getTransitionDAO();

        // Build an return object filter for status 9 (config sms creation)
        TransitionFilter filter = new TransitionFilter();
        filter.setStatus(new Integer[] {new Integer(9)});
        filter.setSortField(128);
        filter.setSortOrder(Filter.ASCENDING);
        return transitionDao.selectTransition(filter);
    }
    
    // Query no. 10 for status 10
    private TransitionDTO[] queryTransition_10() throws SelectException {
        // Selects every status 10 transition, which handleState_10 follows until all tasks of the
        // bundle are final.
        TransitionDAO transitionDao = factory.getTransitionDAO();

        // Build an return object filter for status 10 with task bundle handling status
        TransitionFilter filter = new TransitionFilter();
        filter.setStatus(new Integer[] {new Integer(10)});
        filter.setSortField(128);
        filter.setSortOrder(Filter.ASCENDING);
        return transitionDao.selectTransition(filter);
    }
    
    // Handle state method for status -1 and -2 -> 1 (retry) or -3 (no more retries)
    private void handleState_N2_N1(TransitionDTO transition) throws DaoException {
        // Check parameter
        if (transition == null) {
            return;
        }
        // The status is checked again here because the row may have changed between the select and
        // this per-row transaction.
        if (!(transition.getStatus().equals(new Short(TransitionState.STATE_DELAYED)) ||
              transition.getStatus().equals(new Short(TransitionState.STATE_FAILED)))) {
            return;
        }

        // Select transaction history for the transition
        SchedulerHistoryFilter filter = new SchedulerHistoryFilter();
        filter.setTransitionId(transition.getId());
        filter.setStatus(READY_TRANSITIONS);
        // The history is counted twice for the same transition: first the ready entries (0 and 1),
        // then the delayed entries (-1).
        long retryCount = factory.getTransitionHistoryDAO().countTransitionHistory(filter);
        filter.setStatus(DELAYED_TRANSITIONS);
        long delayedCount = factory.getTransitionHistoryDAO().countTransitionHistory(filter);
        // Delays are subtracted from the ready count. Example: a history of 0, 1, -1, 1 gives 3
        // ready and 1 delayed, so there were 2 real retries.
        retryCount -= delayedCount;

        // Now check number of retries
        if ((retryCount < BoUtil.getInstance().getCoreMaxNumberOfRetry()) &&
            (delayedCount < BoUtil.getInstance().getCoreMaxNumberOfDelays())) {
            // Starts at the current time; both branches below only move it by whole minutes.
            Calendar scheduledDateCalendar = new GregorianCalendar();

            // Retry, but with or without a delay
            if (transition.getStatus().equals(new Short(TransitionState.STATE_DELAYED))) {
                // Delayed transition: reschedule after the delay interval
                transition.setStatus(new Short(TransitionState.STATE_RETRY));
                // A delayed transition is rescheduled after the retry-delayed interval measured
                // from now, whatever its error code.
                scheduledDateCalendar.add(Calendar.MINUTE, BoUtil.getInstance().getCoreRetryDelayedInterval());
            } else {
                // Failed transition: reschedule after the retry interval
                transition.setStatus(new Short(TransitionState.STATE_RETRY));
                // For error codes -2 to -5, the clock is set back to the last update minus the
                // timeout that the matching timeout query uses. Example: updated at 10:30, a
                // 30-minute send-notify duration and a 5-minute retry interval give 10:05, which
                // is already due.
                if (transition.getErrorCode().equals(new Short((short) -2))) {
                    scheduledDateCalendar.setTime(transition.getUpdateDate());
                    scheduledDateCalendar.add(Calendar.MINUTE, -BoUtil.getInstance().getCoreMaxSendNotifyDuration());
                } else
                if (transition.getErrorCode().equals(new Short((short) -3))) {
                    scheduledDateCalendar.setTime(transition.getUpdateDate());
                    scheduledDateCalendar.add(Calendar.MINUTE, -BoUtil.getInstance().getCoreMaxWaitNotifyDuration());
                } else
                if (transition.getErrorCode().equals(new Short((short) -4))) {
                    scheduledDateCalendar.setTime(transition.getUpdateDate());
                    scheduledDateCalendar.add(Calendar.MINUTE, -BoUtil.getInstance().getCoreMaxNotifiedDuration());
                } else
                if (transition.getErrorCode().equals(new Short((short) -5))) {
                    scheduledDateCalendar.setTime(transition.getUpdateDate());
                    scheduledDateCalendar.add(Calendar.MINUTE, -BoUtil.getInstance().getCoreMaxExportedDuration());
                }
                // The retry interval is added in every failed case; with any other error code, the
                // base time is now, so the retry comes exactly one interval later.
                scheduledDateCalendar.add(Calendar.MINUTE, BoUtil.getInstance().getCoreRetryInterval());
            }
            // queryTransition_0 picks the transition up again only once this date has passed, and
            // the error code is cleared for the new attempt.
            transition.setScheduledDate(scheduledDateCalendar.getTime());
            transition.setErrorCode(new Short(ErrorCodes.NO_ERROR));
        } else {
            // Do not try again
            transition.setErrorCode(new Short(ErrorCodes.ERROR_MAX_RETRY));
            // Once either budget is used up, the transition ends in the completely failed status
            // with the max-retry error, and no query or handler here processes it again.
            transition.setStatus(new Short(TransitionState.STATE_COMPLETELY_FAILED));
        }

        // Finally save transition
        factory.getTransitionDAO().updateTransition(transition, "[system]");
    }

    // Handle state method for status 0 and 1 -> 2 or 10
    private void handleState_0_1(TransitionDTO transition) throws DaoException {
        // Check parameter
        if (transition == null) {
            return;
        }
        // New and retry transitions are split by object type: task bundles go to status 10, where
        // handleState_10 follows their tasks, and every other type goes to status 2 for export.
        if (!(transition.getStatus().equals(new Short(TransitionState.STATE_NEW)) ||
              transition.getStatus().equals(new Short(TransitionState.STATE_RETRY)))) {
            return;
        }

        // Get RcsMo
        RcsMoDTO rcsMoDto = factory.getRcsMoDAO().findRcsMo(transition.getRcsobjectId());

        // check if RcsMo is of type TaskBundle
        if (rcsMoDto.getObjectType().equals("TaskBundle")) {
        	// Task bundles are handled in status 10
        	transition.setStatus(new Short(TransitionState.STATE_TASKBUNDLE_INPROGRESS));
        } else {
        	// Make ready for export
        	transition.setStatus(new Short(TransitionState.STATE_STARTED));
        }
        
        // Finally save transition
        factory.getTransitionDAO().updateTransition(transition, "[system]");
    }

    // Handle state method for status 2 -> 3, -1 or -2
    private void handleState_2(TransitionDTO transition) throws DaoException {
        // Check parameter
        if (transition == null) {
            return;
        }
        // Moves a started transition to in-progress when its export data was created, or to
        // delayed or failed when it was not.
        if (!transition.getStatus().equals(new Short(TransitionState.STATE_STARTED))) {
            return;
        }

        // Check if transition is delayed by queue
        TransitionFilter filter = new TransitionFilter();
        // The count includes this transition itself, since status 2 is in ACTIVE_TRANSITIONS, so
        // more than 1 means that another transition is active on the same device.
        filter.setDeviceId(transition.getDeviceDTO().getId());
        filter.setStatus(ACTIVE_TRANSITIONS);
        long numberOfTransitions = factory.getTransitionDAO().countTransition(filter);

        // Was there an error?
        if (numberOfTransitions > 1) {
            // This operation may only be exported if no other transition is
            // waiting for execution, otherwise delay
            transition.setStatus(new Short(TransitionState.STATE_DELAYED));
            // A busy device leads to the delayed status, which handleState_N2_N1 later reschedules
            // without using up the retry budget.
            transition.setErrorCode(new Short(ErrorCodes.ERROR_DEVICEBUSY));
        } else if (processTransition(transition)) {
            // processTransition runs the processor for the object type to create export data; its
            // boolean result decides between in-progress and failed.
            transition.setStatus(new Short(TransitionState.STATE_INPROGRESS));
        } else {
            transition.setStatus(new Short(TransitionState.STATE_FAILED));
            // The generic processing error is written only when the processor or lookup left no
            // error code, so a more specific code set during processing is kept.
            if (transition.getErrorCode().equals(new Short((short) 0))) {
                transition.setErrorCode(new Short(ErrorCodes.ERROR_PROCESS_TRANSITION));
            }
        }

        // Finally save transition
        factory.getTransitionDAO().updateTransition(transition, "[system]");
    }

    // Handle state method for status 3 -> sending the notification
    private void handleState_3(TransitionDTO transition) throws DaoException {
        // Check parameter
        if (transition == null) {
            return;
        }
        if (!transition.getStatus().equals(new Short(TransitionState.STATE_INPROGRESS))) {
            return;
        }

        // Devices with RcsMcc = "MANUAL_HREF" get no notification
        DeviceInfo2 deviceInfo = new DeviceInfo2(transition.getDeviceDTO());
        // Devices whose RcsMcc is MANUAL_HREF skip the notification file completely and go
        // straight to the notified status.
        if (deviceInfo.getRcsMcc().equals("MANUAL_HREF")) {
            transition.setStatus(new Short(TransitionState.STATE_NOTIFIED));
        } else {
            // File name
            File file = null;
            // Input stream
            InputStream inputStream = null;
            // Properties
            Properties properties = new Properties();
            
            // The export of the transition created the notification properties file of the device
            String fileMessageName = transition.getDeviceDTO().getId().intValue() + FILE_MESSAGE_SUFFIX;
            // The file is named after the device id and is read through the file DAO; a missing
            // file and a read error are handled separately in the outer catches.
            try {
                file = new File(fileMessageName);
                // The stream is closed and set to null right after loading, so the finally block
                // only closes it again when loading failed part-way.
                inputStream = fileDataDao.getInputStream(transition.getDeviceDTO(), file);
                properties.load(inputStream);
                inputStream.close();
                inputStream = null;
                // NOTIFICATION_TYPE selects one branch below; a value that matches none of them
                // leaves the status unchanged, so the next status-3 query picks the transition up
                // again.
                String notificationType = properties.getProperty("NOTIFICATION_TYPE");
                // Test if the NotificationType has been set
                if (notificationType == null) {
                    // NotificationType was not set, therefore notification shall not send
                	logger.warn("notification type for transition=\"" + transition +
                            "\" not set, no notification will be sent");
                    // A file without a notification type is treated like NONE, except that no
                    // object-type check follows.
                    transition.setStatus(new Short(TransitionState.STATE_NOTIFIED));
                } else 
                if (notificationType != null &&
                          notificationType.equals("NONE")) {
                    // NotificationType is set to NONE, therefore notification shall not be send
                    transition.setStatus(new Short(TransitionState.STATE_NOTIFIED));
                    // Get RCSMO
                    RcsMoDTO rcsMoDto = factory.getRcsMoDAO().findRcsMo(transition.getRcsobjectId());
                    // Check for object type BESOperation and set status to 8 for immediate evaluation
                    if (rcsMoDto.getObjectType().equals("BESOperation")) {
                    	logger.info("transition is a BES operation, starting result evaluation immediately," +
                    			" transition=\"" + transition + "\"");
                    	// BESOperation transitions skip the wait for a device and go straight to
                    	// result evaluation in status 8.
                    	transition.setStatus(TransitionState.STATE_RESULT_RECEIVED);
                    }
                    // Server commands are evaluated immediately as well
                    if (rcsMoDto.getObjectType().equals("ServerCommand")) {
                    	logger.info("transition is a server command operation, starting result evaluation immediately," +
                    			" transition=\"" + transition + "\"");
                    	// ServerCommand transitions skip the wait in the same way.
                    	transition.setStatus(TransitionState.STATE_RESULT_RECEIVED);
                    }
                } else 
                if (notificationType != null &&
                          notificationType.equals("APNS")) {
                    // Apple Push Notifications.
                    try {
                        // Sends an MDM push using the token and magic value from the file; only a
                        // successful send reaches the send-notify status on the next line.
                        APNSConnectionManager apnsConnectionManager = APNSConnectionManager.getInstance();
                        String pushToken = properties.getProperty("APNS_PUSH_TOKEN");
                        String magicValue = properties.getProperty("APNS_MAGIC_VALUE");
                        apnsConnectionManager.sendMDMPushNotification(transition.getDeviceDTO(),
                            pushToken, magicValue, true);
                        // Upon successful sending the Apple Push Notification, the status is 4.
                        transition.setStatus(new Short(TransitionState.STATE_SEND_NOTIFY));
                    } catch(ApplePushNotificationCertificateExpiredException anpsce) {
                        // An expired certificate ends the transition in the completely failed
                        // status, while the other service error below leaves it failed and open to
                        // a retry.
                        logger.error(anpsce.getMessage());
                        // No retry is made, since the certificate has expired.
                        transition.setStatus(TransitionState.STATE_COMPLETELY_FAILED);
                        transition.setErrorCode(new Short(ErrorCodes.ERROR_IOS_APNS_NOTIFICATION_FAILED));
                    } catch (ApplePushNotificationServiceException apnse) {
                        logger.error("Could not send Apple Push Notification for device \"" +
                            transition.getDeviceDTO() + "\"", apnse);
                        transition.setStatus(TransitionState.STATE_FAILED);
                        transition.setErrorCode(new Short(ErrorCodes.ERROR_IOS_APNS_NOTIFICATION_FAILED));
                    }
                } else 
                if (notificationType != null &&
                          notificationType.equals("C2DM")) {
                    // Google Cloud Messaging
                    final DeviceDTO deviceDto = transition.getDeviceDTO();
                    final String message = properties.getProperty("MESSAGE");
                    final String messageId = transition.getId().toString();

                    // Tracks whether either of the two channels below delivered the message; the
                    // transition id is used as the message id.
                    boolean successfullySent = false;

                    // first try google cloud messaging
                    try {
                        // GCM is tried first; if it fails, the failed status and error are set now
                        // and are overwritten later if the C2DM fallback succeeds.
                        GCMConnectionManager gcmConnectionManager = new GCMConnectionManager();
                        gcmConnectionManager.sendGCMessage(deviceDto, message, messageId);

                        successfullySent = true;
                    } catch (GoogleCMSendException e) {
                        logger.warn(
                                String.format("could not send Google GCM message for device \"%s\", reason: %s",
                                        deviceDto,
                                        e.getMessage()));
                        // Failed state, so a retry is possible
                        transition.setStatus(TransitionState.STATE_FAILED);
                        transition.setErrorCode(ErrorCodes.ERROR_C2DM_NOTIFICATION_FAILED);
                    }

                    // The fallback runs only after a GCM failure and only when the customer has a
                    // non-empty C2DM account name; otherwise the failed status from the GCM
                    // attempt stays.
                    if(!successfullySent) {                        
                        // try google cloud 2 device messaging
                        String c2dmAccountName;
                        // read property
                        final CustomerUtils customerUtils = new CustomerUtils(factory);
                        c2dmAccountName = customerUtils.getPropertyInTransaction(
                                transition.getCustomerId(), "google.c2dm.accountName");

                        // Each C2DM error type below sets the failed status, and a missing
                        // registration id gets its own error code.
                        if (c2dmAccountName != null && !c2dmAccountName.isEmpty()) {
                            try {
                                C2DMConnectionManager c2dmConnectionManager =
                                        C2DMConnectionManager.getInstance(transition.getCustomerId());
                                c2dmConnectionManager.sendC2DMessage(deviceDto, message, messageId, false);

                                successfullySent = true;
                            } catch (IllegalArgumentException e) {
                                // IllegalArgumentException indicates missing registrationId for deviceDto
                                logger.error(String.format(
                                        "could not send Google C2DMessage for device \"%s\" because the registrationId is empty",
                                        deviceDto), e);
                                transition.setStatus(TransitionState.STATE_FAILED);
                                transition.setErrorCode(ErrorCodes.ERROR_C2DM_MISSING_REGISTRATION_ID);
                            } catch (GoogleC2DMSendException e) {
                                logger.error(String.format(
                                        "could not send Google C2DMessage for device \"%s\", reason: %s",
                                        deviceDto,
                                        e.getMessage()));
                                transition.setStatus(TransitionState.STATE_FAILED);
                                transition.setErrorCode(ErrorCodes.ERROR_C2DM_NOTIFICATION_FAILED);
                            } catch (GoogleC2DMException e) {
                                // GoogleC2DMException indicates other errors opening the
                                // connection
                                logger.error(String.format("could not send Google C2DMessage for device \"%s\"", deviceDto), e);
                                transition.setStatus(TransitionState.STATE_FAILED);
                                transition.setErrorCode(ErrorCodes.ERROR_C2DM_NOTIFICATION_FAILED);
                            }
                        }
                    }

                    // Unlike the APNS, e-mail and SMS branches, success here goes directly to the
                    // notified status with no error, and the properties file is deleted
                    // afterwards.
                    if(successfullySent) {
                        transition.setStatus(TransitionState.STATE_NOTIFIED);
                        transition.setErrorCode(ErrorCodes.NO_ERROR);

                        // After having sent the message, the file is not used anymore
                        // and may be deleted.
                        try {
                            // A failed delete is only logged, because the notification has already
                            // gone out.
                            fileDataDao.deleteFile(transition.getDeviceDTO(), new File(fileMessageName));
                        } catch (IOException e) {
                            logger.warn("could not delete file \"" +
                                    fileMessageName +
                                    "\" of device \"" +
                                    transition.getDeviceDTO().toString() +
                                    "\"");
                        }
                    }
                } else
                if (notificationType != null &&
                        notificationType.equals("EMAIL")) {
                    // Send Message email
                    TextMailer textMailer = new TextMailer();

                    String origin = properties.getProperty("originator");
                    String recipients = properties.getProperty("recipients");
                    String subject = properties.getProperty("subject");
                    String content = properties.getProperty("content");

                    // All four mail properties are required; if any is missing, the transition
                    // fails with the SMS send error code, as it does when sending the mail fails.
                    if ((origin == null) || (recipients == null) || (subject == null) || (content == null)) {
                        logger.error("mandatory properties missing in email properties for transition=\"" +
                                transition + "\" to device=\"" + transition.getDeviceDTO() + "\"");
                        transition.setStatus(TransitionState.STATE_FAILED);
                        transition.setErrorCode(new Short(ErrorCodes.ERROR_SMS_SEND_FAILED));
                    } else {
                        try {
                            textMailer.sendMail(origin, recipients, subject, content);
                            // After the mail is sent, the transition waits in the send-notify
                            // status, and the file is deleted.
                            transition.setStatus(new Short(TransitionState.STATE_SEND_NOTIFY));
                            try {
                                fileDataDao.deleteFile(transition.getDeviceDTO(), new File(fileMessageName));
                            } catch (IOException e) {
                                logger.warn("Could not delete file \"" + fileMessageName + "\" of device \"" +
                                    transition.getDeviceDTO().toString() + "\"");
                            }
                        } catch (MailerException me) {
                            transition.setStatus(TransitionState.STATE_FAILED);
                            transition.setErrorCode(new Short(ErrorCodes.ERROR_SMS_SEND_FAILED));
                        }
                    }
                 // send SMS
                 } else
                 if ((notificationType != null) && (notificationType.equals("SMS"))) {
                 	try {
                     	SMSSender sender = BoUtil.getInstance().getCoreSmsSender();
                     	// The sender takes all its parameters from the loaded properties, and the
                     	// transition id is used as the SMS id for matching later reports.
                     	sender.setAllParameter(properties);
						sender.setSmsId(String.valueOf(transition.getId().intValue()));

                         // check if destination number is set correctly
                         if(sender.getRecipient()==null ||
                            sender.getRecipient().length()==0 ||
                            sender.getRecipient().equals(Integer.toString(0))){
                             // An empty, null or "0" recipient fails the transition with the
                             // phone-number error before anything is sent.
                             transition.setStatus(TransitionState.STATE_FAILED);
                             transition.setErrorCode(new Short(ErrorCodes.ERROR_DEVICE_PHONENUMBER_NOT_FOUND));
                         }else{
                     	// A false result from sendSms and an SMSSenderException both lead to the
                     	// failed status with the SMS send error.
                     	if (sender.sendSms()) {
                     		transition.setStatus(new Short(TransitionState.STATE_SEND_NOTIFY));
                     		try {
                     			fileDataDao.deleteFile(transition.getDeviceDTO(), new File(fileMessageName));
                     		} catch (IOException e) {
                     			logger.warn("Could not delete file \"" + fileMessageName + "\" of device \"" +
                     					transition.getDeviceDTO().toString() + "\"");
                     		}

		                	try {
				            	// When SMS delivery reports are not received, two kinds of
				            	// transitions would never get a reply, so they are marked
				            	// successful right here.
				            	if (!BoUtil.getInstance().getCoreReceivingSmsNotifications()) {
			                		//generate filter for server command
			                		ServerCommandFilter filter = new ServerCommandFilter();
			                		filter.setForeignId(transition.getRcsobjectId());
			                		filter.setType(new Integer(0));

									try {
										// Exactly one server command of type 0 named SendTextSMS
										// for this object makes the transition successful with the
										// execution date set to now; a select error is ignored and
										// the status stays send-notify.
										ServerCommandDTO[] commandDto =	factory.getServerCommandDAO().selectServerCommand(filter);
										// a single text sms server command needs no notification
										if(commandDto!=null &&
				    					   commandDto.length>0 &&
				    					   commandDto.length==1 &&
				    					   commandDto[0].getName().equals("SendTextSMS")){
				    						factory.getTransitionDAO().updateTransition(transition, "[system]");
				    						logger.debug("setting transition "+transition.getId()+" to state successful because it is a text sms transition and we don't receive sms notifications");
				    						transition.setExecutionDate(new java.util.Date());
                                            transition.setStatus(new Short(TransitionState.STATE_RESULT_SUCCESSFUL));
				    					}
									} catch (SelectException ignore) {}

									// is iOS device?
				    				DeviceInfo2 deviceInfo2 = new DeviceInfo2(transition.getDeviceDTO());
				    				// On iOS devices, a File object transition is also marked
				    				// successful right away; any error during this lookup is
				    				// ignored.
				    				if(deviceInfo2.isIOSDevice()) {
				    			    	try {
				    			    		RcsMoDTO rcsmo = this.factory.getRcsMoDAO().findRcsMo(transition.getRcsobjectId());
				    			    		// an iPhone installation link file transition needs no notification
				    			    		if(rcsmo!=null && rcsmo.getObjectType().equals("File")) {
				    			    			logger.debug("setting transition "+transition.getId()+" to state successful because it is a iPhone installation link transition and we don't receive sms notifications");
				    			    			transition.setExecutionDate(new java.util.Date());
                                                transition.setStatus(new Short(TransitionState.STATE_RESULT_SUCCESSFUL));
				    			    		}
				    			    	} catch(Exception ignore) {}
				    				}
				                }
			                } catch (IllegalArgumentException e) {
			                	// An IllegalArgumentException from these checks fails the
			                	// transition with the unknown-object error, even though the SMS
			                	// has already been sent.
			                	transition.setStatus(TransitionState.STATE_FAILED);
								transition.setErrorCode(new Short(ErrorCodes.ERROR_UNKNOWN_OBJECT));
			                }
                     	} else {
                     		// flag transition -> error/exception
                     		transition.setStatus(TransitionState.STATE_FAILED);
                     		transition.setErrorCode(new Short(ErrorCodes.ERROR_SMS_SEND_FAILED));
                     	}
                         }
                 	} catch (ReflectionException re) {
                 		transition.setStatus(TransitionState.STATE_FAILED);
                 		transition.setErrorCode(new Short(ErrorCodes.ERROR_SMS_SEND_FAILED));
                 		logger.error("Could not get SMSSender instance", re);
                 	} catch (SMSSenderException e) {
                 		// flag transition -> error/exception
                 		transition.setStatus(TransitionState.STATE_FAILED);
                 		transition.setErrorCode(new Short(ErrorCodes.ERROR_SMS_SEND_FAILED));
                     	logger.error("Could not send SMS for transition \"" +
                     			transition.toString() + "\"", e);
                     }
                }
            }  catch (FileNotFoundException fnfe) {
                // Errors reading the notification file fail the transition, so handleState_N2_N1
                // can retry it; a missing file and a load failure each get their own error code.
                transition.setStatus(TransitionState.STATE_FAILED);
                transition.setErrorCode(new Short(ErrorCodes.ERROR_SMS_PROPERTY_FILE_NOT_FOUND));
                logger.error("Could not find notification properties file \"" +
                        fileMessageName + "\" for transition \"" + transition.toString() + "\"");
            } catch (IOException ioe) {
                transition.setStatus(TransitionState.STATE_FAILED);
                transition.setErrorCode(new Short(ErrorCodes.ERROR_SMS_PROPERTY_LOAD_FAILED));
                logger.error("Could not load sms properties for transition \"" +
                    transition.toString() + "\"", ioe);
            } finally {
                // Closes the stream only if it is still open after an error; a close failure is
                // logged and does not change the status.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    logger.error("Could not close input stream " + fileMessageName + ", device=\"" +
                        transition.getDeviceDTO() + "\"", e);
                }
            }
        }

        // Finally save transition
        factory.getTransitionDAO().updateTransition(transition, "[system]");
    }

    // Handle state methods for state 4 -> -2, 5 -> -2, 6 -> -2, 7 -> -2
    private void handleState_4_5_6_7(TransitionDTO transition) throws DaoException {
        // Check parameter
        if (transition == null) {
            // Reached only through the timeout queries 3 to 6, which select rows whose last update
            // is older than the limit for their status, so every transition that gets here has
            // timed out.
            return;
        }
        if (!(transition.getStatus().equals(new Short(TransitionState.STATE_SEND_NOTIFY)) ||
              transition.getStatus().equals(new Short(TransitionState.STATE_WAIT_FOR_NOTIFICATION)) ||
              transition.getStatus().equals(new Short(TransitionState.STATE_NOTIFIED)) ||
              transition.getStatus().equals(new Short(TransitionState.STATE_EXPORTED)))) {
            return;
        }

        // Time expired, set error
        switch(transition.getStatus().intValue()) {
            // The error code records which wait timed out; handleState_N2_N1 later reads it to
            // choose the base time for the retry date.
            case TransitionState.STATE_SEND_NOTIFY:
                transition.setErrorCode(new Short(ErrorCodes.ERROR_SEND_NOTIFY_TIMEOUT));
                break;
            case TransitionState.STATE_WAIT_FOR_NOTIFICATION:
                transition.setErrorCode(new Short(ErrorCodes.ERROR_WAIT_FOR_NOTIFICATION_TIMEOUT));
                break;
            case TransitionState.STATE_NOTIFIED:
                transition.setErrorCode(new Short(ErrorCodes.ERROR_NOTIFIED_TIMEOUT));
                break;
            case TransitionState.STATE_EXPORTED:
                transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORTED_TIMEOUT));
                break;
        }
        // Every timeout ends in the failed status, never in completely failed, so the retry budget
        // still decides whether the transition runs again.
        transition.setStatus(new Short(TransitionState.STATE_FAILED));

        // Finally save transition
        factory.getTransitionDAO().updateTransition(transition, "[system]");
    }

    // Handle state method for state 8 -> setting final state
    private void handleState_8(TransitionDTO transition) throws DaoException {
        // Check parameter
        if (transition == null) {
            return;
        }
        // The new status is whatever the object processor returns from evaluating the result; if
        // evaluation fails, processTransitionResult returns -2 with an error code set.
        if (!transition.getStatus().equals(new Short(TransitionState.STATE_RESULT_RECEIVED))) {
            return;
        }

        // Evaluate result
        transition.setStatus(new Short(processTransitionResult(transition)));

        // Finally save transition
        factory.getTransitionDAO().updateTransition(transition, "[system]");
    }

    // Handle state method for state 9 -> 8
    private void handleState_9(TransitionDTO transition) throws DaoException {
        // Check parameter
        if (transition == null) {
            return;
        }
        if (!transition.getStatus().equals(
                new Short(TransitionState.STATE_MDMAGENT_WAITS_FOR_CONFIG))) {
            return;
        }

        // Device info supplies the phone number, and the customer record is passed on to the SMS
        // tool for sending.
        DeviceInfo2 deviceInfo = new DeviceInfo2(transition.getDeviceDTO());
		CustomerDTO customer = factory.getCustomerDAO().findCustomer(transition.getCustomerId());

		ConfigSmsCreator configSmsCreator = new ConfigSmsCreator();
		// The configuration message can come back as several segments, which are sent in order.
		String[] configSms = configSmsCreator.createConfigSms(transition);
		
		// sending sms segments
		boolean sendingSuccessful = true;
		// Stops at the first segment that is rejected or throws, so the failed transition is
		// retried as a whole, which may resend earlier segments.
		for(String sms : configSms) {
			try {
				if(!SmsTools.sendTextSms(deviceInfo.getPhoneNumber(),sms,customer)) {
					// if one segment wasn't send successfully, a retry is executed.
					sendingSuccessful = false;
					break;
				}
			} catch(SMSSenderException e) {
				logger.warn("could not send mdm agent config sms",e);
				sendingSuccessful = false;
				break;
			}
		}

		// When every segment is sent, the transition goes straight to result evaluation in status
		// 8.
		if(sendingSuccessful) {
        	transition.setStatus(TransitionState.STATE_RESULT_RECEIVED);
        } else {
        	transition.setErrorCode(new Short(ErrorCodes.ERROR_SMS_SEND_FAILED));
            transition.setStatus(new Short(TransitionState.STATE_FAILED));
        }

        // Finally save transition
        factory.getTransitionDAO().updateTransition(transition, "[system]");
    }
    
    // Handle state method for state 10 -> 8
    private void handleState_10(TransitionDTO transition) throws DaoException {
        // Check parameter
        if (transition == null) {
            return;
        }
        // Status 10 is compared as a literal here, while the other handlers use the
        // TransitionState constants.
        if (!transition.getStatus().equals(
        		new Short((short) 10))) {
            return;
        }

        // build filter for task bundle tasks
        TaskBundleTaskFilter filter = new TaskBundleTaskFilter();
        // Loads every task of the bundle object, ordered descending by sort field 1; the first
        // task in this order is the one whose wizard type decides the compliance check below.
        filter.setForeignId(transition.getRcsobjectId());
        filter.setSortField(1);
        filter.setSortOrder(Filter.DESCENDING);
        
        TaskBundleTaskDTO[] taskDtos;
        try {
			// A failed task select ends the bundle in the completely failed status and saves it at
			// once, because the method returns early.
			taskDtos = factory.getTaskBundleTaskDAO().selectTaskBundleTask(filter);
		} catch (SelectException e) {
			logger.error("Could not find tasks for task bundle RcsMo=\"" +
					transition.getRcsobjectId() + "\"", e);
			transition.setErrorCode(ErrorCodes.ERROR_INTERNAL_ERROR);
			transition.setStatus(new Short(TransitionState.STATE_COMPLETELY_FAILED));
	        // Finally save transition
	        factory.getTransitionDAO().updateTransition(transition, "[system]");
			return;
		}
		
		// check if all tasks have a transitionId
		boolean allTasksCreated = true;
        // A task without a transition id has not been started yet, so the bundle cannot finish in
        // this run.
        for(TaskBundleTaskDTO task : taskDtos) {
        	if(task.getTransitionId() == null) {
        		allTasksCreated = false;
        		break;
        	}
        }
        
        logger.debug("bundle consists of " + taskDtos.length +
        		" tasks, allTasksCreated is " + allTasksCreated);

        // if all tasks exist
        if(allTasksCreated) {
        	
        	boolean allTasksFinal = true;
            // Each task transition is loaded and checked with isFinalState; the loop stops at the
            // first task that is still running.
            for(TaskBundleTaskDTO task : taskDtos) {
            	try {
					TransitionDTO taskTransition =
						factory.getTransitionDAO().findTransition(task.getTransitionId());
					
					// isFinalState reports a status as not final when it is in the ready, delayed
					// or active sets, or is 8 or 102, and in some cases for 100, as checked there.
					if(!Scheduler.isFinalState(taskTransition,factory)) {
						allTasksFinal = false;
						break;
					}
				} catch (DtoNotFoundException e) {
					logger.info("Could not find transition with id=" + "\"" +
							task.getTransitionId() + "\" for task of task bundle, task=\"" + task + "\", bundle=\"" +
							transition.getRcsobjectId() + "\"", e);
					transition.setErrorCode(ErrorCodes.ERROR_INTERNAL_ERROR);
					transition.setStatus(new Short(TransitionState.STATE_COMPLETELY_FAILED));
			        // Finally save transition
			        factory.getTransitionDAO().updateTransition(transition, "[system]");
					return;
				}
            }
            
            // if all tasks are in a final state
            if(allTasksFinal) {

	        	// set the bundle transition to evaluate results
	        	logger.info("task bundle handling completed for transition \"" +
	        			transition + "\"");
	        	// When every task is final, the bundle moves to status 8 and is saved before the
	        	// compliance step, so a compliance error cannot undo the status change.
	        	transition.setStatus(new Short(TransitionState.STATE_RESULT_RECEIVED));
	            factory.getTransitionDAO().updateTransition(transition, "[system]");

	            // perform a compliance check for devices with enrollment task bundles after receiving a final result
	            if(taskDtos.length > 0 &&
	               (taskDtos[0].getWizardType().equals("MDMAgentInstall") ||
	            	taskDtos[0].getWizardType().equals("IOSMDMBootstrap"))) {
	            	// The enrollment case is decided only by the first task's wizard type; an
	            	// empty bundle has no first task and skips this step.
	            	logger.info("completed enrollment task bundle transition \"" +
		        			transition + "\" for device \"" + transition.getDeviceDTO() + "\"");
	            	// The SkipComplianceCheck property is removed first so that the check below
	            	// and later checks are no longer suppressed for this device.
	            	DeviceUtils utils = new DeviceUtils(factory);
	            	// allow compliance checking after this
	            	utils.removeProperty(transition.getDeviceDTO(), "SkipComplianceCheck");
	            		
	            	// A failed compliance check is only logged; the bundle has already reached
	            	// status 8.
	            	ComplianceChecker check = new ComplianceChecker();
					try {
						check.checkSingleDevice(transition.getDeviceDTO(),true);
					} catch (ComplianceCheckException e) {
						logger.warn("could not check compliance after " +
								"completion of enrollment task bundle for device " +
								"\"" + transition.getDeviceDTO() + "\"",e);
					}
	            }
	            
            }

        } else {
        	// process current transition
        	processTransition(transition);
        	// save only if the processing changed the status or set an error code
        	if(!transition.getStatus().equals(new Short(TransitionState.STATE_TASKBUNDLE_INPROGRESS)) ||
        	   (transition.getErrorCode()!=null && transition.getErrorCode().shortValue()!=0)) {
                // Saved only when the processor moved the transition out of status 10 or set a
                // non-zero error code, so an unchanged bundle causes no write.
                factory.getTransitionDAO().updateTransition(transition, "[system]");
            }
        }
    }

    /**
     * Looks up the RcsMo and asks the processor for its object type to evaluate the result,
     * returning the status it produces; returns -2 for a null transition, an unknown object type
     * or a lookup error, with an error code set in the last two cases.
     */
    private short processTransitionResult(TransitionDTO transition) {
        // Check parameter
        if (transition == null) {
            return -2;
        }

        try {
            RcsMoDTO rcsMoDto = factory.getRcsMoDAO().findRcsMo(transition.getRcsobjectId());
            // The processor is chosen by the object type string, the same key that the constructor
            // registered from getObjectType().
            ObjectProcessor processor = processorMap.get(rcsMoDto.getObjectType());
            if (processor != null) {
                return processor.createResult(transition, rcsMoDto);
            } else {
                // No object processor for this object type,
                // this operation is not supported by this application
                transition.setErrorCode(new Short(ErrorCodes.ERROR_PROCESS_UNKNOWN_OBJECTTYPE));
            }
        } catch (DaoException de) {
            transition.setErrorCode(new Short(ErrorCodes.ERROR_UNKNOWN_OBJECT));
        } catch (IllegalArgumentException iae) {
            transition.setErrorCode(new Short(ErrorCodes.ERROR_UNKNOWN_OBJECT));
        }
        return -2;
    }

    /**
     * Same lookup as processTransitionResult, but asks the processor to create export data and
     * returns its boolean; every error path returns false with an error code that handleState_2
     * keeps.
     */
    private boolean processTransition(TransitionDTO transition) {
        // Check parameter
        if (transition == null) {
            return false;
        }

        try {
            RcsMoDTO rcsMoDto = factory.getRcsMoDAO().findRcsMo(transition.getRcsobjectId());
            ObjectProcessor processor = processorMap.get(rcsMoDto.getObjectType());
            if (processor != null) {
                logger.debug("use objectprocessor '" + processor.getObjectType() + "'");
                return processor.createExportData(transition, rcsMoDto);
            } else {
                // No object processor for this object type,
                // this operation is not supported by this application
                transition.setErrorCode(new Short(ErrorCodes.ERROR_PROCESS_UNKNOWN_OBJECTTYPE));
            }
        } catch (DaoException de) {
            logger.warn("could not process transition", de);
            transition.setErrorCode(new Short(ErrorCodes.ERROR_UNKNOWN_OBJECT));
        } catch (IllegalArgumentException iae) {
            logger.warn("could not process transition", iae);
            transition.setErrorCode(new Short(ErrorCodes.ERROR_UNKNOWN_OBJECT));
        }
        return false;
    }

    /**
     * Calls the query method registered for this number through reflection; an unknown number or
     * any failure, including a DAO exception thrown inside the query, yields an empty array, so
     * process() then handles nothing.
     */
    private TransitionDTO[] query(Integer queryNumber) {
        // Find query method
        Method m = queryMap.get(queryNumber);
        if (m != null) {
            try {
                // ite.getTargetException() is logged below so that the log shows the exception the
                // query itself threw rather than the reflection wrapper.
                return (TransitionDTO[])m.invoke(this, null);
            } catch (InvocationTargetException ite) {
                logger.error("Could not call query no.: \"" + queryNumber + "\"", ite.getTargetException());
            } catch (Exception e) {
                logger.error("Could not call query no.: \"" + queryNumber + "\"", e);
            }
        }
        return new TransitionDTO[0];
    }

    /**
     * Dispatches one transition to the handler for its current status; returns true when no
     * handler exists, so that row's transaction is simply committed unchanged.
     */
    private boolean handleTransition(TransitionDTO transition) {
        boolean result = true;

        // Get corresponding handle state method
        Method m = stateMap.get(transition.getStatus());
        // The map lookup uses the status Short directly, so a status with no handler method, such
        // as -3, is skipped.
        if (m != null) {
            try {
                if (logger.isDebugEnabled()) {
                    logger.info("Transition before modification: \"" + transition.toString() + "\"");
                }
                // Handlers change the DTO in place and save it themselves; the log line below then
                // reads the new status, error code and scheduled date.
                m.invoke(this, new Object[] {transition});
                logger.info("Setting transition=\"" + transition.getId() + "\" to status=\"" +
                    transition.getStatus() + "\", error code=\"" + transition.getErrorCode() +
                    "\", deviceId=\"" + transition.getDeviceDTO() + "\", scheduled date=\"" +
                    transition.getScheduledDate().toString() + "\"");
                if (logger.isDebugEnabled()) {
                    logger.info("Transition after modification: \"" + transition.toString() + "\"");
                }
            } catch (InvocationTargetException ite) {
                logger.error("Could not handle transition: \"" + transition + "\"", ite.getTargetException());
                // Any exception from the handler makes this return false, so process() rolls back
                // that transition's changes while other transitions are not affected.
                result = false;
            } catch (Exception e) {
                logger.error("Could not handle transition: \"" + transition + "\"", e);
                result = false;
            }
        }

        return result;
    }

    /**
     * process
     *
     * @param queryNumber java.lang.Integer
     */
    public void process(Integer queryNumber) {
        // Entry point for the timer: one call handles one query number and every transition it
        // returns.
        logger.debug("Performing query no.=\"" + queryNumber + "\"");

        // Open an outer transaction handling the select of all transitions
        factory.beginTransaction();

        // Query
        TransitionDTO transition[] = query(queryNumber);

        // Commit the transaction because no changes is made to the database
        factory.commitTransaction();

        // Handle transitions
        for (int i = 0; i < transition.length; i++) {
            // Each transition gets its own transaction, opened here and closed by the commit or
            // rollback below, depending on handleTransition's result.
            factory.beginTransaction();

            // Each transition is handled in its own transaction
            if (handleTransition(transition[i])) {
                factory.commitTransaction();
            } else {
                factory.rollbackTransaction();
            }
        }
    }

    /**
     * findTransition
     *
     * @param transitionId java.lang.Integer
     * @return com.tornebex.smartman.data.dao.TransitionDTO
     */
    public TransitionDTO findTransition(Integer transitionId) throws DtoNotFoundException {
        // Find method / object
        TransitionDAO dao = factory.getTransitionDAO();

        // Try to cleanup inconsitances
            TransitionDTO newState = null;
            try {
            // Check transition state, an exception may occur
            // Build transition state
            TransitionStateBO transitionStateBo = new TransitionStateBO();
            // The state object works through the same DAO factory, so its reads run inside the
            // transaction opened below.
            transitionStateBo.setDaoFactory(factory);

            // Start outer transaction
            factory.beginTransaction();

            // Retreive last transition state
           newState = transitionStateBo.checkDtoState(transitionId);

            // Commit the transaction
            factory.commitTransaction();
        } catch (DtoNotFoundException dtoNotFound) {
            // Commit transaction before rethrowing
            factory.commitTransaction();
            // The transaction is committed before the not-found exception is passed on, so no
            // transaction is left open for the caller.
            throw dtoNotFound;
        }

            // Return state
            return newState;
    }

    /**
     * cleanupTransitions
     */
    public void cleanupTransitions() {
        // Find method / object
        TransitionDAO dao = factory.getTransitionDAO();

        try {
            // Build transition state
            TransitionStateBO transitionStateBo = new TransitionStateBO();
            transitionStateBo.setDaoFactory(factory);

            // Start outer transaction
            factory.beginTransaction();
        } catch (Exception e) {
            factory.commitTransaction();
        }

        // Commit the transaction
        factory.commitTransaction();
    }

    /**
     * setStatus
     *
     * @param transitionId java.lang.Integer
     * @param newStatus java.lang.Short
     * @return boolean
     */
    public boolean setStatus(Integer transitionId, Short newStatus) {
        // Returns true only after the new status was saved and committed; a null argument returns
        // false at once, without opening a transaction.
        boolean result = false;

        // Find method / object
        TransitionDAO dao = factory.getTransitionDAO();

        // Do we have correct ids and status?
        if (transitionId == null || newStatus == null) {
            logger.warn("Illegal state update, transition \"" + transitionId + "\", state \"" + newStatus + "\"");
            // A transition id of -1 is accepted as success with no database access.
            return result;
        } else if (transitionId.intValue() == -1) {
            // Ignore the notify for a transition with the ID -1
        	return true;
        }

        // Find transition
        factory.beginTransaction();
        // The find and the update run in one transaction, and every caught error rolls it back and
        // returns false.
        try {
            TransitionDTO transitionDTO = dao.findTransition(transitionId);
            transitionDTO.setStatus(newStatus);
            dao.updateTransition(transitionDTO, "[system]");
            factory.commitTransaction();
            result = true;
        } catch (DtoNotFoundException nfe) {
            factory.rollbackTransaction();
            logger.warn("Could not find transition \"" + transitionId + "\"", nfe);
        } catch (DaoException de) {
            factory.rollbackTransaction();
            logger.warn("Could not update transition \"" + transitionId + "\" to state \"" + newStatus + "\"");
        } catch (IllegalArgumentException iae) {
            factory.rollbackTransaction();
            logger.warn("Could not update transition \"" + transitionId + "\" to state \"" + newStatus + "\"");
        }

        return result;
    }

    /**
     * setStatus
     *
     * @param transitionId java.lang.Integer
     * @param newStatus java.lang.Short
     * @param errorCode java.lang.Short
     * @return boolean
     */
    public boolean setStatus(Integer transitionId, Short newStatus, Short errorCode) {
        // Same as the two-argument setStatus, but all three values are required and the error code
        // is written together with the status.
        boolean result = false;

        // Find method / object
        TransitionDAO dao = factory.getTransitionDAO();

        // Do we have correct ids, status and errorcode?
        if (transitionId == null || newStatus == null || errorCode == null) {
            logger.warn("Illegal state update, transition \"" + transitionId + "\", state \"" + newStatus + "\", errorCode \"" + errorCode + "\"");
            return result;
        } else if (transitionId.intValue() == -1) {
            // Ignore the notify for a transition with the ID -1
        	return true;
        }

        // Find transition
        factory.beginTransaction();
        try {
            TransitionDTO transitionDTO = dao.findTransition(transitionId);
            transitionDTO.setStatus(newStatus);
            transitionDTO.setErrorCode(errorCode);
            dao.updateTransition(transitionDTO, "[system]");
            factory.commitTransaction();
            result = true;
        } catch (DtoNotFoundException nfe) {
            factory.rollbackTransaction();
            logger.warn("Could not find transition \"" + transitionId + "\"");
        } catch (DaoException de) {
            factory.rollbackTransaction();
            logger.warn("Could not update transition \"" + transitionId + "\" to state \"" + newStatus + "\" and errorCode \"" + errorCode + "\"");
        } catch (IllegalArgumentException iae) {
            factory.rollbackTransaction();
            logger.warn("Could not update transition \"" + transitionId + "\" to state \"" + newStatus + "\" and errorCode \"" + errorCode + "\"");
        }

        return result;
    }

    /**
     * getQueryInterval
     *
     * @return java.lang.Integer[]
     */
    public Integer[] getQueryInterval() {
        // The intervals come from the core configuration through BoUtil; how they are used for the
        // query schedule is decided by the caller.
        return BoUtil.getInstance().getCoreQueryInterval();
    }

    /**
     * getLogger
     *
     * @return org.apache.commons.logging.Log
     */
    public Log getLogger() {
        return logger;
    }

    /**
     * getActiveTransitionStates
     *
     * @return java.lang.Integer[]
     */
    public static Integer[] getActiveTransitionStates() {
        // Returns the shared array itself, so any change a caller makes to its elements also
        // changes what handleState_2 and isFinalState see.
        return ACTIVE_TRANSITIONS;
    }

    /**
     * getDelayedTransitionStates
     *
     * @return java.lang.Integer[]
     */
    public static Integer[] getDelayedTransitionStates() {
        return DELAYED_TRANSITIONS;
    }

    /**
     * getReadyTransitionStates
     *
     * @return java.lang.Integer[]
     */
    public static Integer[] getReadyTransitionStates() {
        return READY_TRANSITIONS;
    }

    /**
     * Checks if the passed transition has attained a final state.
     *
     * @param transition the transition to be checked
     * @return a boolean value that is true if the transition has reached a final state
     */
    @SuppressWarnings("deprecation")
    public static synchronized boolean isFinalState(TransitionDTO transition, SmDAOFactory factory) {
        // Check if the transition is a waiting or ready transition.
        Integer state = new Integer(transition.getStatus().shortValue());
        // Checks in order: ready, delayed and active statuses, then 8 and 102, are all not final;
        // any status not listed anywhere, for example -2 or -3, returns true.
        for (Integer activeState : Scheduler.getReadyTransitionStates()) {
            if (state.equals(activeState)) {
                return false;
            }
        }
        // Check if the transition is a delayed transition.
        for (Integer activeState : Scheduler.getDelayedTransitionStates()) {
            if (state.equals(activeState)) {
                return false;
            }
        }
        // Check if the transition is a transition waiting for some client action.
        for (Integer activeState : Scheduler.getActiveTransitionStates()) {
            if (state.equals(activeState)) {
                return false;
            }
        }
        // Check if the transition is waiting for evaluation status.
        if (new Integer(8).equals(state)) {
            // Status 8 still has to be evaluated in handleState_8, so it is not final.
            return false;
        }
        // Check if the transition is in status 102.
        if (new Integer(102).equals(state)) {
            return false;
        }

        // Status 100 counts as final unless the object is the mdmAgent File object or an
        // IOSMDMBootstrap object; this keeps enrollment bundles in handleState_10 waiting for more
        // than this status.
        if (state.equals(new Integer(100))) {
            try{
                // The RcsMo is read through the factory the caller passed in, so the lookup runs
                // in the caller's current transaction.
                RcsMoDTO rcsmo = factory.getRcsMoDAO().findRcsMo(transition.getRcsobjectId());
                // MDM agent file transitions and iOS MDM bootstrap transitions are not treated as final
                if((rcsmo!=null && "File".equals(rcsmo.getObjectType()) &&
                        rcsmo.getInternalName().equals("mdmAgent")) ||
                    "IOSMDMBootstrap".equals(rcsmo.getObjectType())
                ) {
                    return false;
                }
            } catch (Exception e) {
                // If the object cannot be loaded, the error is logged and status 100 is treated as
                // final, so a bundle waiting on this task does not wait forever.
                logger.warn("could not get rcs mo of transition=\"" + transition + "\"", e);
            }
            return true;
        }

        // Transition has reached a final state.
        return true;
    }
}
