package com.tornebex.smartman.communication.xml.protocol.elements.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * The data element of a response: the content in the given format (e.g. "b64").
 */
@Root(name = "data")
public class ResponseDataElement {

  /** the format of the content. */
  @Attribute(name = "format")
  private String format;

  /** the content. */
  @Text(required = false)
  private String content;

  /**
   * format is required when written, while content may stay null for an empty data element.
   */
  public void setFormat(final String format) {
    this.format = format;
  }

  public void setContent(final String content) {
    this.content = content;
  }

}
