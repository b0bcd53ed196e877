package com.tornebex.smartman.communication.xml.protocol.elements.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This is the root element in every request to the server.
 */
@Root(name = "SMARTMAN")
public class RequestRoot {

  /** the xml communication element. */
  @Element(name = "xmlCommunication")
  private XmlCommElementRequest xmlCommElement;

  /**
   * The xmlCommunication element is required by default, so a SMARTMAN document without it fails
   * to parse.
   */
  public void setXmlCommElement(final XmlCommElementRequest xmlCommElement) {
    this.xmlCommElement = xmlCommElement;
  }

  public XmlCommElementRequest getXmlCommElement() {
    return xmlCommElement;
  }


}
