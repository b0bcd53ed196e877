package com.tornebex.smartman.communication.xml.exceptions;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception is thrown if there is a problem in creating the response.
 */
public class ResponseCreationException extends SmException {

  /**
   * Keep stable; a different value stops previously serialized instances from being read back.
   */
  private static final long serialVersionUID = 1L;

  public ResponseCreationException() {
  }

  public ResponseCreationException(final String message) {
    super(message);
  }

  public ResponseCreationException(final Throwable cause) {
    super(cause);
  }

  public ResponseCreationException(final String message, final Throwable cause) {
    super(message, cause);
  }

}
