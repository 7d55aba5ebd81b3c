/*
 * Runs queued events on one background HandlerThread created by the first enqueue. Each enqueue
 * appends the caller's callback, possibly null, to a shared vector and posts a message carrying
 * the event data. handleMessage takes the oldest callback, so callbacks pair with messages by
 * arrival order, then calls Ac.callEvent with the most recent application context.
 */
package com.alrovel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Vector;

public class AcEventHandler extends Handler {

  private static AcEventHandler handler= null;
  private static HandlerThread mHandlerThread = null;
  private static Context curContext = null;
  private static Vector<AcEventCallback> pendingCallbacks = new Vector<AcEventCallback>();

  public static void enqueue (Context context, String name, String extra, int id, AcEventCallback eventCallback) {
      // Keeps the application context rather than an Activity; a null context leaves the previous
      // one, and a message uses whichever context is current when it is handled.
      if (context != null && context.getApplicationContext() != curContext) {
          curContext = context.getApplicationContext();
      }
      if (mHandlerThread == null) {
          mHandlerThread = new HandlerThread("handler_thread");
          mHandlerThread.start();
          handler = new AcEventHandler(mHandlerThread.getLooper()); 
      }
      // Null callbacks are stored too, so the vector holds exactly one entry per posted message
      // and index 0 stays matched to the next message handled.
      pendingCallbacks.addElement(eventCallback);
      Message msg = handler.obtainMessage();
      Bundle b = new Bundle();
      b.putInt("t", id);
      b.putString("j", extra);
      b.putString("e", name);
      msg.setData(b);
      msg.sendToTarget();
  }

  private AcEventHandler (Looper looper) {
      super(looper);
  }

  /**
   * Handle process one request
  **/
  @Override
  public void handleMessage (Message msg) {
	Bundle b = msg.getData();
      int tid = b.getInt ("t");
      String extra = b.getString ("j");
      String events = b.getString ("e");

      if (pendingCallbacks.size() > 0) {
          AcEventCallback ec = pendingCallbacks.get(0);
          // remove(Object) drops the first equal element, which is index 0 itself, including when
          // that entry is null.
          pendingCallbacks.remove(ec);
          if (ec != null) {
              ec.OnResult(Ac.callEvent(curContext, events, extra, tid, 1));
          } else {
              Ac.callEvent(curContext, events, extra, tid, 0);
          }
      }
  }
}
