package com.tornebex.smartman.communication.xml.protocol;

/**
 * all the states of the xml protocol.
 */
public enum ProtocolState {

  /**
   * Reordering these constants changes their ordinal() values.
   */
  STATE_START,

  GET_AUTH_REQUEST,

  GET_SEND_FILE_REQUEST,

  GET_RECEIVE_FILE_REQUEST,

  GET_FINAL_REQUEST;

}
