/*
 * Holds one compliance violation action as an action key and a string value, kept in a
 * ComplianceViolationActionDTO that every getter and setter reads or writes directly.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ComplianceViolationActionDTO;

import java.io.Serializable;

public class ComplianceViolationAction implements Serializable
{
  private static final long serialVersionUID = 1586170880801539907L;
  
  ComplianceViolationActionDTO dto;

  /**
   * Shares the original's DTO, so edits made through either instance affect both.
   */
  public ComplianceViolationAction (ComplianceViolationAction original)
  {
    dto = original.dto;
  }

  public ComplianceViolationAction ()
  {
    dto = BoUtil.getInstance ().getCoreDtoFactory ().createComplianceViolationActionDTO(null);
  }

  /**
   * Wraps an existing DTO; a null DTO is rejected.
   */
  ComplianceViolationAction (ComplianceViolationActionDTO dto) throws IllegalArgumentException
  {
    if (dto == null)
    {
      throw new IllegalArgumentException ("ComplianceViolationActionDto cannot be null");
    }
    this.dto = dto;
  }
  
  public String getActionKey ()
  {
    return dto.getActionKey ();
  }
  
  public void setActionKey (String actionKey)
  {
    dto.setActionKey (actionKey);
  }
  
  public String getValue ()
  {
    return dto.getValue ();
  }
  
  public void setValue (String value)
  {
    dto.setValue (value);
  }

  /**
   * Hands out the live DTO, not a copy.
   */
  ComplianceViolationActionDTO getComplianceViolationActionDTO ()
  {
    return dto;
  }

}
