package com.tornebex.smartman.iosmdm;

import com.tornebex.smartman.communication.SyncConnectorException;
import com.tornebex.smartman.communication.applepns.APNSConnectionManager;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.CustomerSortFilter;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.IOSMDMCommand;
import com.tornebex.smartman.data.bo.IOSMDMCommandFilter;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoIOSMDMCommand;
import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.MultipleDevicesFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.TransitionNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnauthorizedDeviceException;
import com.tornebex.smartman.data.bo.iosmobileconfig.EasAccount;
import com.tornebex.smartman.data.bo.iosmobileconfig.MobileConfig;
import com.tornebex.smartman.data.bo.iosmobileconfig.ProfileRemovalPassword;
import com.tornebex.smartman.data.dao.CustomerDAO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.IOSMDMCommandDAO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.iosmdm.commands.IOSMDMCommandDeviceInfo;
import com.tornebex.smartman.iosmdm.commands.IOSMDMCommandInstallProfile;
import com.tornebex.smartman.iosmdm.commands.IOSMDMCommandSimpleRequest;
import com.tornebex.smartman.iosmdm.commands.IOSMDMRemoveProfile;
import com.tornebex.smartman.iosmdm.exception.CommandNotFoundException;
import com.tornebex.smartman.iosmdm.exception.ProtocolException;
import com.tornebex.smartman.iosmdm.exception.RequestParseException;
import com.tornebex.smartman.iosmdm.exception.ResponseCreationException;
import com.tornebex.smartman.iosmdm.exception.ResultHandlerNotFoundException;
import com.tornebex.smartman.iosmdm.exception.SignatureNotFoundException;
import com.tornebex.smartman.iosmdm.exception.StatusNotNowException;
import com.tornebex.smartman.iosmdm.resulthandler.IOSMDMAbstractCommandResultHandler;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.TransitionFilter;
import com.tornebex.smartman.scheduler.TransitionState;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.StringUtilities;
import com.tornebex.smartman.tools.aes.AES;
import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;
import org.apache.log4j.Logger;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.hibernate.StaleObjectStateException;

/**
 * Provides functionality to process IOS-Mdm messages.
 * 
 * This class provides and implements the methods to handle iOS MDM messages.
 */
public class IOSMDMEngineImpl implements IOSMDMEngine {

	private static final long serialVersionUID = 6503078603258572408L;

	private static Logger logger = Logger.getLogger(IOSMDMEngineImpl.class);

	/**
	 * Compared against the stored "iOS MDM NotNow retries" counter. Once the counter reaches this
	 * value, idle connects get no DeviceInformation request and special-command NotNow answers end
	 * the session.
	 */
	private static final int MAX_NOTNOW_RETRIES = 2;

	/**
	 * A profile identifier for a temp eas account
	 */
	private static final String RESOLVE_ACTIVESYNCID_PROFILE_IDENTIFIER = "mdm.eas.resolve";

	/**
	 * The minimum time that must have elapsed since the last app sync to skip the security
	 * information request, if the known values are sufficient
	 */
	private static final int MAX_APP_SYNC_GAP_FOR_SECURITY_INFO = 30 * 1000;

	/**
	 * The http session id of the device which is serviced by this engine instance
	 */
	private String httpSessionId;

	/**
	 * The dao factory used to persist any changes
	 */
	private SmDAOFactory factory;

	/**
	 * The device whose connection this engine instance is servicing
	 */
	private DeviceDTOWithApps deviceDto;

	/**
	 * The management client independent part of the manager implementation
	 */
	private IOSMDMManager manager;

	/**
	 * The current transition for this device
	 */
	private TransitionDTO transition;

	/**
	 * The commandDTO of the command which the device is currently returning a result for
	 */
	private IOSMDMCommandDTO commandDto;

	/**
	 * The rcsmo the current transition depends on
	 */
	private RcsMo rcsMo;

	/**
	 * Stores the command UUIDs of the current transition. They are saved in order to be able to
	 * detect whether a command belongs to the transition or is an additional command.
	 */
	private List<String> taskDtoUUIDs = null;

	/**
	 * The device utils to save and delete properties
	 */
	private DeviceUtils deviceUtils;

	/**
	 * The time when the engine instance is created
	 */
	private long creationTimestamp;

	/**
	 * Flag whether initial device data is checked at the database and created if necessary
	 */
	private Boolean initialDeviceDataChecked = false;

	/**
	 * Flag whether the transition state was set to Exported
	 */
	private Boolean transitionStateSetToExported = false;

	/**
	 * Indicates that a "WaitForUserInteraction" result is in the pending transition, so the
	 * transition must not be set to done
	 */
	private boolean waitForUserInteractionRequired = false;

	/**
	 * Flag indicating whether a DeviceInformation command was sent already to the device in this
	 * session
	 */
	private Boolean deviceInformationRequested = false;

	/**
	 * Flag indicating whether an InstalledApplicationsList command was sent already to the device in
	 * this session
	 */
	private Boolean appListRequested = false;

	/**
	 * Flag indicating whether a ManagedApplicationList command was sent already to the device in this
	 * session
	 */
	private Boolean managedAppListRequested = false;

	/**
	 * Flag indicating whether a ProfileList command was sent already to the device in this session
	 */
	private Boolean profileListRequested = false;

	/**
	 * Flag indicating whether a CertificateList command was sent already to the device in this
	 * session
	 */
	private Boolean certificateListRequested = false;

	/**
	 * Flag indicating whether a ProvisioningProfileList command was sent already to the device in
	 * this session
	 */
	private Boolean provisioningProfileListRequested = false;

	/**
	 * Flag indicating whether a Restrictions command was sent already to the device in this session
	 */
	private Boolean restrictionsRequested = false;

	/**
	 * Flag indicating whether a SecurityInformation command was sent already to the device in this
	 * session
	 */
	private Boolean securityInformationRequested = false;

	/**
	 * Flag indicating whether an ActiveSync Id resolve is necessary and a profile with a temporary
	 * eas account was already sent to the device
	 */
	private Boolean resolveActiveSyncIdProfileInstalled = false;

	/**
	 * Creates an instance of an IOSMDMEngine. The instance is only valid for one iOS MDM connection
	 * and usually discarded afterwards.
	 */
	public IOSMDMEngineImpl() {
		super();
		// Used only by endSession to log how long the engine lived.
		creationTimestamp = System.currentTimeMillis();
		factory = BoUtil.getInstance().getCoreDaoFactory();
		manager = new IOSMDMManager();
		deviceUtils = new DeviceUtils(factory);
		Security.addProvider(new BouncyCastleProvider());
		logger.info("management started");
	}

	/**
	 * Initialize the engine before usage
	 */
	public void activate() {

		logger.debug("activate()");

		// The factory is fetched again here because passivate clears it. Every DAO call in this
		// class needs it, so activate must run before the next message.
		factory = BoUtil.getInstance().getCoreDaoFactory();

	}

	/**
	 * Clean up the engine after usage
	 */
	public void passivate() {

		logger.debug("passivate()");
		// After this, any message processing fails until activate sets the factory again.
		factory = null;
	}

	/**
	 * Establish an iOS MDM session to a device.
	 * 
	 * The following method allows to process a iOS MDM message and return an iOS MDM message in
	 * response.
	 * 
	 * @param request -
	 *            The request to be processed
	 * @throws ProtocolException Thrown on any protocol error
	 * @throws RequestParseException Thrown on any errors parsing the request
	 * @throws ResponseCreationException Thrown on any errors creating the response
	 * @throws DeviceNotFoundException thrown if the response does not belong to a device, specified
	 *           by the udid
	 * @throws PersistenceException thrown if no settings could be loaded for the udid, due to any
	 *           error while reading from the persistence layer
	 * @throws MultipleDevicesFoundException thrown if more than one device is found for the provided
	 *           UDID
	 * @throws UnauthorizedDeviceException thrown if the fingerprint of the verifying certificate
	 *           could not be matched with the one set for the device, or the device is marked as
	 *           unauthorized
	 * @return the IOS MDM message that is the response
	 */
	@Override
	public IOSMDMResponse processMessage(IOSMDMRequest request) throws ProtocolException,
			RequestParseException, ResponseCreationException, DeviceNotFoundException,
			PersistenceException, MultipleDevicesFoundException, UnauthorizedDeviceException {

		logger
				.info("processMessage() for sessionId=\"" + this.httpSessionId
						+ "\"");

		IOSMDMResponse response = null;
		// The transition is worked out again for every message. One left over from an earlier
		// message must not be updated by this one.
		transition = null;

		XMLPropertyListConfiguration resultPlist = request.getPlist();

		String udid = request.getDeviceUDID();
		if (udid == null || udid.length() == 0) {
			throw new ProtocolException("could not find device udid in request");
		}

		// The device is loaded once and then kept for the rest of the session. A checkin
		// "Authenticate" sets it back to null, which forces a reload here.
		if (deviceDto == null) {

			/*
			 * UDID is unique per device and only one device must exist with the same UDID. Previous
			 * session will be cached, but it is guaranteed that only one or zero device exists with that
			 * UDID
			 */
			deviceDto = getDeviceByUDID(udid);

		}

		/*
		 * Remove the "device checked out" flag if it is set
		 */
		deviceUtils.removeProperty(deviceDto, "iOS MDM checked out");

		/*
		 * Set the property "Last Sync Trigger" to an empty string
		 */
		deviceUtils.setProperty(deviceDto, "Last Sync Trigger", "", "server");

		/*
		 * Check if this device has ios mdm enabled
		 */

		DeviceInfo2 deviceInfo = new DeviceInfo2(this.deviceDto);

		if (!deviceInfo.isIOSMDMAvailable()) {
			throw new UnauthorizedDeviceException("iOS mdm is not available for device \"" + deviceDto
					+ "\"");
		}

		/*
		 * Check if this message is signed
		 */
		try {
			// The signature is checked on every message, not only the first, so each request in
			// the session must carry a valid signature.
			verifyCertificateFingerprint(request, deviceDto, deviceInfo.getClientCertificateFingerprint());

		} catch (UnauthorizedDeviceException e) {

			// In performance test mode a fingerprint mismatch is only logged. A ProtocolException
			// from a bad signature is still thrown.
			if (BoUtil.getInstance().isCorePerformanceTestModeEnabled()) {
				logger
						.warn("performance test mode enabled, ignoring incorrect certificate fingerprint");
			} else {
				logger.info("client certificate not found in request for device=\"" + this.deviceDto + "\"");
				throw e;
			}

		} catch (ProtocolException e) {
			logger.info("could not check request signature for device=\"" + this.deviceDto + "\", reason: "
					+ e.getMessage());
			throw e;
		}

		/*
		 * Check if initial device data directories have been created
		 */
		try {

			if (!initialDeviceDataChecked) {

				// The flag is set before the check, so a failed creation is not tried again in
				// this session. The failure still aborts this message.
				initialDeviceDataChecked = true;

				if (!manager.isInitialDeviceDataPresent(deviceDto, BoUtil.getInstance()
						.getCoreFileDataDAO())) {
					logger.info("create sync folders for device id " + deviceDto.getId() + ", device udid "
							+ udid);
					manager.createInitialDeviceData(deviceDto, factory, BoUtil.getInstance()
							.getCoreFileDataDAO());
				}

			}

		} catch (Exception e) {
			logger.error("could not create initial device data for device " + deviceDto.getId(), e);
			throw new ResponseCreationException(e);
		}

		/*
		 * Set if the device answered a transition command with "NotNow", in that case the transition
		 * must not be set to done
		 */
		boolean notNowForTransitionCommand = false;

		/*
		 * Handle the connection which determines if there are some commands or not
		 */
		final String status = resultPlist.getString("Status");

		// "Idle" means the device has no result to report. Anything else is taken to be a result
		// for the CommandUUID in the plist.
		if ("Idle".equalsIgnoreCase(status)) {

			/*
			 * Reset the list of active commandDto UUIDs
			 */
			taskDtoUUIDs = null;

			/*
			 * There is no active command, Search for new pending transition
			 */
			this.transition = findActiveTransition();

			/*
			 * Check result
			 */
			if (this.transition == null) {

				/*
				 * Reply with "DeviceInformation" request
				 * 
				 * First check whether maximum number of retries has been reached
				 */
				boolean notNowRetriesReached = false;
				// A missing, empty or unparsable counter counts as not reached, so the device is
				// queried as usual.
				String retriesString = deviceUtils.getProperty(deviceDto, "iOS MDM NotNow retries");
				if (retriesString != null && retriesString.length() > 0) {
					try {
						int retries = Integer.parseInt(retriesString);
						if (retries >= MAX_NOTNOW_RETRIES) {
							notNowRetriesReached = true;
						}
					} catch (NumberFormatException e) {
						logger.warn("could not parse number of NotNow retries=\"" + retriesString
								+ "\" for device=\"" + deviceDto + "\"");
					}
				}

				if (!notNowRetriesReached) {
					// Uses a fixed command UUID instead of a random one, so the result is not
					// looked up in the database.
					response = createDeviceInformationCommand("00000001-0001-0001-0001-000000000001");
					deviceInformationRequested = true;
				} else {
					logger.info("device has reached the max NotNow retries, ignoring idle connect");
				}

			} else {

				logger.info("found an active transition");

				/*
				 * remove possible "NotNow retries" and "NotNow timestamp" properties from the device
				 */
				deviceUtils.removeProperty(deviceDto, "iOS MDM NotNow timestamp");
				deviceUtils.removeProperty(deviceDto, "iOS MDM NotNow retries");

				/*
				 * Create answer from this transition
				 */
				response = createResponseFromTransition(this.transition);
			}

		} else {

			/*
			 * Everything else indicates that a commandDto has been executed
			 */
			final String commandUUID = resultPlist.getString("CommandUUID");
			if (commandUUID == null || commandUUID.length() == 0) {
				logger.warn("could not find command uuid in request");
			} else {

				/*
				 * Check for special command UUIDs, which are not saved in the database
				 */
				if (UUID.isSpecial(commandUUID)) {

					/*
					 * Get another command from transition
					 */
					logger.info("command uuid is special (not in database)");
					// No database command exists for this UUID, so no transition is touched. Only
					// device detail queries can follow.
					response = handleSpecialCommandUUID(commandUUID, resultPlist);

				} else {

					logger.info("command uuid is not special");

					/*
					 * Handle regular command
					 */
					try {
						response = handleCommand(commandUUID, resultPlist);
					} catch (StatusNotNowException e) {

						/*
						 * Set notNow for transition command since it needs to be resend
						 */
						notNowForTransitionCommand = true;
					}
				}
			}
		}

		/*
		 * If there is no command to send, finish the transition and tell the device that there are no
		 * more commands
		 */
		if (response == null) {

			/*
			 * Check if it is necessary to update the bootstrap transition, because all infos have been
			 * collected
			 */
			final Integer updateBootstrapTransition = deviceInfo.getUpdateBootstrapTransition();
			// This property is set during TokenUpdate. When it is present, the bootstrap
			// transition is completed instead of the current one.
			if (updateBootstrapTransition != null) {

				/*
				 * Update the bootstrap transition status
				 */
				logger.info("all device information requested, updating bootstrap transition");
				// Status 200, error 0. A value of 1 or any other value is routed by
				// updateBootstrapTransitions.
				updateBootstrapTransitions(updateBootstrapTransition, (short) 200, (short) 0);

				/*
				 * Remove the "update bootstrap transition" property from the device
				 */
				deviceUtils.removeProperty(deviceDto, "update bootstrap transition");

			} else {

				/*
				 * Set the transition to done, unless a command must be resent or user interaction is
				 * pending
				 */
				if (!notNowForTransitionCommand
						&& !this.waitForUserInteractionRequired) {
					try {
						updateTransitionState((short) 0, (short) 8);
					} catch (Exception e) {
						logger.error("could not update transition", e);
					}
				}
			}

			logger.info("create no more commands message");
			// Every message ends in a response. A null from the handlers becomes an explicit "no
			// more commands" reply.
			response = new IOSMDMResponseImpl();
			response.setNoMoreCommands(true);

			try {

				manager.postprocessSync(this.deviceDto);

			} catch (SyncConnectorException e) {
				logger.error("could not post process sync for device id " + deviceDto.getId(), e);
			}
		}

		return response;
	}

	/**
	 * Handle a device check in.
	 * 
	 * The following method allows to process a iOS MDM message, but the request is sent by the device
	 * independent of an already established connection. Thus this method does not provide any
	 * interactive communication with the device.
	 * 
	 * @param request -
	 *            The checking request to be processed
	 * @throws ProtocolException Thrown on any protocol error
	 * @throws RequestParseException Thrown on any errors parsing the request
	 * @throws ResponseCreationException Thrown on any errors creating the response
	 * @throws UnauthorizedDeviceException thrown if the fingerprint of the verifying certificate
	 *           could not be matched with the one set for the device
	 * @return the MDM check in status code
	 */
	@Override
	public Integer processCheckInMessage(IOSMDMRequest request) throws ProtocolException,
			RequestParseException, ResponseCreationException, UnauthorizedDeviceException {
		logger
				.info("processCheckInMessage() for sessionId=\"" + this.httpSessionId
						+ "\"");

		// Any path that does not set a code returns unauthorized.
		Integer responseCode = MDM_CHECKIN_STATUS_UNAUTHORIZED;

		XMLPropertyListConfiguration checkInPlist = request.getPlist();
		DeviceUtils devUtils = new DeviceUtils(factory);

		/*
		 * retrieve message type, depending on the given type take action
		 */
		final String messageType = checkInPlist.getString("MessageType");
		final String udid = checkInPlist.getString("UDID");

		if (messageType == null || messageType.length() == 0) {
			throw new ProtocolException("checkin message does not contain a message type");
		}

		if (udid == null || udid.length() == 0) {
			throw new ProtocolException("checkin message does not contain an udid");
		}

		logger.debug("received " + messageType + " request for udid \"" + udid + "\"");

		/*
		 * If this is authenticate/check in request respond with HTTP 200 to authenticate device for
		 * enrollment
		 */
		if ("Authenticate".equals(messageType)) {

			/*
			 * Reset attached device
			 */
			deviceDto = null;

			/*
			 * Authenticate the device
			 */
			responseCode = MDM_CHECKIN_STATUS_OK;

		}
		/*
		 * If the message type is "CheckOut" mark the device as checked out
		 */
		else if ("CheckOut".equals(messageType)) {

			/*
			 * Load the device UDID from database
			 */
			try {
				this.deviceDto = getDeviceByUDID(udid);
				DeviceInfo2 info = new DeviceInfo2(deviceDto);

				/*
				 * Check if this message is signed
				 */
				if (info.isIOSMDMCheckoutMessageSigned()) {
					// The checkout signature is checked only when the device info asks for it.
					// Unsigned checkouts are otherwise accepted.
					try {
						verifyCertificateFingerprint(request, deviceDto, info.getClientCertificateFingerprint());
					} catch (UnauthorizedDeviceException e) {
						if (BoUtil.getInstance().isCorePerformanceTestModeEnabled()) {
							logger
									.warn("performance test mode enabled, ignoring incorrect certificate fingerprint");
						} else {
							logger.info("client certificate not found in request for device=\"" + this.deviceDto
									+ "\"");
							throw e;
						}

					} catch (ProtocolException e) {
						logger.info("could not verify request signature for device=\"" + this.deviceDto
								+ "\", reason: " + e.getMessage());
						throw e;
					}
				}

				/*
				 * Mark the device as checked out of organization
				 */
				devUtils.setProperty(this.deviceDto, "iOS MDM checked out", "1", "server");
				devUtils.updateDevice(this.deviceDto.getOrg(), "[system]");

				/*
				 * Check if this is a decommission transition, because it completed so set it to done in that
				 * case
				 */
				if (this.transition != null
						&& this.transition.getPackageName().contains("Decommission")) {

					IOSMDMCommandDAO commandDao = factory.getIOSMDMCommandDAO();
					IOSMDMCommandFilter filter = new IOSMDMCommandFilter();
					filter.setCustomer(this.transition.getCustomerId());
					filter.setForeignId(this.transition.getRcsobjectId());

					IOSMDMCommandDTO[] commandDtos = null;

					logger.debug("updating ios decommission transition");

					final IOSMDMCommandDAO commandDAO = this.factory.getIOSMDMCommandDAO();
					final TransitionDAO transitionDao = this.factory.getTransitionDAO();

					/*
					 * Update the transition
					 */
					this.transition.setStatus(TransitionState.STATE_RESULT_RECEIVED);
					this.transition.setErrorCode(ErrorCodes.NO_ERROR);

					// All commands of the decommission transition and the transition itself are
					// written in one transaction. On failure the whole update is rolled back and
					// the checkout still returns OK.
					factory.beginTransaction();
					try {

						commandDtos = commandDao.selectIOSMDMCommand(filter);

						/*
						 * Set the result for the commands of the decommission transition to acknowledged
						 */
						if (commandDtos != null && commandDtos.length > 0) {

							for (IOSMDMCommandDTO cmd : commandDtos) {
								cmd.setResult("Acknowledged");

								commandDAO.updateIOSMDMCommand(cmd, "[system]");
							}

						}

						/*
						 * Save the transition state
						 */
						transitionDao.updateTransition(this.transition, "[system]");

						factory.commitTransaction();
					} catch (Exception e) {
						factory.rollbackTransaction();
						logger.error("could not update ios decommission transition", e);
					}

				}

				responseCode = MDM_CHECKOUT_STATUS_OK;

			} catch (DeviceNotFoundException e) {

				/*
				 * Ignore the request, since the device is not found
				 */
				logger.info("device with udid \"" + udid
						+ "\" not found, ignoring checkout request");
				// An unknown device still gets OK, so the checkout is not repeated for it.
				responseCode = MDM_CHECKIN_STATUS_OK;
				return responseCode;

			} catch (MultipleDevicesFoundException e) {

				/*
				 * Ignore the request, since there are multiple devices with this UDID, which should not be
				 * possible, this requires manual intervention
				 */
				logger.info("multiple devices with udid \"" + udid
						+ "\" found, ignoring checkout request");
				// Duplicate UDIDs are rejected so that neither device is marked checked out.
				responseCode = MDM_CHECKIN_STATUS_UNAUTHORIZED;
				return responseCode;

			} catch (UpdateException e) {
				// Database errors answer NotNow, which asks the device to retry later.
				responseCode = MDM_CHECKIN_NOT_NOW;
				return responseCode;
			} catch (PersistenceException e) {
				responseCode = MDM_CHECKIN_NOT_NOW;
				return responseCode;
			}

		} else if ("TokenUpdate".equals(messageType)) {

			try {

				/*
				 * Load the device by customer id and device id which are included in the signer certificate
				 * of the request
				 */
				Integer[] customerAndDeviceId = getDeviceAndCustomerIdFromCertificate(request);
				if (customerAndDeviceId == null) {

					/*
					 * Has been reported as no certificate found
					 */
					responseCode = MDM_CHECKIN_STATUS_UNAUTHORIZED;
					// A signature with no certificate matching the CN pattern is refused.
					return responseCode;

				} else {

					this.deviceDto = getDeviceById(customerAndDeviceId[0], customerAndDeviceId[1]);
				}

				/*
				 * Check if this message is signed by the device
				 */
				try {
					// The fingerprint is checked only after the device has been identified from the
					// certificate CN. The stored fingerprint belongs to that device.
					verifyCertificateFingerprint(request, deviceDto, new DeviceInfo2(deviceDto).getClientCertificateFingerprint());
				} catch (UnauthorizedDeviceException e) {
					if (BoUtil.getInstance().isCorePerformanceTestModeEnabled()) {
						logger
								.warn("performance test mode enabled, ignoring incorrect certificate fingerprint");
					} else {
						logger.info("client certificate not found in request for device=\"" + this.deviceDto
								+ "\"");
						throw e;
					}

				} catch (ProtocolException e) {
					logger.info("could not verify request signature for device=\"" + this.deviceDto
							+ "\", reason: " + e.getMessage());
					throw e;
				}

				/*
				 * Compare the UDID of the device from the request with the one from the database assigned to
				 * the device being requested. If it is different, reject the request, the customer/device id
				 * matched, but the UDID is different. If the device is new in the DB, it will have no UDID
				 * yet.
				 */
				String udidFromDb = devUtils.getProperty(deviceDto, "UDID");
				// An empty value or "0" counts as "no UDID yet". Only a different non-empty UDID
				// is rejected.
				if (udidFromDb != null && udidFromDb.length() != 0 && !udidFromDb.equals("0")
						&& !udidFromDb.equals(udid)) {
					throw new UnauthorizedDeviceException(
							"device unauthorized, found device with id=" + customerAndDeviceId[1]
									+ " for customerId=" + customerAndDeviceId[0] + " with different UDID");
				}

				/*
				 * Prevent that there are two devices with the same UDID in the system.
				 */
				if (udidFromDb == null || udidFromDb.length() == 0 || udidFromDb.equals("0")) {

					// No UDID found in database for this device, check if there is one with the same UDID
					List<DeviceDTO> devicesWithUdid = getDevicesWithUDID(udid);

					if (devicesWithUdid != null && devicesWithUdid.size() > 0) {
						// There is already one device in the database with this UDID, fail the enrollment
						updateBootstrapTransitions(null, (short) -3, (short) -29);

						StringBuilder sb = new StringBuilder();
						sb.append("device unauthorized, found other device with the same UDID=\""
								+ udid + "\"");

						for (DeviceDTO dto : devicesWithUdid) {
							sb.append(", \"");
							sb.append(dto);
							sb.append("\"");
						}

						throw new UnauthorizedDeviceException(sb.toString());
					}

				}

				/*
				 * Assign the UDID to the device
				 */
				devUtils.setProperty(deviceDto, "UDID", udid, "device");
				// Saving is done on the org object, which is the form updateDevice takes here.
				devUtils.updateDevice(deviceDto.getOrg(), "[system]");

				/*
				 * Check if initial device data directories have been created
				 */
				try {

					if (!manager.isInitialDeviceDataPresent(deviceDto, BoUtil.getInstance()
							.getCoreFileDataDAO())) {
						logger.info("create sync folders for device id " + deviceDto.getId()
								+ ", device udid " + udid);
						manager.createInitialDeviceData(deviceDto, factory, BoUtil.getInstance()
								.getCoreFileDataDAO());
					}

				} catch (Exception e) {
					logger.error("could not create initial device data for device "
							+ deviceDto.getId(), e);
					throw new ResponseCreationException(e);
				}

			} catch (SignatureNotFoundException e) {
				logger.warn("could not check client certificates for customer and device id, reason: "
						+ e.getMessage());
				throw e;
			} catch (ProtocolException e) {
				logger.info("could not check client certificates for customer and device id", e);
				throw e;
			} catch (DeviceNotFoundException e) {
				responseCode = MDM_CHECKIN_STATUS_UNAUTHORIZED;
				return responseCode;
			} catch (UpdateException e) {
				// Database error, don't authenticate the device
				responseCode = MDM_CHECKIN_NOT_NOW;
				return responseCode;
			} catch (PersistenceException e) {
				// Database error, don't authenticate the device
				responseCode = MDM_CHECKIN_NOT_NOW;
				return responseCode;
			}

			/*
			 * The request must contain a PushMagic, TokenUpdate only, and a Token, TokenUpdate only
			 */
			final String pushMagic = checkInPlist.getString("PushMagic");
			String unlockToken = null;
			try {
				final Object unlockTokenObject = checkInPlist.getProperty("UnlockToken");
				// A missing key or a value that is not a byte array leaves the unlock token null.
				// Unlike the token and push magic, the unlock token is optional.
				unlockToken = new BASE64Encoder().encode((byte[]) unlockTokenObject);
			} catch (Throwable t) {
				unlockToken = null;
			}
			String token = null;
			try {
				final Object tokenObject = checkInPlist.getProperty("Token");
				// The push token is stored as a hex string, while the unlock token above is stored
				// as Base64.
				token = StringUtilities.byteToHexStr((byte[]) tokenObject);
			} catch (Throwable t) {
				token = null;
			}

			// These checks run after verification. A request without push magic or token is
			// therefore rejected even when it is correctly signed.
			if (pushMagic == null || pushMagic.length() == 0) {
				throw new ProtocolException("TokenUpdate request does not contain a push magic value");
			}
			if (token == null || token.length() == 0) {
				throw new ProtocolException("TokenUpdate request does not contain a token");
			}

			try {

				/*
				 * Store the properties which mark the device as managed by ios mdm, together with the push
				 * magic value, the push token and the unlock token
				 */
				deviceUtils.setProperty(deviceDto, "iOS MDM configured", "1", "server");
				deviceUtils.setProperty(deviceDto, "RCS_MCC", "IOS_MDM", "server");
				deviceUtils.setProperty(deviceDto, "iOS MDM Magic Value", pushMagic, "server");
				deviceUtils.setProperty(deviceDto, "Apple push server token", token, "server");
				if (unlockToken != null) {
					deviceUtils.setProperty(deviceDto, "iOS MDM unlock token", unlockToken, "server");
				}

				/*
				 * Mark the device to update the bootstrap transition, in case
				 * "update bootstrap transition" has not been set previously
				 */
				DeviceInfo2 info = new DeviceInfo2(deviceDto.getOrg());
				// An existing value is kept. It may already hold a specific transition id that
				// processMessage will complete later.
				if (info.getUpdateBootstrapTransition() == null) {
					devUtils.setProperty(deviceDto.getOrg(), "update bootstrap transition", "1", "server");
				}

				deviceUtils.updateDevice(deviceDto.getOrg(), "[system]");

				responseCode = MDM_CHECKIN_STATUS_OK;

				/*
				 * Schedule APN Trigger
				 */
				final Date scheduledDate = new Date(System.currentTimeMillis()
						+ BoUtil.getInstance().getCoreIOSMDMCheckinApnsDelay());
				logger
						.info("scheduling checkin trigger for device \"" + deviceDto
								+ "\" with new token and magic value for " + scheduledDate);

				APNSConnectionManager.getInstance().scheduleMDMPushNotification(deviceDto, token, pushMagic, true,
						scheduledDate);

			} catch (Exception e) {
				logger.error("could not update ios mdm device properties for \"" + this.deviceDto.toString()
						+ "\"", e);
				// Any storage or scheduling failure answers NotNow, so the device repeats the
				// TokenUpdate.
				responseCode = MDM_CHECKIN_NOT_NOW;
			}

		} else {
			throw new ProtocolException("checkin messagetype \"" + messageType + "\" is unknown");
		}

		/*
		 * Trigger post processing in case of device properties have been changed
		 */
		if (!"Authenticate".equals(messageType)) {

			/*
			 * If this is not an authenticate message, give other listeners the chance to post process the
			 * sync
			 */
			try {
				manager.postprocessSync(deviceDto);
			} catch (SyncConnectorException e) {
				// Postprocessing failure does not change the checkin answer.
				logger.error("could not update last sync date for device id " + deviceDto.getId());
				/*
				 * Do not set the responseCode to NotNow
				 */
			}
		}

		return responseCode;
	}

	/**
	 * Handle a regular command which has been completed by the device.
	 * 
	 * If there are additional commands after the command with the given commandUUID, the next command
	 * is created.
	 * 
	 * If there are no more commands, and for the different types of commands a check of the device
	 * capabilities is necessary, a standard command to perform such a check is created.
	 * 
	 * If there are no more commands and no check of the device capabilities is necessary, no response
	 * is created.
	 * 
	 * @param commandUUID -
	 *            The UUID of the command which is being responded
	 * @param resultPlist -
	 *            The result retrieved from the device
	 * @return the response to the given command
	 * @throws StatusNotNowException if the device answered a transition command with "NotNow"
	 */
	private IOSMDMResponse handleCommand(String commandUUID, XMLPropertyListConfiguration resultPlist)
			throws StatusNotNowException {

		logger.info("handleCommand()");

		IOSMDMResponse response = null;

		try {

			/*
			 * Select the command with the given commandUUID from database
			 */
			this.commandDto = searchCommandDTO(commandUUID);

			/*
			 * Find transition for this command
			 */
			this.transition = findTransitionForCommand(this.commandDto.getForeignId());

			/*
			 * Check for status "NotNow", in this case reset the transition into the waiting status
			 */
			String status = resultPlist.getString("Status");
			if ("NotNow".equalsIgnoreCase(status)) {

				/*
				 * Set command result to notNow. If handing over the command to a resulthandler, the
				 * result handler must not change the command result
				 */
				try {
					// The result is stored before any handler runs. Result handlers must leave
					// this value unchanged.
					this.commandDto.setResult("NotNow");
					this.updateCommandDto(this.commandDto);
				} catch (Exception e) {
					logger.error("could not update ios mdm command dto", e);
				}

				/*
				 * If the notNow command is the installation command for the transition, the transition must
				 * be reset into waiting status
				 */
				if (taskDtoUUIDs.contains(this.commandDto.getCommandUUID())) {
					logger.info("device sent status NotNow, setting transition to 6");
					updateTransitionState((short) -46, (short) 6);

					// Thrown so that processMessage skips setting the transition to done.
					throw new StatusNotNowException("device sent status NotNow");

				} else {

					/*
					 * It's not the transition command which returned notNow, so ignore this error and
					 * continue checking for additional commands
					 */
					logger.info("device sent status NotNow for additional command");

					// NotNow for an additional command ends the session's command chain with no
					// follow-up.
					return response;
				}
			}

			/*
			 * Set the transition state to status exported if this is the first command of the session
			 */
			if (!transitionStateSetToExported) {

				// Status 7 is written only once per engine instance, on the first non-NotNow
				// result.
				updateTransitionState((short) 0, (short) 7);
				transitionStateSetToExported = true;
			}

			/*
			 * Find command type
			 */
			logger.info("command is a " + commandDto.getName() + " type");

			IOSMDMAbstractCommandResultHandler resultHandler = IOSMDMAbstractCommandResultHandler
					.getResultHandler(commandDto);

			resultHandler.setSMDaoFactory(factory);
			resultHandler.setTransitionDto(transition);
			resultHandler.setResultPlist(resultPlist);
			resultHandler.setDeviceDto(deviceDto);

			/*
			 * Start processing
			 */
			resultHandler.processResult();

			// A handler may return a follow-up command. That follow-up takes priority over the
			// remaining transition commands.
			response = resultHandler.getResultingCommand();

			/*
			 * Check if there is a command in the transition, which has not been sent before
			 */
			if (response == null) {

				RcsMoBO rcsMoBo = new RcsMoBO();
				rcsMoBo.setCustomerId(this.transition.getCustomerId());
				// rcsMo is loaded here so that device detail commands created below can be
				// appended to this transition.
				rcsMo = rcsMoBo.getDetailed(this.transition.getRcsobjectId());

				response = createResponseFromTransition(this.transition);

				if (response == null) {

					// While the temporary EAS profile is installed, no device details are queried.
					// The session ends and waits for the ActiveSync id.
					if (resolveActiveSyncIdProfileInstalled) {
						return response;
					}

					logger.debug("no more commands in transition ...");

					// A fresh random UUID is used so that the appended command can be found in the
					// database when its result returns.
					final String uuid = UUID.randomUUID();

					/*
					 * Check if we absolutely know the device is erased
					 */
					if (this.commandDto.getName().equals("EraseDevice")) {
						// An erased device would not answer further queries.
						logger.info("last command was EraseDevice, so we don't query more info");
						return response;
					}

					/*
					 * Skip requests of device info and other related commands, in case the device is
					 * decommissioned
					 */
					if (isMdmProfileRemoval(this.commandDto)) {
						logger
								.info("last command was RemoveProfile for our own mdm profile, so we don't query more info");
						return response;
					}

					/*
					 * Collect device details, in order of processing
					 */

					/*
					 * Request only if this command was not sent already
					 */
					if (deviceInformationRequested == false) {
						logger.info("request device information");
						response = createDeviceInformationCommand(uuid);
						deviceInformationRequested = true;
					} else {

						if (appListRequested == false) {
							logger.info("request app list");
							response = createSimpleRequestCommand(uuid, "InstalledApplicationList");
							appListRequested = true;
						} else {

							// The managed app list is skipped when managed apps are not available
							// for the device. It is also skipped after an InstallApplication
							// command has been sent.
							if (managedAppListRequested == false
									&& new DeviceInfo2(deviceDto).isIOSMDMManagedAppsAvailable()) {
								logger.info("request managed app list");
								response = createSimpleRequestCommand(uuid, "ManagedApplicationList");
								managedAppListRequested = true;
							} else {

								if (profileListRequested == false) {
									logger.info("request profile list");
									response = createSimpleRequestCommand(uuid, "ProfileList");
									profileListRequested = true;
								} else {

									if (provisioningProfileListRequested == false) {
										logger.info("request provisioning profiles");
										response = createSimpleRequestCommand(uuid, "ProvisioningProfileList");
										provisioningProfileListRequested = true;
									} else {

										if (certificateListRequested == false) {
											logger.info("request certificate list");
											response = createSimpleRequestCommand(uuid, "CertificateList");
											certificateListRequested = true;
										} else {

											if (restrictionsRequested == false) {
												logger.info("request restrictions");
												response = createSimpleRequestCommand(uuid, "Restrictions");
												restrictionsRequested = true;
											} else {

												if (securityInformationRequested == false) {

													/*
													 * Skip this request only if the security parameters are already known
													 */

													/*
													 * Check if this session is the first app sync in the last 30 seconds, if the value is
													 * Long.MAX_VALUE, assume it never did a "manual" app sync
													 */
													long timeSinceAppSync = Long.MAX_VALUE;
													final String lastAppSync = deviceUtils
															.getProperty(deviceDto, "Last MDM App Sync");
													// Without a stored app sync time, the gap stays
													// Long.MAX_VALUE and never triggers the request by
													// itself.
													if (lastAppSync != null) {
														timeSinceAppSync = System.currentTimeMillis()
																- Long.parseLong(lastAppSync);
													}

													final String codePresent = deviceUtils.getProperty(deviceDto,
															"PasscodePresent");
													final String codeCompliant = deviceUtils.getProperty(
															deviceDto, "PasscodeCompliant");
													final String encryptionStatus = deviceUtils.getProperty(
															deviceDto, "HardwareEncryptionCaps");

													// Example: a last app sync 10000 ms ago gives 10000
													// < 30000, so SecurityInfo is requested. If the gap
													// is 60000 ms, the request is skipped only when
													// encryption caps are known and both passcode values
													// are "true".
													if (timeSinceAppSync < MAX_APP_SYNC_GAP_FOR_SECURITY_INFO
															|| encryptionStatus == null || !"true".equals(codePresent)
															|| !"true".equals(codeCompliant)) {

														logger
																.info("request security information (timeSyncAppSync="
																		+ timeSinceAppSync
																		+ ", codePresent="
																		+ codePresent
																		+ ", codeCompliant="
																		+ codeCompliant
																		+ ", encryptionStatus="
																		+ encryptionStatus
																		+ ")");

														response = createSimpleRequestCommand(uuid, "SecurityInfo");
														securityInformationRequested = true;

													} else {

														logger.info("skipping request security information");
														// The flag is set even when the request is skipped,
														// so the check is not repeated in this session.
														securityInformationRequested = true;
													}
												}
											}
										}
									}
								}
							}
						}
					}

				}
			} else {
				logger.info("sending followup command to command of type " + commandDto.getName());
			}

		} catch (StatusNotNowException e) {

			throw e;

		} catch (CommandNotFoundException e) {
			// A failure in any step leaves the response null. processMessage then marks the
			// transition done, unless NotNow was thrown.
			logger.warn("could not find commandDto for command " + commandUUID
					+ " and device id " + deviceDto.getId());

		} catch (TransitionNotFoundException e) {
			logger.error("could not find transition for command " + commandUUID
					+ " and device id " + deviceDto.getId(), e);

		} catch (ResultHandlerNotFoundException e) {
			logger.error("could not find result handler for command type " + commandDto.getName(), e);

		} catch (Exception e) {
			logger.error("could not handle command " + commandUUID + " for device id "
					+ deviceDto.getId(), e);

		}

		return response;
	}

	/**
	 * Acknowledges results for special commands that are not in the database (eg. for device
	 * information request) and creates follow up commands if necessary.
	 * 
	 * This method does not check for pending transitions for the device.
	 * 
	 * @param commandUUID -
	 *            The UUID the special command is using
	 * @param resultPlist -
	 *            The result retrieved from the device
	 * @return the response to the given command
	 */
	private IOSMDMResponse handleSpecialCommandUUID(String commandUUID,
			XMLPropertyListConfiguration resultPlist) {

		logger.debug("handleSpecialCommandUUID()");

		IOSMDMResponse response = null;

		/*
		 * Check for status
		 */
		String status = resultPlist.getString("Status");
		if ("NotNow".equalsIgnoreCase(status)) {

			logger.info("device sent status NotNow for additional command");

			/*
			 * Increase or start NotNow retries
			 */
			String notNowTimestamp = deviceUtils.getProperty(deviceDto, "iOS MDM NotNow timestamp");
			// The first NotNow starts the back-off with a timestamp and counter 0. Later ones
			// count up. With MAX_NOTNOW_RETRIES = 2, the third NotNow reaches 2 and stops the
			// session.
			if (notNowTimestamp == null || notNowTimestamp.length() < 1) {

				/*
				 * Set notNow timestamp and retries to 0
				 */
				deviceUtils.setProperty(deviceDto, "iOS MDM NotNow timestamp", String
						.valueOf(System.currentTimeMillis()), "server");
				deviceUtils.setProperty(deviceDto, "iOS MDM NotNow retries", "0", "server");

			} else {

				int retries = 0;
				String retriesString = deviceUtils.getProperty(deviceDto, "iOS MDM NotNow retries");
				if (retriesString != null && retriesString.length() > 0) {
					try {
						retries = Integer.parseInt(retriesString);
					} catch (NumberFormatException e) {
						logger.warn("could not parse number of NotNow retries=\"" + retriesString
								+ "\" for device=\"" + deviceDto + "\"");
						// An unparsable counter restarts at 0, so the next increment stores 1.
						retries = 0;
					}
				}

				retries++;
				deviceUtils.setProperty(deviceDto, "iOS MDM NotNow retries", String.valueOf(retries),
						"server");

				/*
				 * Check if maximum retries have been reached
				 */
				if (retries >= MAX_NOTNOW_RETRIES) {

					logger.warn("max number of NotNow retries reached, ignoring further requests");

					// Returning null makes processMessage send "no more commands". Later idle
					// connects are ignored until a transition clears the counter.
					return null;
				}
			}

			// commandDto holds the last database command handled in this session, not a special
			// command. That command's result is overwritten with NotNow.
			if (this.commandDto != null) {

				try {
					this.commandDto.setResult("NotNow");
					this.updateCommandDto(this.commandDto);
				} catch (Exception e) {
					logger.error("could not update ios mdm command dto", e);
				}

			}
		} else {

			/*
			 * Process the result for these commands, do not check for pending transitions
			 */
			try {

				final IOSMDMAbstractCommandResultHandler handler = IOSMDMAbstractCommandResultHandler
						.getResultHandler(commandUUID);
				handler.setSMDaoFactory(this.factory);
				// Special commands have no transition, so the handler gets null for it.
				handler.setTransitionDto(null);
				handler.setResultPlist(resultPlist);
				handler.setDeviceDto(this.deviceDto);

				/*
				 * Start processing
				 */
				handler.processResult();

			} catch (Exception e) {
				logger.error("could not handle result for special command uuid " + commandUUID, e);
			}

		}

		/*
		 * Collect device details, in order of processing
		 */

		/*
		 * Request only if this command was not sent already
		 */
		if (deviceInformationRequested == false) {
			logger.info("request device information");
			// Each query type has its own fixed UUID. This lets the special-UUID path pick the
			// matching result handler by UUID alone.
			response = createDeviceInformationCommand("00000001-0001-0001-0001-000000000001");
			deviceInformationRequested = true;
		} else {

			if (appListRequested == false) {
				logger.info("request app list");
				response = createSimpleRequestCommand("00000001-0001-0001-0001-000000000003",
						"InstalledApplicationList");
				appListRequested = true;
			} else {

				if (managedAppListRequested == false
						&& new DeviceInfo2(deviceDto).isIOSMDMManagedAppsAvailable()) {
					logger.info("request managed app list");
					response = createSimpleRequestCommand("00000001-0001-0001-0001-000000000008",
							"ManagedApplicationList");
					managedAppListRequested = true;
				} else {

					if (profileListRequested == false) {
						logger.info("request profile list");
						response = createSimpleRequestCommand("00000001-0001-0001-0001-000000000005",
								"ProfileList");
						profileListRequested = true;
					} else {

						if (provisioningProfileListRequested == false) {
							logger.info("request provisioning profiles");
							response = createSimpleRequestCommand("00000001-0001-0001-0001-000000000006",
									"ProvisioningProfileList");
							provisioningProfileListRequested = true;
						} else {

							if (certificateListRequested == false) {
								logger.info("request certificate list");
								response = createSimpleRequestCommand("00000001-0001-0001-0001-000000000007",
										"CertificateList");
								certificateListRequested = true;
							} else {

								if (restrictionsRequested == false) {
									logger.info("request restrictions");
									response = createSimpleRequestCommand("00000001-0001-0001-0001-000000000004",
											"Restrictions");
									restrictionsRequested = true;
								} else {

									if (securityInformationRequested == false) {

										/*
										 * Check if this session is the first app sync in the last 30 seconds, if
										 * the value is Long.MAX_VALUE, assume it never did a "manual" app sync
										 */
										long timeSinceAppSync = Long.MAX_VALUE;
										final String lastAppSync = deviceUtils.getProperty(deviceDto,
												"Last MDM App Sync");
										if (lastAppSync != null) {
											timeSinceAppSync = System.currentTimeMillis()
													- Long.parseLong(lastAppSync);
										}

										final String codePresent = deviceUtils.getProperty(deviceDto,
												"PasscodePresent");
										final String codeCompliant = deviceUtils.getProperty(deviceDto,
												"PasscodeCompliant");
										final String encryptionStatus = deviceUtils.getProperty(deviceDto,
												"HardwareEncryptionCaps");

										if (timeSinceAppSync < MAX_APP_SYNC_GAP_FOR_SECURITY_INFO
												|| encryptionStatus == null || !"true".equals(codePresent)
												|| !"true".equals(codeCompliant)) {

											logger.info("request security information (timeSyncAppSync="
													+ timeSinceAppSync + ", codePresent=" + codePresent
													+ ", codeCompliant=" + codeCompliant + ", encryptionStatus="
													+ encryptionStatus + ")");

											response = createSimpleRequestCommand(
													"00000001-0001-0001-0001-000000000002", "SecurityInfo");
											securityInformationRequested = true;

										} else {

											logger.info("skipping request security information");
											securityInformationRequested = true;
										}

									}
								}
							}
						}
					}
				}
			}
		}

		return response;
	}

	/**
	 * Find the transition to be executed.
	 * 
	 * The database is queried for the active transitions assigned to the device and the oldest one
	 * is returned.
	 * 
	 * @return the transition to be executed, or null if no active transition is available
	 */

	private TransitionDTO findActiveTransition() {
		logger.debug("findActiveTransition()");

		TransitionDAO transitionDao = factory.getTransitionDAO();
		TransitionFilter transitionFilter = new TransitionFilter();
		transitionFilter.setCustomer(this.deviceDto.getCustomerId());
		transitionFilter.setDeviceId(this.deviceDto.getId());
		// Statuses 4, 5 and 6 are the pending states searched for. Sorting ascending on field 4
		// and taking element 0 gives the first transition in that order.
		transitionFilter.setStatus(new Integer[] { new Integer(4), new Integer(5), new Integer(6) });
		transitionFilter.setSortField(4);
		transitionFilter.setSortOrder(Filter.ASCENDING);

		TransitionDTO[] transitionDto = null;

		try {

			factory.beginTransaction();
			transitionDto = transitionDao.selectTransition(transitionFilter);
			factory.commitTransaction();

		} catch (SelectException e) {

			// A select error is treated like "no transition". The device then gets the
			// DeviceInformation path instead.
			logger.error("could not select transisiton for device id " + deviceDto.getId());
			factory.rollbackTransaction();
		}

		if (transitionDto == null || transitionDto.length == 0) {

			return null;
		}

		return transitionDto[0];
	}

	/**
	 * Find the transition a given command belongs to.
	 * 
	 * The database is queried for the transition assigned to the device and containing the given
	 * command and the object of the transition is returned.
	 * 
	 * @param rcsMoId -
	 *            The id of the rcs object the command uses
	 * @return the transition using this command
	 * @throws TransitionNotFoundException If no transition is found using the given command
	 */
	private TransitionDTO findTransitionForCommand(Integer rcsMoId) throws TransitionNotFoundException {

		logger.debug("findTransitionForCommand");

		TransitionDAO transitionDao = factory.getTransitionDAO();
		TransitionFilter transitionFilter = new TransitionFilter();
		transitionFilter.setCustomer(this.deviceDto.getCustomerId());
		transitionFilter.setDeviceId(deviceDto.getId());
		transitionFilter.setRcsObjectId(rcsMoId);

		TransitionDTO[] transitionDto = null;

		try {

			factory.beginTransaction();
			transitionDto = transitionDao.selectTransition(transitionFilter);
			factory.commitTransaction();

		} catch (SelectException e) {

			logger.error("could not select transition for rcs mo id " + rcsMoId);
			factory.rollbackTransaction();
		}

		if (transitionDto == null) {

			// Exactly one transition must reference the rcs object. Zero or several raise
			// TransitionNotFoundException.
			throw new TransitionNotFoundException("could not find transition for rcsmoid " + rcsMoId);

		} else if (transitionDto.length != 1) {

			throw new TransitionNotFoundException("found " + transitionDto.length
					+ " transitions for rcsmoid " + rcsMoId + ", but should be exactly one");

		} else {

			return transitionDto[0];
		}
	}

	/**
	 * Checks if the last command was a mdm profile removal
	 * 
	 * @param command -
	 *            The command to be checked
	 * @return true if the last command is a mdm profile removal
	 */
	private boolean isMdmProfileRemoval(IOSMDMCommandDTO command) {

		if (!command.getName().equals("RemoveProfile")) {
			return false;
		}

		String mdmIdentifier = deviceUtils.getProperty(deviceDto, "iOS MDM profile identifier");
		// Without a stored MDM profile identifier, no removal is treated as our own.
		if (mdmIdentifier == null) {
			return false;
		}

		try {

			XMLPropertyListConfiguration plist = new XMLPropertyListConfiguration();
			// The stored command plist is parsed again, because only its Command.Identifier shows
			// which profile was removed.
			plist.load(new ByteArrayInputStream(command.getPlist().getBytes("UTF-8")));
			String type = plist.getString("Command.RequestType");
			if (type == null || !type.equals("RemoveProfile")) {
				return false;
			}

			String identifier = plist.getString("Command.Identifier");
			if (identifier == null) {
				return false;
			}

			return identifier.equals(mdmIdentifier);

		} catch (Exception e) {
			logger.warn("could not parse plist to check for mdm profile removal", e);
			return false;
		}

	}

	/**
	 * Creates a command to get DeviceInformation, if it is an appropriate transition an additional
	 * command is added to the transition.
	 * 
	 * @param uuid -
	 *            The uuid to be used by the command
	 * @return the command to get DeviceInformation for the device
	 */
	private IOSMDMResponse createDeviceInformationCommand(String uuid) {

		logger.debug("createDeviceInformationCommand()");

		String plist = null;

		// rcsMo is set only in handleCommand. Inside a transition the query is also saved as a
		// command of that transition, so its result can be found by UUID.
		if (rcsMo != null) {

			try {

				/*
				 * Create command and plist
				 */
				IOSMDMCommandDeviceInfo command = new IOSMDMCommandDeviceInfo(uuid);

				IOSMDMCommand newCommand = new IOSMDMCommand();
				newCommand.setName("DeviceInformation");
				newCommand.setCommandUUID(uuid);
				plist = command.requestToPlistXml();
				newCommand.setPlist(plist);

				/*
				 * Add to transition and save
				 */
				((RcsMoIOSMDMCommand) rcsMo).addIOSMDMCommand(newCommand);

				RcsMoBO rcsmobo = new RcsMoBO();
				rcsmobo.setCustomerId(this.deviceDto.getCustomerId());
				rcsmobo.setDetailed(rcsMo, "[system]");

			} catch (Exception e) {
				// Append failure is only logged at debug level. The plist built before the failure
				// is still sent if it was created.
				logger.debug("could not append device information command to transition "
						+ this.transition.getId(), e);
			}

		} else {

			// Outside a transition the query is only sent and never stored.
			IOSMDMCommandDeviceInfo command = new IOSMDMCommandDeviceInfo(uuid);
			plist = command.requestToPlistXml();
		}

		IOSMDMResponse response = new IOSMDMResponseImpl();
		response.setPlist(plist);
		response.setNoMoreCommands(false);

		return response;
	}

	/**
	 * Creates a simple request command, if it is an appropriate transition an additional command is
	 * added to the transition.
	 * 
	 * @param uuid -
	 *            The uuid to be used by the command
	 * @param requestType -
	 *            The requestType to be used
	 * @return the command to get a specific request type
	 */
	private IOSMDMResponse createSimpleRequestCommand(String uuid, String requestType) {

		logger.debug("createSimpleRequestCommand()");

		String plist = null;

		if (rcsMo != null) {

			try {

				/*
				 * Create command and plist
				 */
				IOSMDMCommandSimpleRequest command = new IOSMDMCommandSimpleRequest(uuid, requestType);

				IOSMDMCommand newCommand = new IOSMDMCommand();
				newCommand.setName(requestType);
				newCommand.setCommandUUID(uuid);
				plist = command.requestToPlistXml();
				newCommand.setPlist(plist);

				/*
				 * Add to transition and save
				 */
				((RcsMoIOSMDMCommand) rcsMo).addIOSMDMCommand(newCommand);

				RcsMoBO rcsmobo = new RcsMoBO();
				rcsmobo.setCustomerId(this.deviceDto.getCustomerId());
				rcsmobo.setDetailed(rcsMo, "[system]");

			} catch (Exception e) {
				logger.debug("could not append " + requestType + " command to transition "
						+ this.transition.getId(), e);
			}

		} else {

			IOSMDMCommandSimpleRequest command = new IOSMDMCommandSimpleRequest(uuid, requestType);
			plist = command.requestToPlistXml();
		}

		IOSMDMResponse response = new IOSMDMResponseImpl();
		response.setPlist(plist);
		response.setNoMoreCommands(false);

		return response;
	}

	/**
	 * Creates a response message from the given transition. If the transition contains at least one
	 * command which has not been completed, that command is returned otherwise a null reference is
	 * returned.
	 * 
	 * @param transitionDTO -
	 *            The transition whose commands are checked
	 * @return the response which is to be send to a client
	 */
	private IOSMDMResponse createResponseFromTransition(TransitionDTO transitionDTO) {

		logger.debug("createResponseFromTransition()");

		IOSMDMResponse response = null;

		/*
		 * Get all commands belonging to this transition
		 */
		IOSMDMCommandDAO commandDao = factory.getIOSMDMCommandDAO();
		IOSMDMCommandFilter filter = new IOSMDMCommandFilter();
		filter.setCustomer(transitionDTO.getCustomerId());
		filter.setForeignId(transitionDTO.getRcsobjectId());

		IOSMDMCommandDTO[] commandDtos = null;

		/*
		 * Query all commands associated with this transition
		 */
		factory.beginTransaction();
		try {

			commandDtos = commandDao.selectIOSMDMCommand(filter);

			factory.commitTransaction();
		} catch (Exception e) {
			factory.rollbackTransaction();
			logger.error("could not query commands for transition id " + transitionDTO.getId());
		}

		if (commandDtos == null || commandDtos.length == 0) {
			return null;
		}

		// UUIDs are captured only on the first call after an Idle reset. Commands appended later,
		// such as detail queries, count as additional commands, not transition commands.
		if (taskDtoUUIDs == null) {

			taskDtoUUIDs = new ArrayList<String>();
			for (int i = 0; i < commandDtos.length; i++) {
				taskDtoUUIDs.add(commandDtos[i].getCommandUUID());
			}
		}

		/*
		 * Look if there is a command with result "WaitForUserInteraction" in this transition
		 */
		waitForUserInteractionRequired = false;
		for (int i = 0; i < commandDtos.length; i++) {
			if ("WaitForUserInteraction".equals(commandDtos[i].getResult())) {
				waitForUserInteractionRequired = true;
				break;
			}
		}

		/*
		 * Check transition for EAS profile install and resolve commands
		 */
		for (int i = 0; i < commandDtos.length; i++) {

			/*
			 * Check if the next command is "ResolveActiveSyncId"
			 */
			if (commandDtos[i].getName().equals("ResolveActiveSyncId")) {

				/*
				 * Check if the device runs iOS 4 or 5, and in that case ignore the ResolveActiveSyncId
				 * command
				 */
				String osVersion = deviceUtils.getProperty(deviceDto, "OSVersion");
				// On OSVersion 4.x and 5.x the resolve step is marked Acknowledged without being
				// sent. An unknown version takes the profile-install path.
				if (osVersion != null && (osVersion.startsWith("4.") || osVersion.startsWith("5."))) {

					if (commandDtos[i].getResult() == null) {
						logger
								.info("command is \"ResolveActiveSyncId\" but os version is lower than 6, so command will be ignored");
						commandDtos[i].setResult("Acknowledged");

						final IOSMDMCommandDAO commandDAO = factory.getIOSMDMCommandDAO();
						factory.beginTransaction();
						try {

							commandDAO.updateIOSMDMCommand(commandDtos[i], "[system]");
							factory.commitTransaction();

						} catch (Exception e) {
							logger.error("could not update ios mdm command dto", e);
							factory.rollbackTransaction();

						}

					}

				} else {

					/*
					 * If the command has not been sent or it has been sent already and it was also returned (as
					 * NotNow) install a profile containing a temp eas account
					 */
					if (commandDtos[i].getResult() == null
							|| commandDtos[i].getResult().equals("NotNow")) {

						logger.info("command is \"ResolveActiveSyncId\" and needs to install temp eas profile");

						/*
						 * Prepare eas fake account
						 */

						MobileConfig newCfg = new MobileConfig();
						newCfg.setPayloadDisplayName("EDM ActiveSync Resolver");
						newCfg.setPayloadOrganization("Example Device Management");
						newCfg.setPayloadDescription("EDM ActiveSync Resolver");
						newCfg.setPayloadVersion(1);
						newCfg.setPayloadIdentifier(RESOLVE_ACTIVESYNCID_PROFILE_IDENTIFIER);
						newCfg.setPayloadRemovalDisallowed(true);
						ProfileRemovalPassword removalPwd = new ProfileRemovalPassword();
						removalPwd.setRemovalPassword("secret");
						newCfg.setProfileRemovalPassword(removalPwd);

						final CustomerUtils custUtils = new CustomerUtils(factory);

						EasAccount eas1 = new EasAccount();

						eas1.setHost(BoUtil.getInstance().getCoreEasIdServletUrl(
								custUtils.getCustomerServerFqdn(deviceDto.getCustomerId())));
						eas1.setEMailAddress("mdm@mdm");
						// The account user name follows the same "<customerId>_<deviceId>" form as
						// the client certificate CN.
						eas1.setUserName(deviceDto.getCustomerId() + "_" + deviceDto.getId());
						// The password is the device insert time in milliseconds, for example
						// "1300000000000".
						eas1.setPassword(String.valueOf(deviceDto.getInsertDate().getTime()));
						eas1.setSsl(true);
						newCfg.addEasAccount(eas1);

						byte[] easFakeProfile = newCfg.toPlist().getBytes();

						// Create command
						final IOSMDMCommandInstallProfile cmd = new IOSMDMCommandInstallProfile(commandDtos[i].getCommandUUID(),
								easFakeProfile);

						response = new IOSMDMResponseImpl();
						response.setNoMoreCommands(false);
						response.setPlist(cmd.requestToPlistXml());

						logger.debug("next command is " + commandDtos[i].getName());

						// Set so that handleCommand ends the session instead of querying device
						// details while the profile is installed.
						resolveActiveSyncIdProfileInstalled = true;

						return response;

					} else if (commandDtos[i].getResult().equals("WaitForUserInteraction")
							&& resolveActiveSyncIdProfileInstalled == false) {

						final DeviceInfo2 info = new DeviceInfo2(deviceDto);

						// If the ActiveSync ID has been resolved remove the fake profile
						if (info.isActiveSyncIdResolved()) {

							logger.info("command is \"ResolveActiveSyncId\" and needs to remove temp eas profile");

							// The property is removed before the removal command is sent, so a
							// later session does not send the removal again.
							deviceUtils.removeProperty(deviceDto, "ActiveSync ID Resolved");

							// Create command
							IOSMDMRemoveProfile cmd = new IOSMDMRemoveProfile(commandDtos[i].getCommandUUID(),
									RESOLVE_ACTIVESYNCID_PROFILE_IDENTIFIER);

							response = new IOSMDMResponseImpl();
							response.setNoMoreCommands(false);
							response.setPlist(cmd.requestToPlistXml());

							logger.debug("next command is " + commandDtos[i].getName());

							return response;

						} else {
							/*
							 * If the ActiveSyncID has not been resolved yet, allow the workflow to continue.
							 */
							logger.info("command is \"ResolveActiveSyncId\" but ActiveSync Ids are not yet resolved");
						}
					}

				}
			}

			// Commands with a non-empty result other than NotNow are done and skipped. NotNow and
			// unsent commands are resent, and the first one found is returned.
			if (response != null || (commandDtos[i].getResult() != null && commandDtos[i].getResult().length() != 0 && !commandDtos[i].getResult().equalsIgnoreCase("NotNow"))) {
				continue;
			}

			/*
			 * Create a response containing the commandDto
			 */
			String plist = commandDtos[i].getPlist();

			/*
			 * Check if the next command is of type "InstallProfile", for this commands plist must be
			 * created on the fly
			 */
			if (commandDtos[i].getName().equals("InstallProfile")) {

				/*
				 * Rebuild the command with the decrypted profile payload
				 */
				try {

					/*
					 * Extract the data from command plist
					 */
					XMLPropertyListConfiguration xmlConfig = new XMLPropertyListConfiguration();

					// Stored InstallProfile payloads may be AES encrypted. The command is rebuilt
					// so the device receives the plain profile under the same UUID.
					ByteArrayInputStream bais = new ByteArrayInputStream(plist.getBytes("UTF-8"));
					xmlConfig.load(bais);

					String uuid = (String) xmlConfig.getProperty("CommandUUID");

					byte[] profileBytes = (byte[]) xmlConfig.getProperty("Command.Payload");
					AES aes = new AES();
					if (aes.isEncrypted(profileBytes)) {
						profileBytes = aes.decrypt(profileBytes);
					}

					final IOSMDMCommandInstallProfile installProfile = new IOSMDMCommandInstallProfile(uuid,
							profileBytes);

					plist = installProfile.requestToPlistXml();

				} catch (Exception e) {

					logger.error("could not decrypt iOS MDM command=\"" + commandDtos[i]
							+ "\" for device=\"" + this.deviceDto + "\"", e);

					// A decryption failure returns null, so the caller treats the transition as
					// having nothing left to send.
					return null;
				}

			} else if ("Settings".equals(commandDtos[i].getName())) {

				try {
					final AES aes = new AES();
					// For Settings, the whole stored plist is encoded and encrypted, not just a
					// payload field.
					plist = new String(aes.decodeAndDecrypt(plist), "UTF-8");
				} catch (Exception e) {
					logger.error("could not decrypt iOS MDM command=\"" + commandDtos[i]
							+ "\" for device=\"" + this.deviceDto + "\"", e);

					return null;
				}

			}

			/*
			 * If the next command is an InstallApplication command, set the flag indicating that
			 * ManagedApplicationList has been requested already to true, so it is not requested in this
			 * session
			 */
			if (commandDtos[i].getName().equals("InstallApplication")) {
				logger.info("command is InstallApplication, skipping ManagedApplicationList in this session");
				// The command about to be sent changes the managed app list, so querying it in
				// this session is skipped.
				managedAppListRequested = true;
			}

			response = new IOSMDMResponseImpl();
			response.setNoMoreCommands(false);
			response.setPlist(plist);

			logger.debug("next command is " + commandDtos[i].getName());

			break;
		}

		return response;
	}

	/**
	 * Find the device with the given udid which makes this connection. The database is queried and if
	 * there is exactly one device found for the udid it is returned.
	 * 
	 * @param udid -
	 *            The udid of the device
	 * @return the device to be used for this management session
	 * @throws DeviceNotFoundException thrown if the response does not belong to a device, specified by
	 *           the udid
	 * @throws PersistenceException thrown if no settings could be loaded for the udid, due to any
	 *           error while reading from the persistence layer
	 * @throws MultipleDevicesFoundException thrown if more than one device is found for the provided
	 *           UDID
	 */
	private DeviceDTOWithApps getDeviceByUDID(String udid) throws DeviceNotFoundException,
			PersistenceException, MultipleDevicesFoundException {

		logger.debug("getDeviceByUDID()");

		DeviceDAO deviceDao = factory.getDeviceDAO();
		DeviceSortFilter filter = new DeviceSortFilter();
		// UDIDs are searched across all customers, because a message identifies a device only by
		// UDID.
		filter.setFindDevicesOfAllCustomers();

		filter.setPropertyKeys(new String[] { "UDID" });
		filter.setPropertyValues(new String[] { udid });

		DeviceDTO[] matchingDevices = null;

		factory.beginTransaction();
		try {

			matchingDevices = deviceDao.selectDevice(filter);
			factory.commitTransaction();

		} catch (Throwable e) {
			factory.rollbackTransaction();
			throw new PersistenceException("could not get list of devices with udid=\"" + udid + "\"", e);
		}

		// Zero matches rejects the device and more than one needs manual cleanup. Only a single
		// match is accepted.
		if (matchingDevices.length == 0) {

			throw new DeviceNotFoundException("rejecting unknown device with udid \"" + udid
					+ "\" during iOS MDM session");

		} else if (matchingDevices.length != 1) {

			throw new MultipleDevicesFoundException(
					"found more than one device in db, for udid " + udid);
		} else {

			return new DeviceDTOWithApps(matchingDevices[0]);
		}
	}

	/**
	 * Searches the devices of all customers for devices with the given UDID.
	 * 
	 * @param udid of the device
	 * @return A List<DeviceDTO>
	 * @throws PersistenceException
	 */
	private List<DeviceDTO> getDevicesWithUDID(String udid) throws PersistenceException {

		logger.debug("getDevicesWithUDID()");

		CustomerDTO[] customers = new CustomerDTO[0];

		// Get all customer
		CustomerSortFilter csf = new CustomerSortFilter();
		CustomerDAO cdao = factory.getCustomerDAO();

		csf.setCustomer(null);
		try {

			factory.beginTransaction();
			customers = cdao.selectCustomer(csf);
			factory.commitTransaction();

		} catch (Throwable e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could get list of customers", e);
		}

		// Search devices with the same udid for every customer
		List<DeviceDTO> matchingDevicesFound = new ArrayList<DeviceDTO>();

		// Each customer is queried separately. One failed query aborts the whole search with
		// PersistenceException.
		for (CustomerDTO customerDTO : customers) {
			DeviceDAO deviceDao = factory.getDeviceDAO();
			DeviceSortFilter filter = new DeviceSortFilter();
			filter.setPropertyKeys(new String[] { "UDID" });

			filter.setPropertyValues(new String[] { udid });
			filter.setCustomer(customerDTO.getId());

			DeviceDTO[] deviceDtos = null;

			try {

				factory.beginTransaction();
				deviceDtos = deviceDao.selectDevice(filter);
				factory.commitTransaction();

				for (DeviceDTO dto : deviceDtos) {
					matchingDevicesFound.add(dto);
				}

			} catch (Exception e) {
				factory.rollbackTransaction();
				throw new PersistenceException("could not query devices with udid " + udid, e);
			}

		}

		return matchingDevicesFound;

	}

	/**
	 * Find the device with the given customer id and device id. The database is queried if the device
	 * belongs to the given customer id and if so, the device is returned.
	 * 
	 * @param customerId -
	 *            The id of the customer to whom the device needs to belong
	 * @param deviceId -
	 *            The id of the device
	 * @return the device to be used for this management session
	 * @throws DeviceNotFoundException thrown if the device does not belong to the given customer
	 * @throws PersistenceException thrown if the device could not be loaded, due to any error while
	 *           reading from the persistence layer
	 */
	private DeviceDTOWithApps getDeviceById(int customerId, int deviceId)
			throws DeviceNotFoundException, PersistenceException {

		logger.debug("getDeviceById()");

		DeviceDAO deviceDao = factory.getDeviceDAO();
		DeviceDTO deviceDto = null;

		try {

			factory.beginTransaction();
			deviceDto = deviceDao.findDevice(deviceId);
			factory.commitTransaction();

			// A device id that exists under another customer is reported as not found. This keeps
			// one customer's certificate CN from selecting another customer's device.
			if (!deviceDto.getCustomerId().equals(customerId)) {
				throw new DeviceNotFoundException("found device with id=" + deviceId
						+ ", but it does not belong to customer with id=" + customerId);
			}

			return new DeviceDTOWithApps(deviceDto);

		} catch (DeviceNotFoundException e) {
			// Rethrown without rollback, because the transaction was already committed before the
			// ownership check.
			throw e;
		} catch (Exception e) {

			factory.rollbackTransaction();
			throw new PersistenceException("could not query device with customerId=" + customerId
					+ " and deviceId=" + deviceId, e);
		}
	}

	/**
	 * Search for commandDTO by commandUUID. If multiple commands or a none with the given commandUUID
	 * do exist a CommandNotFoundException will be thrown
	 * 
	 * @param commandUUID
	 * @return the IOSMDMCommandDTO
	 * @throws CommandNotFoundException
	 */
	private IOSMDMCommandDTO searchCommandDTO(String commandUUID) throws CommandNotFoundException {

		IOSMDMCommandFilter filter = new IOSMDMCommandFilter();
		filter.setCommandUUID(commandUUID);

		logger.debug("CommandDTO Filter is " + filter.toString());

		IOSMDMCommandDTO[] commands = null;
		try {

			final IOSMDMCommandDAO dao = factory.getIOSMDMCommandDAO();
			factory.beginTransaction();
			commands = dao.selectIOSMDMCommand(filter);
			factory.commitTransaction();

		} catch (Exception e) {
			factory.rollbackTransaction();
			throw new CommandNotFoundException("could not query command by commandUUID=" + commandUUID);
		}

		if (commands == null) {
			throw new CommandNotFoundException("could not find command with UUID=" + commandUUID
					+ " in database");
		}

		// More than one match is treated like no match. Every match is logged for diagnosis.
		if (commands.length != 1) {

			for (int i = 0; i < commands.length; i++) {
				logger.debug("found command uuid  \"" + commands[i].getCommandUUID() + "\", command \""
						+ commands[i] + "\"");
			}

			throw new CommandNotFoundException("found " + commands.length + " commands for UUID="
					+ commandUUID + " in database, but should be exactly one");
		}

		return commands[0];

	}

	/**
	 * Verifies the given request with the given fingerprint to make sure the request is sent by the
	 * given device. If no fingerprint or no signature is found an error is thrown, and if the
	 * signature does not match the signed content, or the client certificate with the expected
	 * fingerprint is missing, an error will be thrown as well
	 * 
	 * @param request -
	 *            The request object containing signature and content
	 * @param device -
	 *            The device for which this connection was initiated
	 * @param expectedFingerprint -
	 *            The fingerprint the client certificate of the device should have
	 * @throws ProtocolException If the signature cannot be verified, which indicates that there is an
	 *           inconsistency between signature and certificate
	 * @throws UnauthorizedDeviceException if the device has no fingerprint or the client certificate
	 *           with the expected fingerprint is not found
	 */
	private void verifyCertificateFingerprint(IOSMDMRequest request, DeviceDTO device,
			String expectedFingerprint) throws ProtocolException, UnauthorizedDeviceException {

		// A device with no stored fingerprint can never be authorized by signature.
		if (expectedFingerprint == null || expectedFingerprint.length() == 0) {
			throw new UnauthorizedDeviceException("device has no fingerprint to check, unauthorized");
		}

		if (request.getSignature() == null || request.getSignature().length() == 0) {

			// The message says "udid", but the value logged is the HTTP session id.
			throw new SignatureNotFoundException(
					"iOS MDM signature certificate not found in request, udid is \""
							+ this.httpSessionId
							+ "\". The device cannot be identified and enrollment or sync will fail. The device needs to be re-enrolled.");
		}

		boolean signatureCorrect = false;
		boolean verified = false;

		try {

			// The signature is detached. It is checked against the raw request body, so the body
			// must be exactly the bytes the device signed.
			CMSProcessableByteArray content = new CMSProcessableByteArray(request.getRawContent());
			CMSSignedData signedData = new CMSSignedData(content, new BASE64Decoder()
					.decodeBuffer(request.getSignature()));

			CertStore certs = signedData.getCertificatesAndCRLs("Collection", "BC");

			// Selects the signer certificates whose subject contains the customer id and the device id
			CertSelector selector = new SubjectCertSelector("CN=" + device.getCustomerId() + "_"
					+ device.getId());

			SignerInformationStore signers = signedData.getSignerInfos();
			Collection<SignerInformation> signerList = signers.getSigners();
			Iterator<SignerInformation> signerIter = signerList.iterator();
			while (signerIter.hasNext()) {

				SignerInformation signer = signerIter.next();
				Collection<? extends Certificate> certCollection = certs.getCertificates(signer
						.getSID());
				for (Certificate certificate : certCollection) {

					X509Certificate cert = (X509Certificate) certificate;
					try {
						// Verifying with any signer's certificate makes the signature valid. The
						// fingerprint check below decides which device sent it.
						if (signer.verify(cert.getPublicKey(), "BC")) {
							verified = true;

							if (selector.match(cert)) {

								String subject = cert.getSubjectX500Principal().getName();

								logger.debug("found matching certificate with SubjectDN=\"" + subject + "\"");

								// The fingerprint is the SHA-1 of the DER-encoded certificate as a
								// hex string, compared exactly with the stored value.
								MessageDigest md = MessageDigest.getInstance("SHA1");
								md.update(cert.getEncoded());

								byte[] fp = md.digest();
								String sha1 = StringUtilities.byteToHexStr(fp);

								if (expectedFingerprint.equals(sha1)) {
									logger.debug("SHA-1 fingerprint from request is correct (" + sha1 + ")");
									signatureCorrect = true;
								}
							}
							// Only the first certificate that verifies is considered for each
							// signer.
							break;
						}
					} catch (CMSException e) {
						// This exception is caught by the outer catch and wrapped again as "could
						// not check client certificate".
						throw new ProtocolException("request signature is wrong, reason: " + e.getMessage());
					}
				}

			}

		} catch (Exception e) {
			throw new ProtocolException("could not check client certificate", e);
		}

		// A bad signature is reported as ProtocolException before any fingerprint mismatch.
		// Callers let only the UnauthorizedDeviceException case pass in performance test mode.
		if (!verified) {
			throw new ProtocolException("request signature is wrong, does not match content");
		}

		if (!signatureCorrect) {
			throw new UnauthorizedDeviceException("client certificate not found or invalid");
		}

	}

	/**
	 * Extracts the Customer ID and Device ID from the Signer Certificate of the HTTP Request.
	 * 
	 * @param request containing the iOS Mdm signer certificate
	 * @return the customer and device id or null in case the certificate could not be found
	 * @throws ProtocolException on error.
	 */
	private Integer[] getDeviceAndCustomerIdFromCertificate(IOSMDMRequest request)
			throws ProtocolException {

		logger.debug("getDeviceAndCustomerIdFromCertificate()");

		if (request.getSignature() == null || request.getSignature().length() == 0) {
			throw new SignatureNotFoundException(
					"iOS MDM signature certificate not found in enrollment request, udid is \""
							+ this.httpSessionId
							+ "\". The device cannot be identified and enrollment will fail. The device needs to be re-enrolled.");
		}

		try {

			CMSProcessableByteArray content = new CMSProcessableByteArray(request.getRawContent());
			CMSSignedData signedData = new CMSSignedData(content, new BASE64Decoder()
					.decodeBuffer(request.getSignature()));

			CertStore certs = signedData.getCertificatesAndCRLs("Collection", "BC");
			CertSelector selector = new SubjectWithIDsInCNCertSelector();
			// The selector keeps only subjects that start with "CN=<digits>_<digits>", so the id
			// parsing below sees that form.
			Collection<? extends Certificate> certList = certs.getCertificates(selector);
			for (Iterator iterator = certList.iterator(); iterator.hasNext();) {
				Certificate cert = (Certificate) iterator.next();

				String subject = ((X509Certificate) cert).getSubjectX500Principal().getName();

				logger.debug("found matching certificate with SubjectDN=\"" + subject + "\"");

				Integer customerId = null;
				Integer deviceId = null;

				// Subject has the form "CN=<customerId>_<deviceId>,..."
				int start = subject.indexOf("=");
				int underscore = subject.indexOf("_");
				int end = subject.indexOf(",");

				// Example: "CN=12_345,O=x" gives start 2, underscore 5, end 9, so customer 12 and
				// device 345. A subject without a comma makes substring throw, which surfaces as
				// ProtocolException.
				customerId = Integer.parseInt(subject.substring(start + 1, underscore));
				deviceId = Integer.parseInt(subject.substring(underscore + 1, end));

				logger.debug("extracted customerId=" + customerId + " and deviceId=" + deviceId
						+ " from certificate");

				// Only the first matching certificate is used.
				return new Integer[] { customerId, deviceId };

			}

		} catch (Exception e) {
			throw new ProtocolException("could not check client certificates", e);
		}

		// Reached when no certificate matches. TokenUpdate treats this as unauthorized.
		return null;

	}

	/**
	 * Updates the transition state for the current engine instance transition without a specific
	 * sceduled date
	 * 
	 * @see IOSMDMEngineImpl#updateTransitionState(short, short, Date)
	 */
	private void updateTransitionState(short errorCode, short status) throws Exception {
		updateTransitionState(errorCode, status, null);
	}

	/**
	 * Updates the transition state for the current engine instance transition.
	 * 
	 * @param errorCode - The new error code of the transition
	 * @param status - The new status of the transition
	 * @param scheduledDate - The new scheduled date of the transition
	 */
	private void updateTransitionState(short errorCode, short status, Date scheduledDate)
			throws Exception {

		/*
		 * Nothing to update without a transition
		 */
		if (this.transition == null) {
			// Callers may run this without a transition, for example on the DeviceInformation
			// path.
			return;
		}

		TransitionDAO transitionDao = factory.getTransitionDAO();

		try {

			factory.beginTransaction();

			/*
			 * Find current transition
			 */
			transition = transitionDao.findTransition(transition.getId());

			/*
			 * Check if a new scheduleDate is given
			 */
			if (scheduledDate != null) {
				transition.setScheduledDate(scheduledDate);
			}

			transition.setUpdateDate(new Date());
			transition.setStatus(status);
			transition.setErrorCode(errorCode);
			transitionDao.updateTransition(transition, "[system]");
			factory.commitTransaction();

		} catch (Exception e) {
			logger.error("could not update transition \"" + transition + "\"", e);
			factory.rollbackTransaction();

			// Rethrown after rollback. Callers decide whether a failed state update aborts
			// processing.
			throw e;
		}

	}

	/**
	 * Updates the given commandDto.
	 * 
	 * @param commandDTO -
	 *            The command to be updated
	 * @throws IllegalArgumentException On invalid command passed
	 * @throws UpdateException On data layer errors
	 */
	private void updateCommandDto(IOSMDMCommandDTO commandDTO) throws IllegalArgumentException,
			UpdateException {

		logger.debug("updateCommandDto()");

		final IOSMDMCommandDAO commandDAO = factory.getIOSMDMCommandDAO();

		factory.beginTransaction();
		try {

			commandDAO.updateIOSMDMCommand(commandDTO, "[system]");

		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;

		} catch (UpdateException e) {
			factory.rollbackTransaction();
			throw e;
		}

		// Commit happens only when the update throws neither exception. Other runtime exceptions
		// leave the transaction open.
		factory.commitTransaction();
	}

	/**
	 * Stops the engine. The engine frees the loaded structures and internal objects of the session.
	 */
	public void endSession() {

		logger.info("endSession() for sessionId=\"" + this.httpSessionId
				+ "\", duration=" + (System.currentTimeMillis() - creationTimestamp) + "ms");

		// The manager is cleared as well, so this engine instance cannot process further messages
		// after endSession.
		this.deviceDto = null;
		this.manager = null;
		this.transition = null;
		this.commandDto = null;
		this.rcsMo = null;

	}

	/**
	 * Returns the http session id of the device servicing
	 * 
	 * @return the session id
	 */
	public String getHttpSessionId() {
		return this.httpSessionId;
	}

	/**
	 * Sets the http session id of the device servicing
	 * 
	 * @param sessionId - the session id of the client connection
	 */
	public void setHttpSessionId(String sessionId) {
		this.httpSessionId = sessionId;
	}

	private void updateBootstrapTransitions(Integer transitionId, short status, short errorCode) {
		logger.info("updateBootstrapTransitions()");

		// A null id or the value 1 means "no specific transition". In that case the bootstrap
		// transitions are found by state.
		if (transitionId != null && !transitionId.equals(1)) {
			updateBootstrapTransitionsViaTransitionId(transitionId, status, errorCode);
		} else {
			updateBootstrapTransitionsViaTransitionState(status, errorCode);
		}
	}

	/**
	 * Updates the bootstrap transitions of the device which are found by their transition state
	 */
	private void updateBootstrapTransitionsViaTransitionState(short status, short errorCode) {

		logger.info("updateBootstrapTransitionsViaTransitionState()");

		TransitionDAO transitionDao = factory.getTransitionDAO();
		TransitionFilter transitionFilter = new TransitionFilter();
		// Transitions in status 100 or 8 are candidates. Only those whose rcs object type is
		// "IOSMDMBootstrap" are updated.
		transitionFilter.setStatus(new Integer[] { new Integer(100), new Integer(8) });
		transitionFilter.setDeviceId(deviceDto.getId());
		TransitionDTO[] transitionDto = null;
		factory.beginTransaction();
		try {
			transitionDto = transitionDao.selectTransition(transitionFilter);
			factory.commitTransaction();
		} catch (SelectException e) {
			factory.rollbackTransaction();
			logger.error("Could not request transitions, device=\"" + deviceDto + "\"", e);
			return;
		}

		if (transitionDto.length == 0) {
			logger.info("could not find any bootstrap transitions for device \"" + deviceDto
					+ "\", with state \"" + 100 + "\" or \"" + 8 + "\"");
		}

		for (int i = 0; i < transitionDto.length; i++) {

			boolean updateTransition = false;
			RcsMoDTO rcsDto = null;
			factory.beginTransaction();
			try {
				rcsDto = factory.getRcsMoDAO().findRcsMo(transitionDto[i].getRcsobjectId());
				factory.commitTransaction();
			} catch (Exception e) {
				factory.rollbackTransaction();
				logger.error("Could not find rcsmo, transition=\"" + transitionDto[i] + "\"", e);
				// A transition whose rcs object cannot be loaded is skipped. The rest are still
				// processed.
				continue;
			}

			if (rcsDto != null && "IOSMDMBootstrap".equals(rcsDto.getObjectType())) {

				transitionDto[i].setExecutionDate(new Date());
				transitionDto[i].setStatus(status);
				transitionDto[i].setErrorCode(errorCode);
				updateTransition = true;

			}

			if (updateTransition) {
				/*
				 * Save the entity
				 */
				logger.info("Updating transition=\"" + transitionDto[i].getId()
						+ "\" to status=\"" + transitionDto[i].getStatus() + "\"");

				factory.beginTransaction();
				try {
					transitionDao.updateTransition(transitionDto[i], "[system]");
					factory.commitTransaction();
				} catch (Exception e) {
					factory.rollbackTransaction();
					logger.error("Could not update transition=\"" + transitionDto[i].getId()
							+ "\" for device=\"" + transitionDto[i].getDeviceDTO() + "\"");
				}
			}

		}

	}

	/**
	 * Update the bootstrap transitions via transition id
	 * 
	 * @param transitionId - the ID of the transition which should get an update
	 * @param status - the new status for this transition
	 * @param errorCode - if failed the error code
	 */
	private void updateBootstrapTransitionsViaTransitionId(Integer transitionId, short status,
			short errorCode) {

		logger.info("updateBootstrapTransitionsViaTransitionId()");

		TransitionDAO transitionDao = this.factory.getTransitionDAO();

		int attempts = 0;
		boolean success = false;
		TransitionDTO bootstrapTransition = null;

		try {
			while (!success) {
				try {
					attempts++;

					this.factory.beginTransaction();
					bootstrapTransition = transitionDao.findTransition(transitionId);

					// A transition id taken from a property is updated only when it belongs to the
					// current device.
					if (!bootstrapTransition.getDeviceDTO().getId().equals(deviceDto.getId())) {

						throw new Exception("could not update bootstrap transition \""
								+ bootstrapTransition + "\" because it does not belong to the device \""
								+ deviceDto + "\"");
					}

					/*
					 * Update the transition
					 */
					bootstrapTransition.setExecutionDate(new Date());
					bootstrapTransition.setStatus(status);
					bootstrapTransition.setErrorCode(errorCode);

					transitionDao.updateTransition(bootstrapTransition, "[system]");
					factory.commitTransaction();
					success = true;

					// Only enrollments outside a task bundle drop "SkipComplianceCheck" once
					// completed.
					if (!bootstrapTransition.getPackageName().startsWith("taskbundle: ")) {
						logger.info("completed non-bundle enrollment transition \""
								+ bootstrapTransition + "\" for device \"" + deviceDto + "\"");
						DeviceUtils devUtils = new DeviceUtils(factory);
						devUtils.removeProperty(deviceDto, "SkipComplianceCheck");
					}
				} catch (StaleObjectStateException e) {
					// A stale object gets one retry after rollback. A second stale failure is only
					// logged, and the transition stays as it was.
					if (attempts < 2) {
						this.factory.rollbackTransaction();
						logger.error("could not update transition \"" + bootstrapTransition
								+ "\", object state was stale");
						continue;

					} else {

						throw new Exception("could not update transition \"" + bootstrapTransition
								+ "\", object state was still stale after " + attempts + " attempts", e);
					}
				}
			}

		} catch (Exception e) {
			this.factory.rollbackTransaction();
			logger.error("Could not update bootstrap transition with id \"" + transitionId
					+ "\" for device=\"" + deviceDto + "\"", e);
		}

	}

	private class SubjectCertSelector implements CertSelector {

		private String subject;

		/**
		 * The selector which is matching a certificate to a specified subject dn
		 * 
		 * @param subject -
		 *            The subject the chosen certificate should use
		 */
		public SubjectCertSelector(String subject) {

			this.subject = subject;
		}

		@Override
		public SubjectCertSelector clone() {
			return new SubjectCertSelector(this.subject);
		}

		@Override
		public boolean match(Certificate cert) {

			if (!(cert instanceof X509Certificate)) {
				return false;
			}
			X509Certificate xcert = (X509Certificate) cert;
			// The subject matches when it contains the given text anywhere, not only when it
			// equals it.
			if (xcert.getSubjectX500Principal().getName().indexOf(subject) != -1) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Certificate selector used to get the signer certificate for an authentication request. It
	 * matches certificates whose subject starts with "CN=<customerId>_<deviceId>".
	 */
	private class SubjectWithIDsInCNCertSelector implements CertSelector {

		@Override
		public SubjectWithIDsInCNCertSelector clone() {
			return new SubjectWithIDsInCNCertSelector();
		}

		@Override
		public boolean match(Certificate cert) {
			if (!(cert instanceof X509Certificate)) {
				return false;
			}
			X509Certificate xcert = (X509Certificate) cert;
			final String subject = xcert.getSubjectX500Principal().getName();
			logger.debug("trying to match subject: " + subject);

			// Example: "CN=12_345,O=x" matches, while "O=x,CN=12_345" does not, because the CN
			// must come first.
			return subject.matches("CN=\\d+_\\d+.*");
		}

	}
}
