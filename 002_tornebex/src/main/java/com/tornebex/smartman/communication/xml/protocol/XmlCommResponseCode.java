package com.tornebex.smartman.communication.xml.protocol;

/**
 * defines the response codes of the xml protocol.
 */
public interface XmlCommResponseCode {

  /** everything ok. */
  int NO_ERROR = 200;
  /** bad request. */
  int BAD_REQUEST = 400;
  /** something was wrong with the authentication. */
  int UNAUTHORIZED = 401;
  /** access denied. */
  int ACCESS_DENIED = 403;
  /** internal server error. */
  int INTERNAL_ERROR = 500;

}
