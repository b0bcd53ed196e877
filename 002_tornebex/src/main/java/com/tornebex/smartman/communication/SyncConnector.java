package com.tornebex.smartman.communication;

import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.oma.ds.protocol.elements.SyncML;

import java.io.Serializable;

/**
 * Provides methods and data objects definitions for
 * {@link SynchronisationManager} in order to conduct 
 * whole synchronization process.
 * In case of data import exception one should remember to inform
 * administrators via email.
 * 
 * Important 1 to 1 relation exists between {@link SynchronisationManager}
 * and its {@link SyncConnector} (i.e. in one application there can exist any number of {@link SynchronisationManager}s,
 * each one with its own {@link SyncConnector}).
 *
 */
public interface SyncConnector extends Serializable {
	
	/**
	 * Checks if initial device data is present for given device.
	 * @param device - device data holder
	 * @param fileData - {@link FileDataDAO} to save initial data file into
	 * @return true if device is new and initial device data should be created - false otherwise
	 * @throws SyncConnectorException 
	 */
	public boolean isInitialDeviceDataPresent(DeviceDTO device, FileDataDAO fileData) throws SyncConnectorException;
	
	/**
	 * Creates initial device data for given device.
	 * @param device - device data holder
	 * @param smDAOFactory - {@link SmDAOFactory} to work with application database
	 * @param fileData - {@link FileDataDAO} to save initial data file into  
	 * @return true if there was any data associated with given device - false otherwise (i.e. UI to be fulfilled by administrator)
	 * @throws SyncConnectorException
	 */
	public boolean createInitialDeviceData(DeviceDTO device, SmDAOFactory smDAOFactory, FileDataDAO fileData) throws SyncConnectorException;
	
	/**
	 * Removes all device data for given device. It is called when initial device 
	 * synchronization process ends with error. 
	 * The goal of this operation is to remove all traces of device data - in a case
	 * of immediate second synchronization from same device if should force device to perform
	 * its registration (get registered) do start from scratch.
	 * @param device - device data holder
	 * @param smDAOFactory - {@link SmDAOFactory} to work with application database
	 * @param fileData - {@link FileDataDAO} to save initial data file into 
	 * @return true if there was any data associated with given device - false otherwise (i.e. UI to be fulfilled by administrator)
	 * @throws SyncConnectorException
	 */
	public boolean removeDeviceData(DeviceDTO device, SmDAOFactory smDAOFactory, FileDataDAO fileData) throws SyncConnectorException;
	
	/**
	 * Removes data of an initial device user. It is called when there was no administrator
	 * to fulfill UI required. All traces from database are to be removed, but requested
	 * device has mailed a file, so be sure file itself still exists.
	 * @param device - device data holder
	 * @return true if successful - false otherwise
	 * @throws SyncConnectorException
	 */
	public boolean removeInitialPrincipal(DeviceDTO device) throws SyncConnectorException;
	
	/**
	 * Invoked at the beginning of {@link SynchronisationManager#synchronize(SyncML, String)}.
	 * Several important situations to handle here:
	 * 1. Is this new device ? If yes then try to create initial device data for it. 
	 * 2. If this is session resume you should check whether all synchronized devices
	 * are registered to same user as the one that initially started the sync session.
	 * 		This is problematic as {@link SyncConnector} does not have information about `sync session`,
	 * 		so this has to be controlled by storing some additional info on `sticky` fields.
	 * 3. Invalid device data has been received - you should inform administrator and deny 
	 * the connection.
	 * This method is not supposed to do heavy data processing. 
	 * @param requestMsg - sync request message received from device
	 * @return This method has basically three purposes, so it returns device determination 
	 * result as a DeviceDTO objects holding key information on the device to synchronize with 
	 * (e.g. its device id value, identification token type).
	 * @throws SyncConnectorException
	 */
	public DeviceDTO preprocessSync(SyncML requestMsg) throws  
		PersistenceException, UnknownException, SyncConnectorException;
	
	/**
	 * Invoked after synchronisation process is finished.
	 * You should update device data (if changed only ?), inform user via UI about synchronisation results
	 * and finally remove all data related to synchronized device to keep all temporary database
	 * tables clean (e.g. tables that were used for marking objects as 'changed' between consecutive data synchronisations).
	 * @param device - device that was synchronized
	 * @throws SyncConnectorException
	 */
	public void postprocessSync(DeviceDTO device) 
		throws SyncConnectorException;
	
	/**
	 * Just informs via UI that synchronization has been finished.
	 * @param syncEndMsg - holds some synchronization results objects
	 * @throws SyncConnectorException 
	 */
	public void notifyAboutSyncEnd(SyncEndedMessage syncEndMsg) throws SyncConnectorException;
}
