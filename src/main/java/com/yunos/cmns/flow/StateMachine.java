/*
 * Base for flows driven by int events: subclasses map each event to the next one in handleEvent,
 * and run drives the loop.
 */
package com.yunos.cmns.flow;

import android.util.Log;

public abstract class StateMachine
{
  /**
   * The constructor is package-private, so only classes in this package can subclass.
   */
  StateMachine()
  {
  }

  public abstract int handleEvent(int event);

  // Feeds each returned event back in until -2 (completed) or -1 (aborted) comes back.
  public final void run(int param)
  {
    int s = param;
    while (true)
    {
      Log.d("[cmns] StateMachine", "next event: " + s);
      int event = handleEvent(s);

      // An abort prints a fresh stack trace and returns without logging completion; a handler that
      // never yields -1 or -2 keeps run looping.
      if (event == -1)
      {
        Exception e = new Exception();
        e.printStackTrace();
        return;
      }
      if (event == -2)
        break;

      s = event;
    }

    Log.d("[cmns] StateMachine", "flow completed");
  }
}
