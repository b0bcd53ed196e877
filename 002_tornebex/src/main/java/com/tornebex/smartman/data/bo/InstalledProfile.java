/*
 * Serializable wrapper around an installed-profile DTO, whose getters and setters pass each
 * profile property straight through to it. The no-arg constructor obtains a fresh DTO from the
 * shared factory. The package-private constructor wraps an existing DTO and rejects null.
 * getInstalledProfileDTO hands that same DTO back to package code.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.InstalledProfileDTO;

import java.io.Serializable;

public class InstalledProfile implements Serializable{

	private static final long serialVersionUID = -3261833137550716619L;
	
	InstalledProfileDTO dto;

	public InstalledProfile(){
		this(BoUtil.getInstance().getCoreDtoFactory().createInstalledProfileDTO(null));
	}
	
	/**
	 * Rejecting null here lets every accessor use dto without further checks.
	 */
	InstalledProfile(InstalledProfileDTO dto){
		if (dto==null)
			throw new IllegalArgumentException("InstalledProfileDto cannot be null");
		this.dto = dto;
	}
	
	public String getUuid(){
		return dto.getUuid();
	}
	
	public void setUuid(String uuid){
		dto.setUuid(uuid);
	}
	
	public String getIdentifier(){
		return dto.getIdentifier();
	}
	
	public void setIdentifier(String identifier){
		dto.setIdentifier(identifier);
	}
	
	public String getName(){
		return dto.getName();
	}
	
	public void setName(String name){
		dto.setName(name);
	}
	
	public String getVersion(){
		return dto.getVersion();
	}
	
	public void setVersion(String version){
		dto.setVersion(version);
	}
	
	public String getDescription(){
		return dto.getDescription();
	}
	
	public void setDescription(String description){
		dto.setDescription(description);
	}
	
	public String getProfileData(){
		return dto.getProfileData();
	}
	
	public void setProfileData(String profileData){
		dto.setProfileData(profileData);
	}
	
	InstalledProfileDTO getInstalledProfileDTO(){
		return dto;
	}
}
