package com.tornebex.smartman.communication.xml.protocol.elements.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The authentication request element.
 * The client sends its device id and its credentials.
 */
@Root(name = "authRequest")
public class AuthenticationRequestElement {

  /** the device id. */
  @Attribute(name = "deviceId")
  private String deviceId;

  /** the credentials computed by the client. */
  @Attribute(name = "credentials")
  private String credentials;

  /**
   * Both attributes are required, so a request lacking either fails to parse; the device id stays
   * a string here.
   */
  public String getDeviceId() {
    return deviceId;
  }

  public String getCredentials() {
    return credentials;
  }

}
