/*
 * Maps the authResponse element for the Simple XML framework, with four optional attributes: the
 * next nonce, a session id and two Boolean flags. Wrapper types let each value stay null, and an
 * optional attribute that is null is left out of the written XML.
 */
package com.tornebex.smartman.communication.xml.protocol.elements.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The authentication response element.
 * The server answers with the nextNonce and a sessionId.
 */
@Root(name = "authResponse")
public class AuthenticationResponseElement {

  /** next nonce. */
  @Attribute(name = "nextNonce", required = false)
  private String nextNonce;

  /** sessionId. */
  @Attribute(name = "sessionId", required = false)
  private String sessionId;

  /** do not retry. */
  @Attribute(name = "doNotRetry", required = false)
  private Boolean doNotRetry;

  /**
   * A Boolean rather than a boolean, so that an unset flag can be omitted instead of being written
   * as false.
   */
  @Attribute(name = "protoLevelUnsupported", required = false)
  private Boolean protoLevelUnsupported;

  public void setSessionId(final String sessionId) {
    this.sessionId = sessionId;
  }

  public String getNextNonce() {
    return nextNonce;
  }

  public void setNextNonce(final String nextNonce) {
    this.nextNonce = nextNonce;
  }

  public String getSessionId() {
    return this.sessionId;
  }

  public Boolean getDoNotRetry() {
    return doNotRetry;
  }

  public void setDoNotRetry(final Boolean doNotRetry) {
    this.doNotRetry = doNotRetry;
  }

  /**
   * @return protoLevelUnsupported
   */
  public Boolean getProtoLevelUnsupported() {
    return this.protoLevelUnsupported;
  }

  /**
   * @param protoLevelUnsupported neuer Wert fuer protoLevelUnsupported
   */
  public void setProtoLevelUnsupported(final Boolean protoLevelUnsupported) {
    this.protoLevelUnsupported = protoLevelUnsupported;
  }


}
