/*
 * Signals a request that breaks the XML communication protocol, handing an optional message and
 * cause on to the matching SmException constructors.
 */
package com.tornebex.smartman.communication.xml.exceptions;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception is thrown if a request breaks the protocol.
 */
public class ProtocolException extends SmException {

  private static final long serialVersionUID = 1L;

  public ProtocolException() {
  }

  public ProtocolException(final String message) {
    super(message);
  }

  public ProtocolException(final Throwable cause) {
    super(cause);
  }

  public ProtocolException(final String message, final Throwable cause) {
    super(message, cause);
  }

}
