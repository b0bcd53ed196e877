/*
 * Wraps a ComplianceCriteriaSetDTO, which holds all of its state, and passes each property read
 * and write straight to it. It also converts the DTO's raw set of criteria DTOs to and from
 * ComplianceCriteria arrays. ComplianceCriteriaSetBO wraps DAO results through the package-private
 * constructor and reaches the DTO through getComplianceCriteriaSetDTO to persist it.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ComplianceCriteriaDTO;
import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDTO;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ComplianceCriteriaSet implements Serializable
{
  private static final long serialVersionUID = -2443682094210001470L;
  
  public static final String DEFAULT_COMPLIANCE_CRITERIA_SET_NAME = "Default";
    
  ComplianceCriteriaSetDTO dto;

  /**
   * Shares the original's DTO rather than copying it, so a change made through either wrapper is
   * seen by both.
   */
  public ComplianceCriteriaSet (ComplianceCriteriaSet original)
  {
    dto = original.dto;
  }

  /**
   * ComplianceCriteriaSetBO.setDetailed inserts a set whose getId() is null and updates it
   * otherwise.
   */
  public ComplianceCriteriaSet ()
  {
    dto = BoUtil.getInstance ().getCoreDtoFactory ().createComplianceCriteriaSetDTO ();
  }

  /**
   * Wraps a DTO loaded by the data layer; a null DTO is rejected here instead of failing later in
   * a getter.
   */
  ComplianceCriteriaSet (ComplianceCriteriaSetDTO dto) throws IllegalArgumentException
  {
    if (dto == null)
    {
      throw new IllegalArgumentException ("ComplianceCriteriaSetDto cannot be null");
    }
    this.dto = dto;
  }
  
  public Integer getId ()
  {
    return dto.getId ();
  }
  
  public String getName ()
  {
    return dto.getName ();
  }
  
  public void setName (String name)
  {
    dto.setName (name);
  }
  
  public String getDescription ()
  {
    return dto.getDescription ();
  }
  
  public void setDescription (String description)
  {
    dto.setDescription (description);
  }
  
  public Boolean getAndroidEnabled ()
  {
    return dto.getAndroidEnabled ();
  }
  
  public void setAndroidEnabled (Boolean enabled)
  {
    dto.setAndroidEnabled (enabled);
  }
  
  public Boolean getBlackBerryEnabled ()
  {
    return dto.getBlackBerryEnabled ();
  }
  
  public void setBlackBerryEnabled (Boolean enabled)
  {
    dto.setBlackBerryEnabled (enabled);
  }
  
  public Boolean getIOSEnabled ()
  {
    return dto.getIOSEnabled ();
  }
  
  public void setIOSEnabled (Boolean enabled)
  {
    dto.setIOSEnabled (enabled);
  }
  
  public Boolean getSymbianEnabled ()
  {
    return dto.getSymbianEnabled ();
  }
  
  public void setSymbianEnabled (Boolean enabled)
  {
    dto.setSymbianEnabled (enabled);
  }
  
  public Boolean getWinMobileEnabled ()
  {
    return dto.getWinMobileEnabled ();
  }
  
  public void setWinMobileEnabled (Boolean enabled)
  {
    dto.setWinMobileEnabled (enabled);
  }
  
  public Boolean getWinPhoneEnabled ()
  {
    return dto.getWinPhoneEnabled ();
  }
  
  public void setWinPhoneEnabled (Boolean enabled)
  {
    dto.setWinPhoneEnabled (enabled);
  }
  
  public ComplianceCriteria[] getCriteria ()
  {
    Set criteriaSet = dto.getCriteria ();

    // A DTO that never had criteria gives an empty array, not null.
    if (criteriaSet == null)
    {
      return new ComplianceCriteria[0];
    }

    ComplianceCriteria result[] = new ComplianceCriteria[criteriaSet.size ()];
    Iterator iter = criteriaSet.iterator ();
    // Builds new wrappers on each call, in the set's iteration order; the array was sized from
    // size() before iterating.
    for (int i = 0; iter.hasNext (); i++)
    {
      result[i] = new ComplianceCriteria ((ComplianceCriteriaDTO) iter.next ());
    }
    return result;
  }
  
  public void setCriteria (ComplianceCriteria[] criteria)
  {
    Set criteriaSet = dto.getCriteria ();

    // Replaces all criteria: a missing set is created and attached, and an existing one is emptied
    // in place so the DTO keeps the same Set instance.
    if (criteriaSet == null)
    {
      criteriaSet = new HashSet ();
      dto.setCriteria (criteriaSet);
    }
    else
    {
      criteriaSet.clear ();
    }

    // criteria and each of its elements must be non-null; an empty array leaves the set empty.
    for (int i = 0; i < criteria.length; i++)
    {
      criteriaSet.add (criteria[i].getComplianceCriteriaDTO ());
    }
  }

  /**
   * Returns the live DTO, not a copy; ComplianceCriteriaSetBO stamps the customer id on it before
   * the DAO insert or update.
   */
  ComplianceCriteriaSetDTO getComplianceCriteriaSetDTO ()
  {
    return dto;
  }

}
