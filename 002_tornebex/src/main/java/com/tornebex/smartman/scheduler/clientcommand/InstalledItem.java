/*
 * Holds one installed application: its identifying strings, its size, a system flag, and a set of
 * file entries built from uid/file pairs. The constructor turns null strings into "" and a null
 * size into SIZE_UNKNOWN, which lets hashCode call each field without null checks. equals compares
 * the file sets and six fields but ignores system. hashCode uses those same six fields, so equal
 * items always get equal hashes.
 */
package com.tornebex.smartman.scheduler.clientcommand;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class InstalledItem implements Serializable {
	static final long serialVersionUID = 892638225202738533L;

	/**
	 * Zero also means unknown, so an explicit size of 0 cannot be told apart from a missing one.
	 */
	public static final Long SIZE_UNKNOWN = 0L;
	
	private String internalName;
	private String internalVersion;
	private String sisFile;
	private String uid;
	private String version;
	private Long size;
	private boolean system;
	private HashSet<InstalledFile> fileList = new HashSet<InstalledFile>();
	
	/**
	 * system is unboxed into a boolean field, so passing null throws NullPointerException.
	 */
	public InstalledItem(String internalName, String internalVersion, String sisFile, String uid, String version, Long size, Boolean system) {
		this.internalName = (internalName != null) ? internalName : "";
		this.internalVersion = (internalVersion != null) ? internalVersion : "";
		this.sisFile = (sisFile != null) ? sisFile : "";
		this.uid = (uid != null) ? uid : "";
		this.version = (version != null) ? version : "";
		this.size = (size != null) ? size : SIZE_UNKNOWN;
		this.system = system;
	}
	
	public void addFile(String uid, String file) {
		InstalledFile ip = new InstalledFile(uid, file);
		fileList.add(ip);
	}
	
	/**
	 * Builds a temporary pair for the lookup; whether it is found depends on InstalledFile's
	 * equals and hashCode.
	 */
	public boolean isFile(String uid, String file) {
		InstalledFile ip = new InstalledFile(uid,file);
		return fileList.contains(ip);
	}
	
	public Set<InstalledFile> getFiles() {
		// Returns the live set, so adding through it changes this item's equality.
		return fileList;
	}
	
	public String getSisFile() {
		return sisFile;
	}

	public String getInternalName() {
		return internalName;
	}

	public String getInternalVersion() {
		return internalVersion;
	}

	public String getUid() {
		return uid;
	}

	public String getVersion() {
		return version;
	}

	public Long getSize() {
		return size;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("internalName: ");
		sb.append(getInternalName());
		sb.append(", internalVersion: ");
		sb.append(getInternalVersion());
		sb.append(", sis-file: ");
		sb.append(getSisFile());
		sb.append(", uid: ");
		sb.append(getUid());
		sb.append(", version: ");
		sb.append(getVersion());
		sb.append(", size: ");
		sb.append(getSize());
		sb.append(", system: ");
		sb.append(system);
		sb.append(", processes: [");
		for (InstalledFile file : getFiles()) {
			sb.append(file + ", ");
		}
		sb.append("]");
		
		return sb.toString();
	}

	public Boolean isSystem() {
		return system;
	}
	
	/**
	 * Implementation of equals().
	 * 
	 * test0: Am I equal to null?
	 * test1: Compare the files with each other
	 * test2: Compare some properties
	 * 
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		
		if ((obj instanceof InstalledItem) == false) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		InstalledItem comp = (InstalledItem) obj;
		
		// test1 - are the files the same?
		Set<InstalledFile> fileSet = new HashSet<InstalledFile>();
		fileSet.addAll(fileList);
		fileSet.addAll(comp.fileList);
		if (fileSet.size() != fileList.size()) {
			return false;
		}
		if (fileSet.size() != comp.fileList.size()) {
			return false;
		}
		
		// test2 - check individual fields
		if (   (getInternalName() != null  && getInternalName().equals(comp.getInternalName()))
				&& (getInternalVersion() != null && getInternalVersion().equals(comp.getInternalVersion())) 
				&& (getSisFile() != null && getSisFile().equals(comp.getSisFile()))
				&& (getVersion() != null && getVersion().equals(comp.getVersion())) 
				&& (getSize() != null && getSize().equals(comp.getSize())) 
				&& (getUid() != null && getUid().equals(comp.getUid()))) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Implementation of hashCode().
	 */
	@Override
	public int hashCode() {
		// Leaves out fileList and system. Equal items still hash alike, because every field used
		// here is also required to match in equals.
		int result = 17;
		result = 37 * result + getInternalName().hashCode();
		result = 37 * result + getInternalVersion().hashCode();
		result = 37 * result + getSisFile().hashCode();
		result = 37 * result + getVersion().hashCode();
		result = 37 * result + getUid().hashCode();
		result = 37 * result + getSize().hashCode();
		return result;
	}
}
