/*
 * Serializable wrapper around a process DTO that exposes its name and uid through direct
 * pass-through accessors; InstalledApp collects these DTOs into its process set.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.InstalledAppProcessDTO;

import java.io.Serializable;

public class InstalledAppProcess implements Serializable {

	private static final long serialVersionUID = -6786480385626753519L;
	
	InstalledAppProcessDTO dto;
	
	public InstalledAppProcess(){
		this(BoUtil.getInstance().getCoreDtoFactory().createInstalledAppProcessDTO(null));
	}
	
	/**
	 * Rejecting null here lets every accessor use dto without further checks.
	 */
	InstalledAppProcess(InstalledAppProcessDTO dto){
		if (dto==null)
			throw new IllegalArgumentException("InstalledAppProcessDto cannot be null");
		this.dto = dto;
	}
	
	public String getName(){
		return dto.getName();
	}

	public void setName(String name){
		dto.setName(name);
	}

	public String getUid(){
		return dto.getUid();
	}

	public void setUid(String uid){
		dto.setUid(uid);
	}

	InstalledAppProcessDTO getInstalledAppProcessDTO() {
		return dto;
	}
	
}
