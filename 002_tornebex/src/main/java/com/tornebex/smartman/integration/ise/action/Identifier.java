package com.tornebex.smartman.integration.ise.action;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One device a requested action applies to, identified by its MAC address. Elements the
 * servlet does not read are skipped.
 */
@Root(name = "identifier", strict = false)
public class Identifier {
  /**
   * Both elements are optional, so an identifier without a MAC address is read with a null value
   * instead of failing the parse.
   */
  @Element(name = "macaddress", required = false)
  private String macaddress = null;

  @Element(name = "username", required = false)
  private String username = null;

  public String getMacaddress() {
    return macaddress;
  }

  public String getUsername() {
    return username;
  }
}
