/*
 * A reply of type TYPE_STATE that carries three immutable counters: state, totalCount and created.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

public class StateMessage extends ReplyMessage {

  private static final long serialVersionUID = -167465729641720704L;

  private int state;
  private int totalCount;
  private int created;

  /**
   * All three values are set only here and have no setters, so a new StateMessage has to be sent
   * for each update.
   */
  public StateMessage(int state, int totalCount, int created) {
    super(ReplyMessage.TYPE_STATE);
    this.state = state;
    this.totalCount = totalCount;
    this.created = created;
  }

  public int getCreated() {
    return created;
  }

  public int getState() {
    return state;
  }

  public int getTotalCount() {
    return totalCount;
  }

}
