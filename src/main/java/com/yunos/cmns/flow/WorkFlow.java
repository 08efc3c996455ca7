/*
 * Decides which app's service to bind by sharing one record (package, class, version, valid)
 * through SharedMemoryStore. initialize must come first, because the steps use the context and
 * delegate. run(0) writes and binds a record for this app when none exists, and binds the recorded
 * service when the record is valid and not older. When the record is invalid or older, it rewrites
 * the record for this app, binds the current service and broadcasts a low-version action to the
 * old package. The store lock taken in queryShareMemory is held across steps 4, 6 and 5 and
 * released in step 5. No step returns 7 or 8; those run only when passed to run directly.
 */
package com.yunos.cmns.flow;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yunos.cmns.service.CMNSService;
import com.yunos.cmns.storage.SharedMemoryStore;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkFlow extends StateMachine
{
  private Context context;
  private String packageName;
  private String className;
  private ServiceDelegate delegate;

  public final void initialize(Context c, ServiceDelegate d)
  {
    context = c;
    delegate = d;
  }

  // True when either version is not five dot-separated parts or the stored one is below the current one.
  private static boolean isOlderVersion(String oldVersion)
  {
    // A record version such as "1.2.3" fails the five-part check, so it counts as older.
    String[] oldStrings = oldVersion.split("\\.");
    if (oldStrings.length != 5)
      return true;

    String newVersion = com.zalvetro.hotpatch.HotPatch.getVersion();
    String[] newStrings = newVersion.split("\\.");
    if (newStrings.length != 5)
      return true;

    // Equal strings return before parsing; otherwise a non-numeric part makes parseInt throw
    // NumberFormatException out of this method.
    if (oldVersion.equals(newVersion))
      return false;

    for (int i = 0; i < 5; ++i)
    {
      int n1 = Integer.parseInt(oldStrings[i]);
      int n2 = Integer.parseInt(newStrings[i]);
      if (n1 == n2)
        continue;

      // The first differing part decides. For stored "1.2.3.4.5" against current "1.2.4.0.0",
      // index 2 gives 3 < 4, so the result is true; a higher stored part returns false, which
      // keeps a newer record.
      if (n2 > n1)
        return true;

      return false;
    }

    return false;
  }

  /**
   * Reads the record under the lock and returns 0, 3 or 4. It returns 0 after discarding
   * unparsable content and 3 for a valid, current record, both after releasing the lock. It
   * returns 4 for an invalid or older record, or a missing key, while still holding the lock and
   * mapping.
   */
  private int queryShareMemory()
  {
    Log.d("[cmns] WorkFlow", "queryShareMemory");
    SharedMemoryStore.getInstance().openMapping(true);
    SharedMemoryStore.getInstance().lock();

    String content = SharedMemoryStore.getInstance().readContent();
    Log.d("[cmns] WorkFlow", "content: " + content);

    JSONObject contentObj = null;
    try
    {
      contentObj = new JSONObject(content);
    }
    catch (JSONException e1)
    {
      // Releasing and deleting the file lets event 0 find no file and build a fresh record.
      SharedMemoryStore.getInstance().unlock();
      SharedMemoryStore.getInstance().close();
      SharedMemoryStore.getInstance().deleteFile();
      return 0;
    }

    try
    {
      String valid;
      String version;
      // These are kept in fields so that step 3 binds them or step 5 broadcasts to them. A missing
      // "version" or "valid" key throws after package and class were already set.
      packageName = contentObj.getString("package");
      className = contentObj.getString("class");
      version = contentObj.getString("version");
      valid = contentObj.getString("valid");
      // Only the exact string "false" marks the record invalid; any other value counts as valid.
      if ((valid.equals("false")) || (isOlderVersion(version)))
      {
        return 4;
      }
      else
      {
        SharedMemoryStore.getInstance().unlock();
        SharedMemoryStore.getInstance().close();
        return 3;
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return 4;
    }
  }

  /**
   * Runs while the lock from queryShareMemory is still held. It keeps any other keys of the old
   * JSON, or starts empty if that fails to parse, overwrites the four fields for this app and
   * always returns 6.
   */
  private int updateShareMemory()
  {
    Log.d("[cmns] WorkFlow", "updateShareMemory");
    String oldContent = SharedMemoryStore.getInstance().readContent();
    JSONObject json = null;
    try
    {
      json = new JSONObject(oldContent);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      json = new JSONObject();
    }

    try
    {
      json.put("package", context.getPackageName());
      json.put("class", "com.yunos.cmns.service.CMNSService");
      json.put("version", com.zalvetro.hotpatch.HotPatch.getVersion());
      json.put("valid", "true");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    // This rewrites the stored content but not the packageName field, so step 5 still targets the
    // old record's package.
    SharedMemoryStore.getInstance().writeEncrypted(json.toString());

    return 6;
  }

  /**
   * Returns 1 when no file exists, and 0 after discarding an unreadable record or a failed bind.
   * Otherwise it returns -2, ending the flow with the lock still held; event 8 is the step that
   * unlocks and closes.
   */
  private int buildNewService()
  {
    Log.d("[cmns] WorkFlow", "buildNewService");
    if (!SharedMemoryStore.getInstance().fileExists()) {
      return 1;
    }

    SharedMemoryStore.getInstance().openMapping(true);
    SharedMemoryStore.getInstance().lock();

    String content = SharedMemoryStore.getInstance().readContent();
    String packageName;
    String className;
    try
    {
      JSONObject contentObj = new JSONObject(content);
      packageName = contentObj.getString("package");
      className = contentObj.getString("class");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      SharedMemoryStore.getInstance().unlock();
      SharedMemoryStore.getInstance().close();
      SharedMemoryStore.getInstance().deleteFile();
      Log.d("[cmns] WorkFlow", "start service failed, info is invalid.");
      return 0;
    }
    // With no delegate it still returns -2, so the flow ends without binding anything.
    if (delegate != null)
    {
      if (!delegate.bindService(packageName, className))
      {
        SharedMemoryStore.getInstance().unlock();
        SharedMemoryStore.getInstance().close();
        SharedMemoryStore.getInstance().deleteFile();
        Log.d("[cmns] WorkFlow", "start service failed, delete sharemeory and run again");
        return 0;
      }
    }
    else
      Log.e("[cmns] WorkFlow", "service delegate is null");

    return -2;
  }

  // Returns the next event; -2 ends the flow, -1 marks an unknown event.
  @Override
  public final int handleEvent(int event)
  {
    Log.d("[cmns] WorkFlow", "next event: " + event);
    // Any event outside 0 to 8 keeps -1, which makes run abort.
    int next = -1;

    switch (event)
    {
      case 0:
      {
        Log.d("[cmns] WorkFlow", "checkFile");

        if (!SharedMemoryStore.getInstance().fileExists())
          next = 1;
        else
          next = 2;
      }
      break;
      case 1:
      {
        Log.d("[cmns] WorkFlow", "buildShareMemory");
        // Saves a record naming this app's CMNSService at the current version, without taking the
        // lock, and remembers the package and class for event 3.
        String packageName = context.getPackageName();
        String className = CMNSService.class.getName();
        String version = com.zalvetro.hotpatch.HotPatch.getVersion();
        String valid = "true";
        SharedMemoryStore.getInstance().saveInfo(packageName, className, version, valid);
        this.packageName = packageName;
        this.className = className;
        next = 3;
      }
      break;
      case 2:
      {
        next = queryShareMemory();
      }
      break;
      case 3:
      {
        Log.d("[cmns] WorkFlow", "bindExistService");
        // A failed bind deletes the file and returns to 0, which then rebuilds the record for this
        // app. For example, a record whose service cannot be bound goes 3, 0, 1, 3 and then binds
        // this app's own service.
        if (null != delegate)
        {
          if (!delegate.bindService(packageName, className))
            next = 0;
          else
            next = -2;

          if (0 == next)
            SharedMemoryStore.getInstance().deleteFile();
        }
        else
        {
          Log.e("[cmns] WorkFlow", "service delegate is null");
          next = -2;
        }
      }
      break;
      case 4:
      {
        next = updateShareMemory();
      }
      break;
      case 5:
      {
        Log.d("[cmns] WorkFlow", "killCurrentService");
        // Reached only after 4 and 6, so packageName is the old record's package, and the lock
        // taken in queryShareMemory is released here.
        Intent i = new Intent();
        i.setPackage(packageName);
        i.setAction("com.yunos.cmns.sdk.LowVersion");
        
        Log.d("[cmns] WorkFlow", "packageName: " + packageName);
        Log.d("[cmns] WorkFlow", "action: " + "com.yunos.cmns.sdk.LowVersion");
        
        context.sendBroadcast(i);
        SharedMemoryStore.getInstance().unlock();
        SharedMemoryStore.getInstance().close();
        next = -2;
      }
      break;
      case 6:
      {
        Log.d("[cmns] WorkFlow", "bindCurrentService");
        // The bind result is ignored, and step 5 always follows.
        if (null != delegate)
          delegate.bindCurrent();

        next = 5;
      }
      break;
      case 7:
      {
        next = buildNewService();
      }
      break;
      case 8:
      {
        Log.d("[cmns] WorkFlow", "newServiceBindSuccess");
        // Releases the lock and mapping that buildNewService leaves held when it returns -2.
        SharedMemoryStore.getInstance().unlock();
        SharedMemoryStore.getInstance().close();
        next = -2;
      }
      break;
    }

    return next;
  }
}
