package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.ClientCommand;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.MessageBoxWizard;
import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoClientCommand;
import com.tornebex.smartman.data.bo.RcsMoProperty;
import com.tornebex.smartman.data.bo.TransitionSortFilter;
import com.tornebex.smartman.data.bo.TransitionWizard;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.scheduler.Scheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates the transitions the server starts on its own for a single device (a synchronization or
 * a message box) and tells whether a device still has work pending.
 */
public class TransitionUtils {

	private static final Log logger = LogFactory.getLog(TransitionUtils.class);

	/** status of a task bundle transition while the transitions of its tasks are running */
	private static final Integer STATUS_TASKBUNDLE_RUNNING = new Integer(10);

	/**
	 * Created when the class loads; the class has no instance fields, so one instance serves every
	 * caller.
	 */
	private static TransitionUtils instance = new TransitionUtils();

	private TransitionUtils() {
	}

	public static TransitionUtils getInstance() {
		return instance;
	}

	/**
	 * True if the device has a transition that is ready, delayed or waiting for the device, so
	 * the device will contact the server anyway.
	 */
	public boolean isActiveTransitionExisting(DeviceDTO device) {
		// Built on each call from the three state groups of the scheduler.
		List<Integer> states = new ArrayList<Integer>();
		states.addAll(Arrays.asList(Scheduler.getReadyTransitionStates()));
		states.addAll(Arrays.asList(Scheduler.getDelayedTransitionStates()));
		states.addAll(Arrays.asList(Scheduler.getActiveTransitionStates()));
		return countTransitions(device, states.toArray(new Integer[states.size()])) > 0;
	}

	/**
	 * True if a task bundle is running for the device.
	 */
	public boolean isActiveTaskBundleExisting(DeviceDTO device) {
		return countTransitions(device, new Integer[] { STATUS_TASKBUNDLE_RUNNING }) > 0;
	}

	/**
	 * A failed count is logged and counts as no transition.
	 */
	private long countTransitions(DeviceDTO device, Integer[] states) {
		// Each count runs in its own transaction, begun and ended here.
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		TransitionSortFilter filter = new TransitionSortFilter();
		filter.setCustomer(device.getCustomerId());
		filter.setDeviceId(device.getId());
		filter.setStatus(states);
		try {
			factory.beginTransaction();
			long count = factory.getTransitionDAO().countTransition(filter);
			factory.commitTransaction();
			return count;
		} catch (CountException e) {
			// Returning 0 makes both callers answer false, so a failed count reads as no pending
			// work.
			factory.rollbackTransaction();
			logger.error("could not count transitions of device \"" + device + "\"", e);
			return 0;
		}
	}

	/**
	 * Makes the device synchronize now.
	 */
	public void createSyncTransition(DeviceDTO device, String name, String createdBy) {
		createSyncTransition(device, name, new Date(), createdBy);
	}

	/**
	 * Makes the device synchronize at the scheduled date: the transition carries a client command
	 * object without commands, so the device is notified, connects and gets nothing but the
	 * synchronization.
	 */
	public void createSyncTransition(DeviceDTO device, String name, Date scheduledDate, String createdBy) {
		SyncWizard wizard = new SyncWizard();
		wizard.setPackageName(name);
		createTransition(wizard, device, scheduledDate, createdBy);
	}

	/**
	 * Shows a message box with title and text on the device now.
	 */
	public void createMsgBoxTransition(DeviceDTO device, String name, String title, String text, String createdBy) {
		createMsgBoxTransition(device, new Date(), name, title, text, createdBy);
	}

	/**
	 * Shows a message box with title and text on the device at the scheduled date.
	 */
	public void createMsgBoxTransition(DeviceDTO device, Date scheduledDate, String name, String title, String text,
			String createdBy) {
		MessageBoxWizard wizard = new MessageBoxWizard();
		wizard.setPackageName(name);
		wizard.setTitle(title);
		wizard.setText(text);
		createTransition(wizard, device, scheduledDate, createdBy);
	}

	/**
	 * Failures are logged; the caller goes on without the transition.
	 */
	private void createTransition(TransitionWizard wizard, DeviceDTO device, Date scheduledDate, String createdBy) {
		Map<Device, DeviceGroup> deviceMap = new HashMap<Device, DeviceGroup>();
		// Mapped to no group: the device is addressed directly, not through a device group.
		deviceMap.put(new Device(device), null);

		wizard.setCustomerId(device.getCustomerId());
		wizard.setDeviceMap(deviceMap);
		wizard.setScheduledDate(scheduledDate);
		wizard.setCreatedBy(createdBy);
		try {
			// An empty id array means the wizard created no transition; its error map holds the
			// reason.
			Integer[] ids = wizard.createTransitions();
			if (ids.length == 0) {
				logger.error("could not create transition \"" + wizard.getPackageName() + "\" for device \"" + device
						+ "\", error " + wizard.getErrorMap());
			}
		} catch (Exception e) {
			logger.error("could not create transition \"" + wizard.getPackageName() + "\" for device \"" + device + "\"",
					e);
		}
	}

	/**
	 * Creates a hidden client command object without commands that is deleted together with its
	 * transition.
	 */
	private static class SyncWizard extends TransitionWizard {

		/**
		 * Returns 0 on success and -2 when storing the client command object fails.
		 */
		@Override
		protected int insertWizardSpecificData(SmDAOFactory daoFactory, FileDataDAO fileDataDao,
				TransitionDTO transition) {
			int result = 0;
			RcsMoBO bo = new RcsMoBO(daoFactory, fileDataDao);
			// The generated object belongs to the customer of the device.
			bo.setCustomerId(transition.getDeviceDTO().getCustomerId());

			RcsMoClientCommand moCommand = new RcsMoClientCommand();
			// Every generated sync object gets this same fixed internal and display name.
			moCommand.setInternalName("wizard_AutoGenerated");
			moCommand.setName("wizard_AutoGenerated");
			// Limited to the OS of the one device that will receive it.
			moCommand.setOs(new Os[] { new Os(transition.getDeviceDTO().getOsDTO()) });
			moCommand.setVersion("1.0");
			moCommand.setInvisible(true);

			RcsMoProperty property = new RcsMoProperty();
			// Marks the object to be removed along with its transition, so each sync leaves no
			// object behind.
			property.setPropertyKey(PROPERTY_DELETE_WITH_TRANSITION);
			property.setValue(PROPERTY_DELETE_WITH_TRANSITION_VALUE);
			moCommand.setProperties(new RcsMoProperty[] { property });
			// No commands: the device connects and gets nothing but the synchronization.
			moCommand.setClientCommands(new ClientCommand[0]);

			try {
				bo.setDetailedInTransaction(moCommand, transition.getCreatedBy());
			} catch (Exception e) {
				logger.error("Could not create transition specific object=\"" + moCommand.toString()
						+ "\" for device=\"" + transition.getDeviceDTO() + "\"", e);
				result = -2;
			}
			// Runs even after a failed store, whatever id the object holds then.
			transition.setRcsobjectId(moCommand.getId());
			return result;
		}
	}
}
