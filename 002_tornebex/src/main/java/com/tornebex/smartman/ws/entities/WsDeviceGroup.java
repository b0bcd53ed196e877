/*
 * Carries a device group and its two compliance sets between the web service and the DeviceGroup
 * business object. toBoGroup validates the annotated fields. It loads the stored group by id
 * through a DeviceGroupBO scoped to customerId, or creates a new one when id is null. It then
 * overwrites name and description and converts both compliance sets with the same customer id.
 * WsDevice.toBoDevice calls it for the device's single group.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.DeviceGroupBO;
import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsDeviceGroup implements Serializable	{
	
	@XmlTransient
	private static final long serialVersionUID = 4971944167866821361L;
	
	Integer id;
	@AttributeCheck(required = true, minLength = 1, maxLength = 100)
	String name;
	@AttributeCheck(required = true, minLength = 1, maxLength = 65535)
	String description;
	/**
	 * Both compliance sets are dereferenced in toBoGroup without a null check; both carry required
	 * = true.
	 */
	@AttributeCheck(required = true)
	WsComplianceSet complianceSetCorporate;
	@AttributeCheck(required = true)
	WsComplianceSet complianceSetEmployee;

	public WsDeviceGroup()	{
	}
	
	public WsDeviceGroup(DeviceGroup org)	{
		this.id = org.getId();
		this.name = org.getName();
		this.description = org.getDescription();
		// Each stored criteria set is wrapped as its own WsComplianceSet, one for corporate and
		// one for employee devices.
		this.complianceSetCorporate = new WsComplianceSet(org.getComplianceCriteriaSetCorporate());
		this.complianceSetEmployee = new WsComplianceSet(org.getComplianceCriteriaSetEmployee());
	}
	
	public DeviceGroup toBoGroup(Integer customerId) throws WsToBoConversionException, MandatoryValueMissingException, ValueOutOfRangeException	{
		AttributesChecker.validateAttributes(this);
		DeviceGroup group = null;
		if(this.id == null)	{
			group = new DeviceGroup();
		}
		else	{
			try	{
				DeviceGroupBO bo = new DeviceGroupBO();
				bo.setCustomerId(customerId);
				// The customer id is set on the BO before the lookup; any exception from it is
				// wrapped in WsToBoConversionException with the cause kept.
				group = bo.getDetailed(this.id);
			}	
			catch(Exception e) {
				throw new WsToBoConversionException("could not convert WsDeviceGroup to DeviceGroup", e);
			} // try-catch
		} // else
		
		// id is not copied; it only selects which stored group is updated.
		group.setName(this.name);
		group.setDescription(this.description);
		group.setComplianceCriteriaSetCorporate(complianceSetCorporate.toBoCriteriaSet(customerId));
		group.setComplianceCriteriaSetEmployee(complianceSetEmployee.toBoCriteriaSet(customerId));
		return group;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public WsComplianceSet getComplianceSetCorporate() {
		return complianceSetCorporate;
	}

	public WsComplianceSet getComplianceSetEmployee() {
		return complianceSetEmployee;
	}
	
} // class WsDeviceGroup
