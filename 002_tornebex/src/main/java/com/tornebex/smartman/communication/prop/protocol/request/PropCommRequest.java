package com.tornebex.smartman.communication.prop.protocol.request;

import java.util.Map;

/**
 * a PropCommRequest contains the data for a device property update
 *
 */
public class PropCommRequest {

  /**
   * This is passed unchanged to findDevice.
   */
  private Integer deviceId;
  private String auth;
  /**
   * Each entry is stored as a device property with source "device". The map must not be null,
   * because both processing and toString iterate it.
   */
  private Map<String, String> modifyProps;

  /**
   * constructor
   *
   * @param deviceId
   * @param auth
   * @param modifyProps
   */
  public PropCommRequest(Integer deviceId, String auth, Map<String, String> modifyProps) {
    this.deviceId = deviceId;
    this.auth = auth;
    this.modifyProps = modifyProps;
  }

  /**
   * @return the deviceId
   */
  public Integer getDeviceId() {
    return deviceId;
  }

  /**
   * @param deviceId
   *          the deviceId to set
   */
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  /**
   * @return the auth
   */
  public String getAuth() {
    return auth;
  }

  /**
   * @param auth
   *          the auth to set
   */
  public void setAuth(String auth) {
    this.auth = auth;
  }

  /**
   * @return the modifyProps
   */
  public Map<String, String> getModifyProps() {
    return modifyProps;
  }

  /**
   * @param modifyProps
   *          the modifyProps to set
   */
  public void setModifyProps(Map<String, String> modifyProps) {
    this.modifyProps = modifyProps;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("deviceId: ");
    sb.append(getDeviceId());
    sb.append(", auth: ");
    // the credential itself is not written out
    sb.append(getAuth() == null ? "null" : "***");
    sb.append(", modifyProps: [");
    // Every entry is followed by a comma, e.g. "[a=1,b=2,]". A null map throws
    // NullPointerException here.
    for (String key : getModifyProps().keySet()) {
      sb.append(key + "=" + getModifyProps().get(key) + ",");
    }
    sb.append("]");
    return sb.toString();
  }

}
