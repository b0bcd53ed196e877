package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.OsDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.RcsMoPropertyDTO;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents an RCS management object.
 */

public class RcsMo implements Serializable {

	static final long serialVersionUID = -624270704091922593L;

	/**
	 * This property is used to indicate that a rcsmo object is valid only after a transition.
	 * It will only be automatically deleted upon transition of a device if it's device group
	 * has still the property TRANSITION_PROPERTY set.
	 */
	public static final String PROPERTY_DELETE_AFTER_TRANSITION = "DeleteAfterTransition";
	/**
	 * This property is used to indicate that a mo was created during decommissioning.
	 * This means, it will removed from the destination device as soon as this one
	 * transitioned from the any other device.
	 */
	public static final String PROPERTY_DECOMMISSIONING_TRANSITION = "DecommissioningTransition";
	
	public static final String PROPERTY_RECOMMENDATION_STATUS = "RecommendationStatus";
	public static final String RECOMMENDATION_STATUS_RECOMMENDED = "Recommended";
	public static final String RECOMMENDATION_STATUS_RECOMMENDED_MANAGED = "RecommendedManaged";
	public static final String RECOMMENDATION_STATUS_REQUIRED = "Required";
	public static final String RECOMMENDATION_STATUS_REQUIRED_MANAGED = "RequiredManaged";
	public static final String RECOMMENDATION_STATUS_NONE = "None";
	
	public static final String PROPERTY_SYSTEMID_REF = "SystemId";

        public static final String PROPERTY_PROFILE_EDITABLE = "ProfileEditable";
        public static final String PROPERTY_WINDOWSPHONE_ENTERPRISE_APP = "WindowsPhoneEnterpriseApp";

	/**
	 * Property to hold the BASE64 encoded configuration data of the IOSManagedAppConfiguration
	 */
	public static final String PROPERTY_IOSMANAGEDAPP_CONFIGURATION = "iOSManagedAppConfiguration";
	public static final String PROPERTY_IOSMANAGEDAPP_VPNUUID = "iOSManagedAppVpnUUID";

	public static final String PROPERTY_APP_IDENTIFIER = "AppIdentifier";
	
	public static final String PROPERTYVALUE_YES = "1";
	public static final String PROPERTYVALUE_NO  = "0";
	
	/**
	 * Internal name of the MDM Agent needed to create a mdmAgent MO
	 */
	public static final String INTERNAL_NAME_MDM_AGENT = "mdmAgent";
	/**
	 * Internal name of the command bundle needed to create a commandBundle MO
	 */
	public static final String INTERNAL_NAME_COMMAND_BUNDLES = "commandBundle";

	/**
	 * Snapshot of the related customers at construction time, so the package can later compare it
	 * with the current set; the setters never update it.
	 */
	private Set<Integer> relatedCustomersUnmodified;
	/**
	 * Subclasses set the object type directly on this DTO after the super constructor has run.
	 */
	RcsMoDTO dto;
	
	/**
	 * Shares the original's DTO instead of copying it, so changes made through either object are
	 * seen by both; only the customer snapshot is a new set.
	 */
	public RcsMo(RcsMo original) {
		dto = original.dto;
		relatedCustomersUnmodified = new HashSet<Integer>();
		if (dto.getRelatedCustomers() != null) {
			relatedCustomersUnmodified.addAll(dto.getRelatedCustomers());
		}
	}
	
	public RcsMo() {
		dto = BoUtil.getInstance().getCoreDtoFactory().createRcsMoDTO();
		relatedCustomersUnmodified = new HashSet<Integer>();		
	}

	public RcsMo(RcsMoDTO dtoInst) throws IllegalArgumentException {
		if (dtoInst == null)
			throw new IllegalArgumentException("RcsMoDto cannot be null");
		dto = dtoInst;
		relatedCustomersUnmodified = new HashSet<Integer>();
		if (dto.getRelatedCustomers() != null) {
			relatedCustomersUnmodified.addAll(dto.getRelatedCustomers());
		}
	}
	
	/**
	 * Gets the id of the RCS Management Object
	 * @return id of the RCS Management Object
	 */
	public Integer getId() {
		return dto.getId();
	}
	
	/**
	 * gets the name of the RCS MO
	 * @return
	 */
	public String getName() {
		return dto.getName();
	}
	
	/**
	 * gets the description of the RCS MO
	 * @return
	 */
	public String getDescription() {
		return dto.getDescription();
	}

	/**
	 * gets the version of the RCS MO
	 * @return
	 */
	public String getVersion() {
		return dto.getVersion();
	}

	/**
	 * gets the object type of this RCSMO
	 * @return
	 */
	public String getType() {
		return dto.getObjectType();
	}

	/**
	 * gets the invisible flag of this RCSMO
	 * @return
	 */
	public Boolean getInvisible() {
		return dto.getInvisible();
	}
	
	/**
         * gets the os names of this rcsmo
         * @return
         */
	public String[] getOsName() {
		// Throws NullPointerException when the DTO has no OS set, unlike getOs, which returns an
		// empty array in that case.
		Set<OsDTO> set = dto.getOs();    
		String[] result = new String[set.size()];
		Iterator<OsDTO> iter = set.iterator();
		int i=0;
		while (iter.hasNext()) {
			result[i++] = iter.next().getName();
		}

		// Sorted so that callers get a stable order, which the underlying set does not give.
		Arrays.sort(result);
		return result;
	}
	
	/**
	 * sets the name of this rcsmo
	 * @param name
	 */
	public void setName(String name) {
		dto.setName(name);
	}

	/**
	 * sets the description of this rcsmo
	 * @param description
	 */
	public void setDescription(String description) {
		dto.setDescription(description);
	}

	/**
	 * sets the version of this rcsmo
	 * @param version
	 */
	public void setVersion(String version) {
		dto.setVersion(version);
	}
	
	/**
	 * gets the internal name of this rcsmo
	 * @return internal name
	 */
	public String getInternalName() {
		return dto.getInternalName();
	}

	/**
	 * sets the internal name of this rcsmo
	 * @param internalName of the rcsmo
	 */
	public void setInternalName(String internalName) {
		dto.setInternalName(internalName);
	}

	/**
	 * gets the internal version of this rcsmo
	 * @return internal version
	 */
	public Integer getInternalVersion() {
		return dto.getInternalVersion();
	}
	
	/**
	 * gets the Oses this rcsmo is related to
	 * @return
	 */
	public Os[] getOs() {
		if (dto.getOs() == null) {
			return new Os[0];
		}
		Os[] result = new Os[dto.getOs().size()];
		Iterator iter = dto.getOs().iterator();
		int i=0;
		while (iter.hasNext()) {
			result[i++] = new Os((OsDTO) iter.next());
		}
		return result;
	}
	
	/**
	 * sets the Oses this rcsmo is related to
	 * @param os
	 */
	public void setOs(Os[] os) {
		// Replaces the whole OS set; a null array or a null element throws NullPointerException.
		Set newOs = new HashSet();
		for (int i=0; i<os.length; i++) {
			newOs.add(os[i].getOsDTO());
		}
		dto.setOs(newOs);
	}
	
	/**
	 * gets the customers this rcsmo is related to
	 * @return
	 */
	public Integer[] getRelatedCustomers() {
		if (dto.getRelatedCustomers() == null) {
			return new Integer[0];
		}
		// Returns a copy, so changing the array does not change the DTO's set.
		return (Integer[]) dto.getRelatedCustomers().toArray(new Integer[dto.getRelatedCustomers().size()]);
	}
	
	/**
	 * sets the customers this rcsmo is related to
	 * @param customerIds
	 */
	public void setRelatedCustomers(Integer[] customerIds) {
		// Duplicate ids collapse into one entry; a null array throws NullPointerException.
		Set<Integer> newCustomers = new HashSet<Integer>();
		for (int i=0; i<customerIds.length; i++) {
			newCustomers.add(customerIds[i]);
		}
		dto.setRelatedCustomers(newCustomers);
	}
	
	/**
	 * gets the properties belonging to this RcsMo
	 * @return array of rcs properties
	 */
	public RcsMoProperty[] getProperties() {
		Set propertySet = dto.getRcsmoProperties();
		if (propertySet == null) {
			return new RcsMoProperty[0];
		}
		RcsMoProperty[] result = new RcsMoProperty[propertySet.size()];
		Iterator iter = propertySet.iterator();
		int i=0;
		while (iter.hasNext()) {
			result[i++] = new RcsMoProperty((RcsMoPropertyDTO) iter.next());
		}
		return result;
	}
	
	/**
	 * set the properties related to this rcsmo
	 * @param properties arrays with the properties
	 */
	public void setProperties(RcsMoProperty[] properties) {
		// Reuses the DTO's existing set instance rather than replacing it, so anyone holding that
		// set sees the new contents.
		Set propertySet = dto.getRcsmoProperties();
		if (propertySet == null) {
			propertySet = new HashSet();
			dto.setRcsmoProperties(propertySet);
		}
		else {
			propertySet.clear();
		}
		for (int i=0; i<properties.length; i++) {
			// A null element throws NullPointerException after the set has already been cleared,
			// which leaves it partly filled.
			propertySet.add(properties[i].getRcsMoPropertyDTO());
		}
	}
	
	/**
	 * 
	 * @param propName name of property (unique in rcsmo)
	 * @param propValue value of property
	 */
	public void setProperty(String propName, String propValue) {
		// Property names match case-insensitively, so "systemid" updates an existing "SystemId"
		// entry instead of adding a second one.
		RcsMoProperty propToUpdate = getPropertyByName(propName);
		if (propToUpdate != null) {
			// already existing. update value
			propToUpdate.setValue(propValue);
		}
		else {
			// new. Add it
			RcsMoProperty prop = new RcsMoProperty();
			prop.setPropertyKey(propName);
			prop.setValue(propValue);
			addProperty(prop);
		}
	}
	
	/**
	 * Copies the properties into an array one longer and writes them all back through
	 * setProperties, e.g. 3 existing plus 1 new gives 4.
	 */
	private void addProperty(RcsMoProperty prop) {
		RcsMoProperty[] oldProps = getProperties();
		RcsMoProperty[] newProps = new RcsMoProperty[oldProps.length+1];
		System.arraycopy(oldProps, 0, newProps, 0, oldProps.length);
		newProps[newProps.length-1] = prop;
		setProperties(newProps);
	}
	
	/**
	 * searches the property array for a RcsMoProperty with a matching property name
	 * @param propName property name to search for
	 * @return a rcsmo property, or null if no property with that name was found
	 */
	public RcsMoProperty getPropertyByName(String propName) {
		Set<RcsMoPropertyDTO> propertySet = dto.getRcsmoProperties();
		if (propertySet != null) {
			Iterator<RcsMoPropertyDTO> iterator = propertySet.iterator();
			while(iterator.hasNext()) {					
				RcsMoPropertyDTO prop = iterator.next();
				// Throws NullPointerException if a stored property has a null key.
				if (prop.getPropertyKey().equalsIgnoreCase(propName)) {
					return new RcsMoProperty(prop);					
				}
			}
		}
		return null;
	}
	
	/**
	 * Sets the invisible flag of this rcsmo. When set, this MO won't be visible
	 * to all users, unless they enabled viewing of invisible MOs.
	 * @param invisible is modo invisible or not
	 */
	public void setInvisible(Boolean invisible) {
		dto.setInvisible(invisible);
	}
	
	/**
	 * returns true if this Rcsmo belongs to the MTA customer
	 * @return is assigned from MTA or not
	 */
	public boolean isAssignedFromMta() {
		// Null-safe: an MO with no customer id counts as not assigned from MTA.
		if (dto.getCustomerId() != null && dto.getCustomerId().equals(Customer.MTA_CUSTOMER_ID)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	Set<Integer> getRelatedCustomersUnmodified() {
		return relatedCustomersUnmodified;
	}
	
	public RcsMoDTO getRcsMoDTO() {
		return dto;
	}

        public boolean isProfileEditable() {
                RcsMoProperty[] props = getProperties();
                if(props != null) {
                        for(RcsMoProperty rcsMoProp : props) {
                                // Unlike getPropertyByName, this key match is case-sensitive, and
                                // a null value throws NullPointerException.
                                if(rcsMoProp.getPropertyKey().equals(RcsMo.PROPERTY_PROFILE_EDITABLE) &&
                                                rcsMoProp.getValue().equals(RcsMo.PROPERTYVALUE_YES)) {
                                        return true;
                                }
                        }
                }
                return false;
        }

        public boolean isWindowsPhoneEnterpriseApp() {
                RcsMoProperty[] props = getProperties();
                if(props != null) {
                        for(RcsMoProperty rcsMoProp : props) {
                                // Same case-sensitive key match as isProfileEditable; only the
                                // exact value "1" counts as yes.
                                if(rcsMoProp.getPropertyKey().equals(RcsMo.PROPERTY_WINDOWSPHONE_ENTERPRISE_APP) &&
                                                rcsMoProp.getValue().equals(RcsMo.PROPERTYVALUE_YES)) {
                                        return true;
                                }
                        }
                }
                return false;
        }

        public String getSystemIdRef() {
                RcsMoProperty prop = getPropertyByName(RcsMo.PROPERTY_SYSTEMID_REF);
                if(prop != null) {
                        return prop.getValue();
                } else {
                        return null;
                }
        }


	/**
	 * gets a string representation of the rcsmo. The representation is not complete
	 * @return
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id="+getId());
		sb.append(", type="+getType());
		sb.append(", name="+getName());
		sb.append(", internalName="+getInternalName());
		sb.append(", assignedFromMta="+isAssignedFromMta());
		return sb.toString();
	}
}
