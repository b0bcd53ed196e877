package com.tornebex.smartman.communication.xml.protocol.elements.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The send file response element.
 * The server answers with the file name and the status of storing the file.
 */
@Root(name = "sendFileResponse")
public class SendFileResponse {

  /** the file name. */
  @Attribute(name = "fileName")
  private String fileName;

  /** the status, 200 if the file was stored. */
  @Attribute(name = "status")
  private int status;

  public void setFileName(final String fileName) {
    this.fileName = fileName;
  }

  /**
   * status is a primitive, so it is written as 0 if never set; only 200 means the file was stored.
   */
  public void setStatus(final int status) {
    this.status = status;
  }

}
