/*
 * Written as an ise_api XML root with name, api_version and a wrapped deviceList element. The
 * class offers setters only, and each element is required by default in Simple XML, so callers
 * must fill all three fields before serializing.
 */
package com.tornebex.smartman.integration.ise.action;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The answer to an action request: one result per requested device.
 */
@Root(name = "ise_api")
public class ActionResponse {
  @Element(name = "name")
  private String name = null;

  @Element(name = "api_version")
  private String apiVersion = null;

  @ElementList(name = "deviceList")
  private ArrayList<ActionDevice> deviceList = null;

  public void setName(String name) {
    this.name = name;
  }

  public void setApiVersion(String apiVersion) {
    this.apiVersion = apiVersion;
  }

  public void setDeviceList(ArrayList<ActionDevice> deviceList) {
    this.deviceList = deviceList;
  }
}
