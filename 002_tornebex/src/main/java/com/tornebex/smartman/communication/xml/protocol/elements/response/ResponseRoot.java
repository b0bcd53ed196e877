package com.tornebex.smartman.communication.xml.protocol.elements.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The response root element.
 */
@Root(name = "SMARTMAN")
public class ResponseRoot {

  /** the xmlCommunication element of the response. */
  @Element(name = "xmlCommunication")
  private XMLCommElementResponse xmlCommElement;

  /**
   * sets the xmlCommunication element.
   *
   * @param xmlCommElement the xmlCommElement
   */
  public void setXmlCommElement(final XMLCommElementResponse xmlCommElement) {
    // The element is required, so it must be set before the root is written; a null value makes
    // serialization fail.
    this.xmlCommElement = xmlCommElement;
  }

  /**
   * gets the xmlCommunication element.
   *
   * @return the xml communication element
   */
  public XMLCommElementResponse getXmlCommElement() {
    return this.xmlCommElement;
  }
}
