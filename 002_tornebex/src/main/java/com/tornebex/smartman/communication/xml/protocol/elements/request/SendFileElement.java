package com.tornebex.smartman.communication.xml.protocol.elements.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The send file request element.
 * The client sends a file, named "directory/filename", with its data.
 */
@Root(name = "sendFileRequest")
public class SendFileElement {

  /** the file name. */
  @Attribute(name = "fileName")
  private String fileName;

  /** the file data. */
  @Element(name = "data")
  private DataElement data;

  /**
   * Both fileName and the data element are required, so a request lacking either fails to parse.
   */
  public String getFileName() {
    return fileName;
  }

  public DataElement getData() {
    return data;
  }

}
