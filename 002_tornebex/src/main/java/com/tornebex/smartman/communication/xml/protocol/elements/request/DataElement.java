package com.tornebex.smartman.communication.xml.protocol.elements.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * The data element of a request: the content in the given format (e.g. "b64").
 */
@Root(name = "data")
public class DataElement {

  /** the format of the content. */
  @Attribute(name = "format")
  private String format;

  /** the content. */
  @Text(required = false)
  private String content;

  public String getFormat() {
    return format;
  }

  /**
   * The text is optional, so an empty element may leave content null; it is returned as sent, not
   * decoded by format.
   */
  public String getContent() {
    return content;
  }

}
