/*
 * Receives an event's native result code on the handler thread.
 */
package com.alrovel;

public interface AcEventCallback {
  public void OnResult(int result);
}
