/*
 * Connects OMA DM devices to the sync framework by managing six per-device credential properties:
 * client username, password and nonce, and server id, password and nonce. createInitialDeviceData
 * generates them from the device IMEI and stores them. isInitialDeviceDataPresent checks that all
 * six keys exist, and removeDeviceData strips them from the device's property set. After a sync,
 * postprocessSync stamps the sync date, runs a compliance check and saves the device.
 */
package com.tornebex.smartman.oma.dm;

import com.tornebex.smartman.communication.SyncConnector;
import com.tornebex.smartman.communication.SyncConnectorException;
import com.tornebex.smartman.communication.SyncEndedMessage;
import com.tornebex.smartman.compliance.ComplianceChecker;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.exception.ComplianceCheckException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.oma.dm.security.NonceGenerator;
import com.tornebex.smartman.oma.ds.protocol.elements.SyncML;
import com.tornebex.smartman.tools.DeviceUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OmaDmManager implements SyncConnector {

	private static final long serialVersionUID = 7610909048295502986L;

	private static final Log logger = LogFactory.getLog(OmaDmManager.class);

	@Override
	public boolean isInitialDeviceDataPresent(DeviceDTO device, FileDataDAO fileDataDAO) throws SyncConnectorException {
		// Only the presence of each key is checked, not its value. The first missing key throws
		// from checkProperty, and any exception turns into false.
		try {

			checkProperty(device, "OmaDmClientUsername");
			checkProperty(device, "OmaDmClientPassword");
			checkProperty(device, "OmaDmClientNonce");
			checkProperty(device, "OmaDmServerId");
			checkProperty(device, "OmaDmServerPassword");
			checkProperty(device, "OmaDmServerNonce");

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean createInitialDeviceData(DeviceDTO device, SmDAOFactory factory, FileDataDAO fileDataDao)
			throws SyncConnectorException {
		DeviceUtils utils = new DeviceUtils(factory);
		NonceGenerator nonceGen = new NonceGenerator();

		String imei = utils.getProperty(device, "IMEI");
		// An IMEI of at least 15 characters is required. A shorter or missing one throws, and a
		// missing one appears as "null" in the message.
		if (imei != null && imei.length() >= 15) {

			// The IMEI serves as the client user name. The two nonces and both passwords are fresh
			// values from one NonceGenerator, in Base64 form.
			String clientUserName = imei;
			String serverNonce = nonceGen.nextAsBase64();
			String clientNonce = nonceGen.nextAsBase64();
			String clientPassword = nonceGen.nextAsBase64();
			String serverPassword = nonceGen.nextAsBase64();

			try {
				// Each property is written by its own call. An UpdateException from any of them is
				// wrapped in a SyncConnectorException.
				utils.setPropertyAndSaveInTransaction(device.getId(), "OmaDmClientUsername",
						clientUserName, "server", "[system]");
				utils.setPropertyAndSaveInTransaction(device.getId(), "OmaDmClientPassword",
						clientPassword, "server", "[system]");
				utils.setPropertyAndSaveInTransaction(device.getId(), "OmaDmClientNonce",
						clientNonce, "server", "[system]");

				// The server id is the same core identifier from BoUtil for every device, unlike
				// the generated secrets.
				utils.setPropertyAndSaveInTransaction(device.getId(), "OmaDmServerId", BoUtil
						.getInstance().getCoreOmaDmServerIdentifier(), "server", "[system]");
				utils
						.setPropertyAndSaveInTransaction(device.getId(), "OmaDmServerPassword",
								serverPassword, "server", "[system]");
				utils.setPropertyAndSaveInTransaction(device.getId(), "OmaDmServerNonce",
						serverNonce, "server", "[system]");

			} catch (UpdateException e) {
				throw new SyncConnectorException("could not save device properties for oma dm bootstrap", e);
			}
			return true;

		} else {
			throw new SyncConnectorException("valid IMEI required for bootstrap, imei is \"" + imei + "\"");
		}
	}

	/**
	 * remove all oma dm device properties from the device.
	 */
	@Override
	public boolean removeDeviceData(DeviceDTO device, SmDAOFactory daoFactory, FileDataDAO fileSystem)
			throws SyncConnectorException {

		// Matching properties are gathered first and removed afterwards, because removing from the
		// set while the for-each loop walks it could throw ConcurrentModificationException.
		Set<DevicePropertyDTO> remove = new HashSet<DevicePropertyDTO>();

		Set<DevicePropertyDTO> props = device.getDeviceProperties();
		for (DevicePropertyDTO prop : props) {
			if (prop.getPropertyKey().equals("OmaDmClientUsername")
					|| prop.getPropertyKey().equals("OmaDmClientPassword")
					|| prop.getPropertyKey().equals("OmaDmClientNonce")
					|| prop.getPropertyKey().equals("OmaDmServerId")
					|| prop.getPropertyKey().equals("OmaDmServerPassword")
					|| prop.getPropertyKey().equals("OmaDmServerNonce")) {
				remove.add(prop);
			}
		}
		props.removeAll(remove);
		// The method always answers true, and the change is made only on the set returned by
		// getDeviceProperties.
		return true;
	}

	@Override
	public boolean removeInitialPrincipal(DeviceDTO device) throws SyncConnectorException {
		return true;
	}

	@Override
	public DeviceDTO preprocessSync(SyncML syncml) throws PersistenceException, UnknownException,
			SyncConnectorException {

		return null;
	}

	/**
	 * sets the last sync date, checks the device compliance and saves the device.
	 */
	@Override
	public void postprocessSync(DeviceDTO device) throws SyncConnectorException {
		DeviceUtils devUtil = new DeviceUtils();

		try {
			// The sync date is set first, so both the compliance check and the saved device see
			// it. Either failure is wrapped in a SyncConnectorException.
			device.setLastSyncDate(new Date());

			logger.info("checking device compliance, device=\"" + device + "\"");
			ComplianceChecker checker = new ComplianceChecker();
			checker.checkSingleDevice(device, false);
			devUtil.updateDevice(device, "[system]");
		} catch (UpdateException e) {
			throw new SyncConnectorException("could not update device with id=" + device.getId(), e);
		} catch (ComplianceCheckException e) {
			throw new SyncConnectorException("could not check device compliance, device=\"" + device + "\"", e);
		}
	}

	@Override
	public void notifyAboutSyncEnd(SyncEndedMessage message) throws SyncConnectorException {

	}

	/**
	 * Scans the device properties in order. A plain Exception signals a missing key, so the caller
	 * can treat every failure alike.
	 */
	private void checkProperty(DeviceDTO device, String propName) throws Exception {
		Iterator<DevicePropertyDTO> iter = device.getDeviceProperties().iterator();
		while (iter.hasNext()) {
			DevicePropertyDTO prop = iter.next();
			if (prop.getPropertyKey().equals(propName)) {
				// this is the property we are searching for
				return;
			}
		}
		throw new Exception("could not find property with key=\"" + propName + "\"");
	}

}
