/*
 * Wraps a BES operation property DTO and exposes its key and value. KEY_LOCKCODE is the key used
 * for a lock code.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.BESOperationPropertyDTO;

import java.io.Serializable;

public class BESOperationProperty implements Serializable {

  private static final long serialVersionUID = 7787827735972442719L;

  public static final String KEY_LOCKCODE = "lockCode";

  BESOperationPropertyDTO property;

  /**
   * Creates a fresh DTO through the core DTO factory, passing null.
   */
  public BESOperationProperty() {
    this(BoUtil.getInstance().getCoreDtoFactory().createBESOperationPropertyDTO(null));
  }

  /**
   * Rejects a null DTO so the getters and setters always have a DTO to delegate to.
   */
  BESOperationProperty(BESOperationPropertyDTO property) {
    if (property == null) {
      throw new IllegalArgumentException("BESOperationPropertyDto cannot be null");
    }
    this.property = property;
  }
  
  public String getPropertyKey() {
    return property.getPropertyKey();
  }

  public void setPropertyKey(String propertyKey) {
    property.setPropertyKey(propertyKey);
  }

  public String getValue() {
    return property.getValue();
  }

  public void setValue(String value) {
    property.setValue(value);
  }
  
  BESOperationPropertyDTO getBESOperationPropertyDTO() {
    return property;
  }
}
