/*
 * Business wrapper around a VppUserDTO that hands every field accessor to it and adds a
 * VPPUserWithLicenses holder kept only in this object. An instance either gets a new DTO from the
 * core DTO factory, takes an existing DTO (package-private, rejecting null), or shares another
 * VppUser's DTO. Because the copy constructor shares the DTO, changes made through either wrapper
 * are seen by both.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.communication.applevpp.entities.VPPUserWithLicenses;
import com.tornebex.smartman.data.dao.VppUserDTO;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents a user used with VPP
 * 
 *
 */
public class VppUser implements Serializable {
  
  private static final long serialVersionUID = 6942691660879389364L;
  
	private static final Log logger = LogFactory.getLog(VppUser.class);
  
  public static final String STATUS_INVITED = "Invited";
  public static final String STATUS_REGISTERED = "Registered";

  
  /**
   * Interface to the original object
   */
  VppUserDTO vppUserDTO;
  
  /**
   * Only the copy constructor and setVppUserWithLicenses set this; the other constructors leave it
   * null.
   */
  private VPPUserWithLicenses vppUserWithLicenses;
  
  
  
  /**
   * Create a new VppUser sharing the data object of the given one
   * @param original
   */
  public VppUser(VppUser original){
    
    // Shares the DTO rather than copying it; the license holder is a fresh empty one, not the
    // original's.
    this.vppUserDTO = original.vppUserDTO;
    
    this.vppUserWithLicenses = new VPPUserWithLicenses();
  }
  
  public VppUser() {
    this.vppUserDTO = BoUtil.getInstance().getCoreDtoFactory().createVppUserDTO();

  }
  
  /**
   * Create a new VppUser
   * @param dto
   * @throws IllegalArgumentException
   */
  VppUser(VppUserDTO dto) throws IllegalArgumentException {
    if (dto == null)
      throw new IllegalArgumentException("VppUserDTO cannot be null");
    
    this.vppUserDTO = dto;
  }
  
  VppUserDTO getVppUserDTO() {
    return vppUserDTO;
  }
  
  
  Integer getCustomerId() {
    return vppUserDTO.getCustomerId();
  }
  void setCustomerId(Integer customerId) {
    vppUserDTO.setCustomerId( customerId);
  }
  
  public String getGuid() {
    return vppUserDTO.getGuid();
  }

  public Integer getId() {
    return vppUserDTO.getId();
  }

  
  public void setGuid(String guid) {
    vppUserDTO.setGuid(guid);
  }
  public String getFirstName() {
    return vppUserDTO.getFirstName();
  }
  public void setFirstName(String firstName) {
    vppUserDTO.setFirstName(firstName);
  }
  public void setId(Integer id) {
    vppUserDTO.setId(id);
  }
  public String getLastName() {
    return vppUserDTO.getLastName();
  }
  public void setLastName(String lastName) {
    vppUserDTO.setLastName(lastName);
  }
  public String getEmail() {
    return vppUserDTO.getEmail();
  }
  public void setEmail(String email) {
    vppUserDTO.setEmail( email);
  }
  public String getVppStatus() {
    return vppUserDTO.getVppStatus();
  }
  public void setVppStatus(String vppStatus) {
    vppUserDTO.setVppStatus(vppStatus);
  }
  
  /**
   * Joins the customer id and GUID with an underscore; for example, customer 12 and GUID abc give
   * "12_abc", and a missing value appears as "null".
   */
  public String getClientUserIdStr() {
    return vppUserDTO.getCustomerId() + "_" + vppUserDTO.getGuid();
  }

  public VPPUserWithLicenses getVppUserWithLicenses() {
    return vppUserWithLicenses;
  }
  
  void setVppUserWithLicenses( VPPUserWithLicenses vppUserWithLicenses) {
    this.vppUserWithLicenses = vppUserWithLicenses;
  }
  
  /**
   * Lists the DTO fields for logging; the license holder is not included.
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    
    sb.append( "Id: ");
    sb.append( getId());
    sb.append( "CustomerId: ");
    sb.append( getCustomerId());
    sb.append( ", GUID: ");
    sb.append( getGuid());
    sb.append( ", Last name: ");
    sb.append( getLastName());
    sb.append( ", First name: ");
    sb.append( getFirstName());
    sb.append( ", Vpp status: ");
    sb.append( getVppStatus());
    sb.append( ", Email: ");
    sb.append( getEmail());
    
    return sb.toString();
  }
  
}
