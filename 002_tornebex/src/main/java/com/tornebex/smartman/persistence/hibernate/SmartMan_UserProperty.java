/*
 * A user property whose user id and property key sit in a SmartMan_UserPropertyId; getId, setId,
 * getPropertyKey and setPropertyKey all forward to that key object. The value, dates and tan are
 * stored directly. Unlike ServerCommandParameter, the setters never create the key object. The key
 * must therefore be supplied through the one-argument constructor or setCompositeId before any key
 * accessor or toString is used.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.SmartManUserPropertyDTO;

import java.util.Date;

public class SmartMan_UserProperty
    implements SmartManUserPropertyDTO {

  private static final long serialVersionUID = 1614300475390431890L;
  // Fields

  private SmartMan_UserPropertyId compositeId;
  private String value;
  private Date insertDate;
  private Date updateDate;
  private Integer tan;

  // Constructors

  /** default constructor */
  public SmartMan_UserProperty() {
  }

  /** minimal constructor */
  public SmartMan_UserProperty(SmartMan_UserPropertyId compositeId) {
    this.compositeId = compositeId;
  }

  // Property accessors

  public SmartMan_UserPropertyId getCompositeId() {
    return this.compositeId;
  }

  public void setCompositeId(SmartMan_UserPropertyId compositeId) {
    this.compositeId = compositeId;
  }

  /* (non-Javadoc)
   * @see com.tornebex.smartman.data.dao.SmartManUserPropertyDTO#getPropertyKey()
   */
  public String getPropertyKey() {
    return this.compositeId.getPropertyKey();
  }

  /* (non-Javadoc)
   * @see com.tornebex.smartman.data.dao.SmartManUserPropertyDTO#setPropertyKey(java.lang.String)
   */
  public void setPropertyKey(String propertyKey) {
    // Writes into the existing key object; after the default constructor compositeId is null, so
    // this throws NullPointerException until a key is set.
    this.compositeId.setPropertyKey(propertyKey);
  }

  /* (non-Javadoc)
   * @see com.tornebex.smartman.data.dao.SmartManUserPropertyDTO#getId()
   */
  public Integer getId() {
    // The id exposed through the DTO interface is the user id part of the key, not a separate
    // field.
    return this.compositeId.getUserId();
  }

  /* (non-Javadoc)
   * @see com.tornebex.smartman.data.dao.SmartManUserPropertyDTO#setId(java.lang.Integer)
   */
  public void setId(Integer id) {
    // Needs compositeId to be set already, just as setPropertyKey does; only the user id part is
    // changed.
    this.compositeId.setUserId(id);
  }

  /* (non-Javadoc)
   * @see com.tornebex.smartman.data.dao.SmartManUserPropertyDTO#getValue()
   */
  public String getValue() {
    return this.value;
  }

  /* (non-Javadoc)
   * @see com.tornebex.smartman.data.dao.SmartManUserPropertyDTO#setValue(java.lang.String)
   */
  public void setValue(String value) {
    this.value = value;
  }

  /* (non-Javadoc)
   * @see com.tornebex.smartman.data.dao.SmartManUserPropertyDTO#getInsertDate()
   */
  public Date getInsertDate() {
    return this.insertDate;
  }

  /* (non-Javadoc)
   * @see com.tornebex.smartman.data.dao.SmartManUserPropertyDTO#setInsertDate(java.util.Date)
   */
  public void setInsertDate(Date insertDate) {
    this.insertDate = insertDate;
  }

  /* (non-Javadoc)
   * @see com.tornebex.smartman.data.dao.SmartManUserPropertyDTO#getUpdateDate()
   */
  public Date getUpdateDate() {
    return this.updateDate;
  }

  /* (non-Javadoc)
   * @see com.tornebex.smartman.data.dao.SmartManUserPropertyDTO#setUpdateDate(java.util.Date)
   */
  public void setUpdateDate(Date updateDate) {
    this.updateDate = updateDate;
  }

  /* (non-Javadoc)
   * @see com.tornebex.smartman.data.dao.SmartManUserPropertyDTO#getTan()
   */
  public Integer getTan() {
    return this.tan;
  }

  /* (non-Javadoc)
   * @see com.tornebex.smartman.data.dao.SmartManUserPropertyDTO#setTan(java.lang.Integer)
   */
  public void setTan(Integer tan) {
    this.tan = tan;
  }

  @Override
  public String toString() {
    StringBuffer buff = new StringBuffer();

    // The key parts are printed first, so toString also needs compositeId to be set. For user id
    // 4, key "lang" and value "de", the output begins "Id:4, PropertyKey:lang, Value:de".
    buff.append("Id:").append(this.getId());
    buff.append(", PropertyKey:").append(this.getPropertyKey());
    buff.append(", Value:").append(this.getValue());
    buff.append(", InsertDate:").append(this.getInsertDate());
    buff.append(", UpdateDate:").append(this.getUpdateDate());
    buff.append(", Tan:").append(this.getTan());

    return buff.toString();
  }
}
