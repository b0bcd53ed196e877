/*
 * A reply of type TYPE_RESULT that carries two maps, each from Device to Integer: one for errors
 * and one for created entries.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.Device;

import java.util.Map;

public class ResultMessage extends ReplyMessage {

  private static final long serialVersionUID = -5210383973652635616L;

  /**
   * Both maps are kept by reference exactly as passed to the constructor, and neither is checked
   * for null; there are no setters.
   */
  private Map<Device, Integer> errorMap;
  private Map<Device, Integer> createdMap;

  public ResultMessage(Map<Device, Integer> errorMap, Map<Device, Integer> createdMap) {
    super(TYPE_RESULT);
    this.errorMap = errorMap;
    this.createdMap = createdMap;
  }

  public Map<Device, Integer> getCreatedMap() {
    return createdMap;
  }

  public Map<Device, Integer> getErrorMap() {
    return errorMap;
  }

}
