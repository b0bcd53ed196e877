package com.tornebex.smartman.communication.xml.exceptions;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception is thrown if there is a problem in parsing the request.
 */
public class RequestParseException extends SmException {
  /**
   * Changing this value breaks deserialization of instances written with the current one, e.g.
   * when the exception crosses a remote call.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Default Constructor.
   */
  public RequestParseException() {
  }

  /**
   * Constructor.
   *
   * @param message the message
   */
  public RequestParseException(final String message) {
    super(message);
  }

  /**
   * Constructor.
   *
   * @param cause the cause
   */
  public RequestParseException(final Throwable cause) {
    super(cause);
  }

  /**
   * Constructor with message and cause.
   *
   * @param message the message
   * @param cause   the cause
   */
  public RequestParseException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
