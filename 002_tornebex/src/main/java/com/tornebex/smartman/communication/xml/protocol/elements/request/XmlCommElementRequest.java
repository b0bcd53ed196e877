/*
 * Maps the xmlCommunication request element for the Simple XML framework: an optional protolevel
 * attribute and four optional child requests. Each field stays null when its element or attribute
 * is missing from the parsed XML. Nothing in this class stops several child requests from
 * appearing together, so deciding which one to act on is left to the caller.
 */
package com.tornebex.smartman.communication.xml.protocol.elements.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The xml communication request element.
 * This element contains the protolevel and the optional request elements.
 */
@Root(name = "xmlCommunication")
public class XmlCommElementRequest {

  /**
   * Held as an Integer so that a missing attribute reads as null rather than 0.
   */
  @Attribute(name = "protolevel", required = false)
  private Integer protolevel;

  @Element(name = "authRequest", required = false)
  private AuthenticationRequestElement authRequestElement;

  /**
   * FinalRequestElement has no content, so only whether this field is null or not carries meaning.
   */
  @Element(name = "finalRequest", required = false)
  private FinalRequestElement finalElement;

  @Element(name = "sendFileRequest", required = false)
  private SendFileElement sendFileElement;

  @Element(name = "receiveFileRequest", required = false)
  private ReceiveFileRequest receiveFileRequest;

  public AuthenticationRequestElement getAuthRequestElement() {
    return authRequestElement;
  }

  public void setAuthRequestElement(final AuthenticationRequestElement authRequestElement) {
    this.authRequestElement = authRequestElement;
  }

  public FinalRequestElement getFinalElement() {
    return finalElement;
  }

  public void setFinalElement(final FinalRequestElement finalElement) {
    this.finalElement = finalElement;
  }

  public void setSendFileElement(final SendFileElement sendFileElement) {
    this.sendFileElement = sendFileElement;
  }

  public SendFileElement getSendFileElement() {
    return sendFileElement;
  }

  public ReceiveFileRequest getReceiveFileRequest() {
    return receiveFileRequest;
  }

  public void setReceiveFileRequest(final ReceiveFileRequest receiveFileRequest) {
    this.receiveFileRequest = receiveFileRequest;
  }

  public Integer getProtolevel() {
    return protolevel;
  }

  public void setProtolevel(final Integer protolevel) {
    this.protolevel = protolevel;
  }

}
