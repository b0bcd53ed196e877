/*
 * Wraps a ComplianceCriteriaDTO and passes platform, criteria key and value straight through to
 * it. Actions are converted on each call between the DTO's set and arrays of
 * ComplianceViolationAction wrappers. Other classes in the package reach the DTO through the
 * package-private constructor and getter.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ComplianceCriteriaDTO;
import com.tornebex.smartman.data.dao.ComplianceViolationActionDTO;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ComplianceCriteria implements Serializable
{
	private static final long serialVersionUID = 1564842349933025621L;

	ComplianceCriteriaDTO dto;

	// Copy constructor
	public ComplianceCriteria(ComplianceCriteria original)
	{
	    // The DTO is shared, not copied, so a setter called on the copy also changes the original.
	    this.dto = original.dto;
	}

	public ComplianceCriteria()
	{
		this.dto = BoUtil.getInstance().getCoreDtoFactory().createComplianceCriteriaDTO(null);
	}

	ComplianceCriteria(ComplianceCriteriaDTO dto) throws IllegalArgumentException
	{
		if (dto == null) {
			throw new IllegalArgumentException("ComplianceCriteriaDto cannot be null");
		}
		this.dto = dto;
	}

	public String getPlatform()
	{
		return dto.getPlatform();
	}

	public void setPlatform(String platform)
	{
		dto.setPlatform(platform);
	}

	public String getCriteriaKey()
	{
		return dto.getCriteriaKey();
	}

	public void setCriteriaKey(String criteriaKey)
	{
		dto.setCriteriaKey(criteriaKey);
	}

	public String getValue()
	{
		return dto.getValue();
	}
	
	public void setValue(String value)
	{
		dto.setValue(value);
	}

	public ComplianceViolationAction[] getActions()
	{
		Set actionSet = dto.getActions();
		if (actionSet == null) {
			return new ComplianceViolationAction[0];
		}
		// Array order follows the set's iteration order, and each call builds new wrappers around
		// the same DTOs held in the set.
		ComplianceViolationAction[] result = new ComplianceViolationAction[actionSet.size()];
		Iterator iter = actionSet.iterator();	
		int i = 0;
		while (iter.hasNext()) {
			result[i++] = new ComplianceViolationAction((ComplianceViolationActionDTO)iter.next());
		}
		return result;
	}

	public void setActions(ComplianceViolationAction[] actions)
	{
		//we alter only one representative of the set! connections to the bo do not have to be changed!
		Set actionSet = dto.getActions();
		if (actionSet == null) {
			//set does not exist - just create a new one
			actionSet = new HashSet();
			dto.setActions(actionSet);
		} else {
			//set already exists - clear all elements
			actionSet.clear();
		}
		// A null array fails here, after the set has already been emptied or created.
		for (int i = 0; i < actions.length; i++) {
			// Because the target is a set, actions whose DTOs are equal end up as a single entry.
			actionSet.add(actions[i].getComplianceViolationActionDTO());
		}
	}

	ComplianceCriteriaDTO getComplianceCriteriaDTO()
	{
		return dto;
	}

}
