/*
 * The serializable base for replies, tagged with an int type that is fixed at construction and
 * read through getType.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import java.io.Serializable;

public class ReplyMessage implements Serializable {

  private static final long serialVersionUID = -6303543752565365663L;

  /**
   * StateMessage passes TYPE_STATE and ResultMessage passes TYPE_RESULT. The protected constructor
   * keeps other code outside this package from creating a plain ReplyMessage.
   */
  public static final transient int TYPE_STATE = 0;
  public static final transient int TYPE_RESULT = 1;

  private int type;

  protected ReplyMessage(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
  
}
