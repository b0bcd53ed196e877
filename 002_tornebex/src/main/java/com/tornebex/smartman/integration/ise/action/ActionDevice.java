/*
 * Maps one device element of the action XML: the device's MAC address together with the Result of
 * the action on it.
 */
package com.tornebex.smartman.integration.ise.action;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = true makes Simple XML fail when reading a device element that has unknown elements.
 */
@Root(name ="device", strict = true)
public class ActionDevice {
  @Element(name = "macaddress")
  private String macAddress = null;
  
  @Element(name = "result")
  private Result result = null;

  public String getMacAddress() {
    return macAddress;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public Result getResult() {
    return result;
  }

  public void setResult(Result result) {
    this.result = result;
  }

}
