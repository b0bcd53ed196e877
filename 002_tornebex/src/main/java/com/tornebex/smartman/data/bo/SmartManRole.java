package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.SmartManRoleDTO;

import java.io.Serializable;

public class SmartManRole implements Serializable {

    static final long serialVersionUID = -5433594285540559973L;

    public static final String DEFAULT_ROLENAME_ADMINISTRATOR = "Administrator";
    
    SmartManRoleDTO roleDto;

    /**
	 * Copy Constructor
	 * @param original
	 */
    public SmartManRole(SmartManRole original) {
    	this.roleDto = original.roleDto;
    }
    
    public SmartManRole() {
        roleDto = BoUtil.getInstance().getCoreDtoFactory().createSmartManRoleDTO();
    }
    
    /**
     * Package-private constructor that requires an existing DTO; a null DTO is rejected.
     */
    SmartManRole(SmartManRoleDTO roleDto) throws IllegalArgumentException {
        if (roleDto == null) {
            throw new IllegalArgumentException("SmartManRoleDto cannot be null");
        }
        this.roleDto = roleDto;
    }
    
    SmartManRoleDTO getSmartManRoleDTO() {
		return roleDto;
	}
    
   /**
	 * Gets the id which is also a part of the primary key
	 * 
	 * @return the id
	 */
    public Integer getId(){
    	return roleDto.getId();
    }
    
    /**
	 * Gets the name
	 * 
	 * @return name
	 */
    public String getName(){

    	return roleDto.getName();
    }
    
    /**
	 * Gets the description
	 * 
	 * @return description
	 */
    public String getDescription(){
    	return roleDto.getDescription();
    }
    
    /**
	 * Sets the name
	 * 
	 * @param name
	 */
    public void setName(String name){
    	roleDto.setName(name);
    }
    
    /**
	 * Sets the description
	 * 
	 */
    public void setDescription(String description){
    	roleDto.setDescription(description);
    }
}
