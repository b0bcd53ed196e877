package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.PublicationDTO;
import com.tornebex.smartman.data.dao.PublicationFileDTO;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Wraps a PublicationDTO. Reads and writes go straight to that DTO, and instances sort by name
 * without regard to case.
 */
public class Publication implements Serializable, Comparable<Publication> {

	private static final long serialVersionUID = 9100962355487393199L;

	PublicationDTO dto;

	/**
	 * Copy constructor.
	 * 
	 * @param publication
	 *            another {@link Publication}
	 */
	public Publication(Publication publication) {
		// Shares the DTO rather than copying it, so changes through either instance show in both.
		dto = publication.dto;
	}

	/**
	 * Standard constructor.
	 */
	public Publication() {
		// Gets a fresh DTO from the shared core DTO factory; BoUtil must be set up before this
		// runs.
		dto = BoUtil.getInstance().getCoreDtoFactory().createPublicationDTO();
	}

	/**
	 * Constructor with wrapped DTO.
	 * 
	 * @param dto
	 *            {@link PublicationDTO}
	 * @throws IllegalArgumentException
	 */
	Publication(PublicationDTO dto) throws IllegalArgumentException {
		// Rejecting null here keeps every later dto access free of null checks.
		if (dto == null) {
			throw new IllegalArgumentException("PublicationDTO cannot be null");
		}
		this.dto = dto;
	}

	/**
	 * Get the database id.
	 * 
	 * @return the database id.
	 */
	public Integer getId() {
		return dto.getId();
	}

	/**
	 * Get the unique {@link Publication} name.
	 * 
	 * @return the unique {@link Publication} name.
	 */
	public String getName() {
		return dto.getName();
	}

	/**
	 * Get the {@link Publication} description.
	 * 
	 * @return the {@link Publication} description.
	 */
	public String getDescription() {
		return dto.getDescription();
	}

	/**
	 * Get the {@link Publication} path.
	 * 
	 * @return the {@link Publication} path.
	 */
	public String getPath() {
		return dto.getPath();
	}

	/**
	 * Get if changes have to be pushed.
	 * 
	 * @return <code>true</code> if changes have to be pushed, otherwise <code>false</code>.
	 */
	public Boolean getPushChanges() {
		return dto.getPushChanges();
	}

	/**
	 * Get if notification have to send.
	 * 
	 * @return <code>true</code> if notifications have to send, otherwise <code>false</code>.
	 */
	public Boolean getSendNotification() {
		return dto.getSendNotification();
	}

	/**
	 * Get the notification text.
	 * 
	 * @return the notification text.
	 */
	public String getNotificationText() {
		return dto.getNotificationText();
	}

	/**
	 * Get the {@link PublicationFile}s.
	 * 
	 * @return the {@link PublicationFile}s.
	 */
	public PublicationFile[] getFiles() {
		// A null file set gives an empty array, never null. Array order follows the set's
		// iteration order, which is not fixed.
		Set<PublicationFileDTO> fileSet = dto.getFiles();

		if (fileSet == null) {
			return new PublicationFile[0];
		}

		PublicationFile[] result = new PublicationFile[fileSet.size()];
		Iterator<PublicationFileDTO> iter = fileSet.iterator();
		int i = 0;
		while (iter.hasNext()) {
			result[i++] = new PublicationFile(iter.next());
		}

		return result;
	}

	/**
	 * Set the unique name.
	 * 
	 * @param name
	 *            the unique name.
	 */
	public void setName(String name) {
		dto.setName(name);
	}

	/**
	 * Set the description.
	 * 
	 * @param description
	 *            the description.
	 */
	public void setDescription(String description) {
		dto.setDescription(description);
	}

	/**
	 * Set the path.
	 * 
	 * @param path
	 *            the path.
	 */
	public void setPath(String path) {
		dto.setPath(path);
	}

	/**
	 * Set if changes have to be pushed.
	 * 
	 * @param pushChanges
	 *            <code>true</code> if changes have to be pushed, otherwise <code>false</code>.
	 */
	public void setPushChanges(Boolean pushChanges) {
		dto.setPushChanges(pushChanges);
	}

	/**
	 * Set if notification have to send.
	 * 
	 * @param sendNotification
	 *            <code>true</code> if notifications have to send, otherwise <code>false</code>.
	 */
	public void setSendNotification(Boolean sendNotification) {
		dto.setSendNotification(sendNotification);
	}

	/**
	 * Set the notification text.
	 * 
	 * @param notificationText
	 *            the notification text.
	 */
	public void setNotificationText(String notificationText) {
		dto.setNotificationText(notificationText);
	}

	/**
	 * @return the devices
	 */
	public Device[] getDevices() {
		// A null device set gives an empty array. Each element wraps the DTO held in the set.
		Set<DeviceDTO> deviceSet = dto.getDevices();

		if (deviceSet == null) {
			return new Device[0];
		}

		Device[] result = new Device[deviceSet.size()];
		Iterator<DeviceDTO> iter = deviceSet.iterator();
		int i = 0;
		while (iter.hasNext()) {
			result[i++] = new Device(iter.next());
		}

		return result;
	}

	/**
	 * @param devices
	 *            the devices to set
	 */
	public void setDevices(Device[] devices) {
		// Fills the existing set in place when there is one, so other holders of that set see the
		// change. A null array throws; an empty array leaves the set empty.
		Set<DeviceDTO> deviceSet = dto.getDevices();
		if (deviceSet == null) {
			deviceSet = new HashSet<DeviceDTO>();
			dto.setDevices(deviceSet);
		} else {
			deviceSet.clear();
		}
		for (int i = 0; i < devices.length; i++) {
			deviceSet.add(devices[i].getDeviceDTO());
		}
	}

	/**
	 * @param files
	 *            the files to set
	 */
	public void setFiles(PublicationFile[] files) {
		// Same replace-in-place rule as setDevices, applied to the file set.
		Set<PublicationFileDTO> fileSet = dto.getFiles();
		if (fileSet == null) {
			fileSet = new HashSet<PublicationFileDTO>();
			dto.setFiles(fileSet);
		} else {
			fileSet.clear();
		}
		for (int i = 0; i < files.length; i++) {
			fileSet.add(files[i].getPublicationFileDTO());
		}
	}

	/**
	 * @return the dto
	 */
	PublicationDTO getPublicationDTO() {
		return dto;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(Publication o) {
		// Ordering ignores case, so "Alpha" and "alpha" compare as equal. A null name throws
		// NullPointerException.
		return getName().toLowerCase().compareTo(o.getName().toLowerCase());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Lists id, name, description, path and pushChanges only; files, devices and notification
		// fields are left out.
		StringBuffer sb = new StringBuffer();
		sb.append("id: ");
		sb.append(getId());
		sb.append(", ");
		sb.append("name: ");
		sb.append(getName());
		sb.append(", ");
		sb.append("description: ");
		sb.append(getDescription());
		sb.append(", ");
		sb.append("path: ");
		sb.append(getPath());
		sb.append(", ");
		sb.append("pushChanges: ");
		sb.append(getPushChanges());
		return sb.toString();
	}

}
