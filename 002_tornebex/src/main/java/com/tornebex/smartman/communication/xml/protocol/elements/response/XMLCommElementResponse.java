/*
 * Maps the xmlCommunication response element for the Simple XML framework. It carries optional
 * protolevel and status attributes and up to four optional child responses, and each child that is
 * null is omitted from the output. Nothing here enforces how many children are set or which status
 * goes with them.
 */
package com.tornebex.smartman.communication.xml.protocol.elements.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The xml communication element.
 *
 */
@Root(name = "xmlCommunication")
public class XMLCommElementResponse {

  @Attribute(name = "protolevel", required = false)
  private Integer protolevel;

  /**
   * A nullable Integer, so no status attribute is written unless one is set.
   */
  @Attribute(name = "status", required = false)
  private Integer status;

  /**
   * Despite the field name, this holds the whole authResponse element; the nonce itself is read
   * through that element's own getNextNonce.
   */
  @Element(name = "authResponse", required = false)
  private AuthenticationResponseElement nextNonce;

  /**
   * FinalResponseElement is empty, so setting it only adds an empty finalResponse element.
   */
  @Element(name = "finalResponse", required = false)
  private FinalResponseElement finalResponse;

  @Element(name = "sendFileResponse", required = false)
  private SendFileResponse sendFileResponse;

  @Element(name = "receiveFileResponse", required = false)
  private ReceiveFileResponse receiveFileResponse;

  public FinalResponseElement getFinalResponse() {
    return finalResponse;
  }

  public void setFinalResponse(final FinalResponseElement finalResponse) {
    this.finalResponse = finalResponse;
  }

  /**
   * Returns the authentication element, not a nonce string.
   */
  public AuthenticationResponseElement getNextNonce() {
    return nextNonce;
  }

  public void setNextNonce(final AuthenticationResponseElement nextNonce) {
    this.nextNonce = nextNonce;
  }

  public SendFileResponse getSendFileResponse() {
    return sendFileResponse;
  }

  public void setSendFileResponse(final SendFileResponse sendFileResponse) {
    this.sendFileResponse = sendFileResponse;
  }

  public ReceiveFileResponse getReceiveFileResponse() {
    return receiveFileResponse;
  }

  public void setReceiveFileResponse(final ReceiveFileResponse receiveFileResponse) {
    this.receiveFileResponse = receiveFileResponse;
  }

  public Integer getProtolevel() {
    return protolevel;
  }

  public void setProtolevel(final Integer protolevel) {
    this.protolevel = protolevel;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(final Integer status) {
    this.status = status;
  }

}
