/*
 * Binds either the caller's own service or one named by package and class.
 */
package com.yunos.cmns.flow;

public interface ServiceDelegate
{
  public boolean bindCurrent();
  public boolean bindService(String p, String c);
}
