package com.tornebex.smartman.communication.prop.protocol.response;

/**
 * a PropCommResponse contains the response data of a prop communication
 * process
 *
 */
public class PropCommResponse {

  /**
   * PropCommEngineImpl uses 200, 403 or 500.
   */
  private Integer statusCode;
  private String nextNonce;
  /**
   * This defaults to false because neither constructor sets it.
   */
  private boolean needsXmlCommSync;

  /**
   * nextNonce stays null until setNextNonce is called.
   */
  public PropCommResponse(Integer statusCode) {
    this.statusCode = statusCode;
  }

  public PropCommResponse(Integer statusCode, String nextNonce) {
    this.statusCode = statusCode;
    this.nextNonce = nextNonce;
  }

  /**
   * @return the statusCode
   */
  public Integer getStatusCode() {
    return statusCode;
  }

  /**
   * @param statusCode
   *          the statusCode to set
   */
  public void setStatusCode(Integer statusCode) {
    this.statusCode = statusCode;
  }

  /**
   * @return the nextNonce
   */
  public String getNextNonce() {
    return nextNonce;
  }

  /**
   * @param nextNonce
   *          the nextNonce to set
   */
  public void setNextNonce(String nextNonce) {
    this.nextNonce = nextNonce;
  }

  /**
   * @return the needsXmlCommSync
   */
  public boolean isNeedsXmlCommSync() {
    return needsXmlCommSync;
  }

  /**
   * @param needsXmlCommSync
   *          the needsXmlCommSync to set
   */
  public void setNeedsXmlCommSync(boolean needsXmlCommSync) {
    this.needsXmlCommSync = needsXmlCommSync;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("statusCode: ");
    sb.append(getStatusCode());
    sb.append(", nextNonce: ");
    // The nonce is printed in full, unlike the auth value in PropCommRequest.
    sb.append(getNextNonce());
    sb.append(", needsXmlCommSync: ");
    sb.append(isNeedsXmlCommSync());
    return sb.toString();
  }

}
