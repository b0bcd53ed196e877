package com.tornebex.smartman.communication.xml.protocol.elements.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The receive file response element.
 * The server sends a file with its name and data.
 */
@Root(name = "receiveFileResponse")
public class ReceiveFileResponse {

  /** the file name. */
  @Attribute(name = "fileName")
  private String fileName;

  /** the file data. */
  @Element(name = "data")
  private ResponseDataElement data;

  /**
   * Both fields are required when written, so a response with fileName or data left unset fails to
   * serialize.
   */
  public void setFileName(final String fileName) {
    this.fileName = fileName;
  }

  public void setData(final ResponseDataElement data) {
    this.data = data;
  }

}
