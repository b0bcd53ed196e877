/*
 * Wraps a ComplianceViolationDTO and passes device, type, info, action flags and dates to it. It
 * also turns the DTO's raw history set into ComplianceViolationHistory arrays. getHistory sorts
 * the history newest first with the inner comparator. setHistory replaces the entries in that same
 * set and addHistory appends to it, and both create the set when it is absent. toString and
 * getHistorySize rebuild and sort the whole history array on every call.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ComplianceViolationDTO;
import com.tornebex.smartman.data.dao.ComplianceViolationHistoryDTO;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ComplianceViolation implements Serializable
{
  private static final long serialVersionUID = 6362550312396172096L;
  private ComplianceViolationDTO dto;
  
  /**
   * Orders the history newest first. For t0 on day 1 and t1 on day 3, it returns
   * day3.compareTo(day1) > 0, so t0 sorts after t1. If either entry or its insert date is null it
   * returns 0 and treats the pair as equal.
   */
  class CompareByInsertDate implements Comparator<ComplianceViolationHistory> {
    public int compare(ComplianceViolationHistory t0, ComplianceViolationHistory t1)
    {
      if ( (t0 != null) && (t0.getInsertDate() != null) && (t1 != null) && (t1.getInsertDate() != null)) {
        // descending order (most recent first)
        return t1.getInsertDate().compareTo(t0.getInsertDate());
      }
      
      return 0;
    }
  }

  /**
   * Shares the original's DTO rather than copying it.
   */
  public ComplianceViolation (ComplianceViolation original)
  {
    dto = original.dto;
  }

  public ComplianceViolation ()
  {
    dto = BoUtil.getInstance ().getCoreDtoFactory ().createComplianceViolationDTO();
  }

  /**
   * Wraps a DTO from the data layer; a null DTO is rejected at once.
   */
  ComplianceViolation (ComplianceViolationDTO dto) throws IllegalArgumentException
  {
    if (dto == null)
    {
      throw new IllegalArgumentException ("ComplianceViolationDTO cannot be null");
    }
    this.dto = dto;
  }

  ComplianceViolationDTO getComplianceViolationDTO ()
  {
    return dto;
  }

  public Integer getDeviceId()
  {
    return dto.getDeviceId();
  }
  
  public void setDeviceId(Integer deviceId)
  {
    dto.setDeviceId(deviceId);
  }
  
  public String getType()
  {
    return dto.getType();
  }

  public Integer getId()
  {
    return dto.getId();
  }
  
  public void setType(String type)
  {
    dto.setType(type);
  }
  
  public String getInfo()
  {
    return dto.getInfo();
  }

  public void setInfo(String info)
  {
    dto.setInfo(info);
  }

  public Boolean getActionDisallowEas()
  {
    return dto.getActionDisallowEas();
  }
  
  public Boolean getActionEmailAdmin()
  {
    return dto.getActionEmailAdmin();
  }
  
  public String getActionTransferTaskBundle()
  {
    return dto.getActionTransferTaskBundle();
  }
  
  public Date getInsertDate()
  {
    return dto.getInsertDate();
  }

  public Date getResolvedDate()
  {
    return dto.getResolvedDate();
  }
  
  public void setResolvedDate(Date resolvedDate)
  {
    dto.setResolvedDate(resolvedDate);
  }

  public ComplianceViolationHistory[] getHistory ()
  {
    Set historySet = dto.getHistory ();

    // A DTO without a history set gives an empty array.
    if (historySet == null)
    {
      return new ComplianceViolationHistory[0];
    }

    ComplianceViolationHistory result[] = new ComplianceViolationHistory[historySet.size ()];
    Iterator iter = historySet.iterator ();
    for (int i = 0; iter.hasNext (); i++)
    {
      result[i] = new ComplianceViolationHistory ((ComplianceViolationHistoryDTO) iter.next ());
    }
    
    // Arrays.sort on objects is stable, so entries that compare equal keep the set's iteration
    // order.
    Arrays.sort(result, new CompareByInsertDate());

    return result;
  }
  
  public void setHistory (ComplianceViolationHistory[] history)
  {
    Set historySet = dto.getHistory ();

    // Replaces all history: a missing set is created and attached, and an existing one is cleared
    // in place; history and its elements must be non-null.
    if (historySet == null)
    {
      historySet = new HashSet();
      dto.setHistory (historySet);
    }
    else
    {
      historySet.clear ();
    }

    for (int i = 0; i < history.length; i++)
    {
      historySet.add (history[i].getComplianceViolationHistoryDTO ());
    }
  }

  /**
   * Appends without clearing and creates the DTO's set on first use; whether a repeated entry is
   * kept depends on how the set compares DTOs.
   */
  public void addHistory (ComplianceViolationHistory history)
  {
    Set historySet = dto.getHistory ();

    if (historySet == null)
    {
      historySet = new HashSet();
      dto.setHistory (historySet);
    }

    historySet.add (history.getComplianceViolationHistoryDTO ());
  }

  public String toString()
  {
    StringBuffer buff = new StringBuffer();
    buff.append("Id:" + getId());
    buff.append(", DeviceID:" + getDeviceId());
    buff.append(", Type:" + getType());
    buff.append(", Info:" + getInfo());
    // Counts by building and sorting the full history array.
    buff.append(", #History:" + getHistory().length);
    buff.append(", ResolvedDate:" + getResolvedDate());
    buff.append(", InsertDate:" + getInsertDate());
    return buff.toString();
  }
  
  /**
   * Costs as much as getHistory, since it wraps and sorts every entry just to return the count.
   */
  public int getHistorySize()
  {
    return getHistory().length;
  }
}
