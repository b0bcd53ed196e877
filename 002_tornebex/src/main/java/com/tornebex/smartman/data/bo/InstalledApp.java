/*
 * Wraps an installed-app DTO in a serializable business object. Every getter and setter reads or
 * writes that DTO directly, so all changes end up in the object returned by getInstalledAppDTO.
 * The DTO keeps the app's processes as a set of process DTOs, and this class hands them out as
 * arrays of InstalledAppProcess wrappers built on demand. The is... methods interpret the status
 * string and the management-flags bitmask.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.InstalledAppDTO;
import com.tornebex.smartman.data.dao.InstalledAppProcessDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InstalledApp implements Serializable {

	private static final long serialVersionUID = 3364130062531048726L;

	public static final String STATUS_USER = "User";
	public static final String STATUS_SYSTEM = "System";
	private static final String STATUS_MANAGED = "Managed";
	
	// flag: remove app with mdm profile
	private static final int MANAGEMENT_FLAG_REMOVE_WITH_MDMPROFILE = 0x01;
	// flag: prevent backup of app data
	private static final int MANAGEMENT_FLAG_PREVENT_APPDATA_BACKUP = 0x04;
	
	/**
	 * Backing store for every property; set once in the constructor and never null afterwards.
	 */
	InstalledAppDTO dto;
	
	/**
	 * Filled by the constructor from the DTO's process set, skipping null entries; getProcesses
	 * and setProcesses work on the DTO's set rather than on this array.
	 */
	InstalledAppProcess[] processes;
	
	public InstalledApp(){
		// Obtains an empty DTO from the shared DTO factory, then runs the wrapping constructor
		// below.
		this(BoUtil.getInstance().getCoreDtoFactory().createInstalledAppDTO());
	}

	InstalledApp(InstalledAppDTO dto){
		if (dto==null)
			throw new IllegalArgumentException("InstalledAppDto cannot be null");
		this.dto = dto;
		
		//initialize array of processes
		if (dto.getProcesses()!=null){
			List<InstalledAppProcess> paramList = new ArrayList<InstalledAppProcess>();
			Iterator<InstalledAppProcessDTO> iter = this.dto.getProcesses().iterator();
			while (iter.hasNext()){
				InstalledAppProcessDTO param = iter.next();
				if (param!=null){
					paramList.add(new InstalledAppProcess(param));
				}
			}
			this.processes = paramList.toArray(new InstalledAppProcess[paramList.size()]);
		} else {
			this.processes = new InstalledAppProcess[0];
		}
	}
	
	public boolean isManaged(){
		// The comparison ignores case, so "managed" or "MANAGED" also match; a null status yields
		// false because equalsIgnoreCase(null) returns false.
		return STATUS_MANAGED.equalsIgnoreCase(getStatus());
	}
	
	public boolean isSystem(){
		return STATUS_SYSTEM.equalsIgnoreCase(getStatus());
	}

	/**
	 * Tests bit 0x04 of the flags: flags 5 (0x05) gives true, flags 1 gives false, and null flags
	 * count as unset.
	 */
	public boolean isAppDataPreventFromBackup(){
		if (getManagementFlags() == null){
			return false;
		}else if (MANAGEMENT_FLAG_PREVENT_APPDATA_BACKUP == (getManagementFlags() & MANAGEMENT_FLAG_PREVENT_APPDATA_BACKUP)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Tests bit 0x01 of the flags: flags 5 gives true, flags 4 gives false, and null flags count
	 * as unset.
	 */
	public boolean isRemoveAppWithMDMProfile(){
		if (getManagementFlags() == null){
			return false;
		}else if (MANAGEMENT_FLAG_REMOVE_WITH_MDMPROFILE == (getManagementFlags() & MANAGEMENT_FLAG_REMOVE_WITH_MDMPROFILE)){
			return true;
		} else {
			return false;
		}
	}
	
	void setDeviceId(Integer deviceId) {
		dto.setDeviceId(deviceId);
	}
	
	public String getIdentifier() {
		return dto.getIdentifier();
	}

	public void setIdentifier(String identifier) {
		dto.setIdentifier(identifier);
	}

	public String getName() {
		return dto.getName();
	}

	public void setName(String name) {
		dto.setName(name);
	}

	public String getVersion() {
		return dto.getVersion();
	}

	public void setVersion(String version) {
		dto.setVersion(version);
	}
	
	public String getPlatform() {
		return dto.getPlatform();
	}

	public void setPlatform(String platform) {
		dto.setPlatform(platform);
	}

	public Integer getAppSize() {
		return dto.getAppSize();
	}

	public void setAppSize(Integer appSize) {
		dto.setAppSize(appSize);
	}

	public Integer getDataSize() {
		return dto.getDataSize();
	}

	public void setDataSize(Integer dataSize) {
		dto.setDataSize(dataSize);
	}

	public Integer getManagementFlags() {
		return dto.getManagementFlags();
	}

	public void setManagementFlags(Integer managementFlags) {
		dto.setManagementFlags(managementFlags);
	}

	public String getStatus() {
		return dto.getStatus();
	}

	public void setStatus(String status) {
		dto.setStatus(status);
	}

	public Integer getId() {
		return dto.getId();
	}

	public InstalledAppProcess[] getProcesses() {
		// Builds a fresh wrapper array from the DTO's set on every call; the array order follows
		// the set's iteration order.
		Set procSet = dto.getProcesses();
		if (procSet==null){
			return new InstalledAppProcess[0];
		} else {
			InstalledAppProcess[] result = new InstalledAppProcess[procSet.size()];
			Iterator iter = procSet.iterator();
			int i=0;
			while (iter.hasNext()){
				result[i++] = new InstalledAppProcess((InstalledAppProcessDTO) iter.next());
				
			}// end while iter.hasNext
			return result;
		} // end procSet==null
	}

	@SuppressWarnings("unchecked")
	public void setProcesses(InstalledAppProcess[] processes) {
		// Reuses the DTO's existing set by clearing it, or installs a new HashSet when there is
		// none. The array and each of its elements must be non-null, since the method reads every
		// element's DTO.
		Set procSet = dto.getProcesses();
		if (procSet==null){
			procSet = new HashSet();
			dto.setProcesses(procSet);
		} else {
			procSet.clear();
		}
		for (int i=0;i < processes.length;i++){
			procSet.add(processes[i].getInstalledAppProcessDTO());
		} // end for i.
		dto.setProcesses(procSet);
	}

	InstalledAppDTO getInstalledAppDTO() {
		return dto;
	}

}
