package com.tornebex.smartman.communication.xml.protocol.elements.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The receive file request element.
 * The client reports the status of the file it received last.
 */
@Root(name = "receiveFileRequest")
public class ReceiveFileRequest {

  /** the file name. */
  @Attribute(name = "fileName", required = false)
  private String fileName;

  /** the status, 200 if the file was received. */
  @Attribute(name = "status")
  private int status;

  public String getFileName() {
    return fileName;
  }

  /**
   * status is required while fileName is optional, so a client may report a status without naming
   * the file.
   */
  public int getStatus() {
    return status;
  }

}
