/*
 * Holds a transaction's state code and URI behind synchronized accessors, so threads read
 * consistent values; only classes in this package can change them.
 */
package com.sms.nice.transaction;

import android.net.Uri;

/**
 * 消息传输事务状态类。<br>
 *
 */
public class TransactionState {
  private int state = 0; // 事务当前状态
  private Uri uri = null; // 事务URI

  /**
   * 返回事务的当前状态。
   *
   * @return 当前状态
   */
  public synchronized int getState() {
    return state;
  }

  /**
   * 设置事务的状态。
   *
   * @param newState
   */
  synchronized void setState(int newState) {
    // Only 0, 1 and 2 are accepted; for example, 3 or -1 throws and leaves the current state
    // unchanged.
    if((newState < 0) || (newState > 2)) {
    	throw new IllegalArgumentException("Bad state: " + newState);
    }
    state = newState;
  }

  /**
   * 返回事务的URI。
   *
   * @return 事务的URI
   */
  public synchronized Uri getUri() {
    return uri;
  }

  synchronized void setUri(Uri newUri) {
    uri = newUri;
  }
}
