package com.tornebex.smartman.communication.xml.exceptions;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception is thrown if the server is too busy to process the request.
 */
public class ServerBusyException extends SmException {

  /**
   * Keep stable; a different value stops previously serialized instances from being read back.
   */
  private static final long serialVersionUID = 1L;

  public ServerBusyException() {
  }

  public ServerBusyException(final String message) {
    super(message);
  }

  public ServerBusyException(final Throwable cause) {
    super(cause);
  }

  public ServerBusyException(final String message, final Throwable cause) {
    super(message, cause);
  }

}
