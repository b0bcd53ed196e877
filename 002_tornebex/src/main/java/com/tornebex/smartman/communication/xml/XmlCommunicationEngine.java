package com.tornebex.smartman.communication.xml;

/**
 * an XmlCommunicationEngine processes the incoming SmartMan XML communication
 * and returns a response
 * 
 */
public interface XmlCommunicationEngine {

  // parameter which is used to communicate supported features
  public static final String SUPPORTED_PROTOLEVELS = "2;3;";

  // supported protocol level
  public static final Integer PROTOLEVEL_2 = 2;
  /**
   * A new level needs its own constant and an entry in SUPPORTED_PROTOLEVELS, where every level
   * ends with ';', e.g. "2;3;".
   */
  public static final Integer PROTOLEVEL_3 = 3;

  /**
   * process the request and return the response object
   * 
   * @param request
   * @return
   */
  XmlCommunicationResponse processMessage(XmlCommunicationRequest request);

  /**
   * invalidate the current session
   */
  void endSession();

  /**
   * get the current HTTP session id
   * 
   * @return
   */
  String getHttpSessionId();

  /**
   * set the current HTTP session id
   * 
   * @param id
   */
  void setHttpSessionId(String id);

}
