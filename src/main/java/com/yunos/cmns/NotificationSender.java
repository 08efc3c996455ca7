/*
 * Turns pushed intents into Android notifications, rich-message callbacks or passthrough
 * callbacks, and when a notification is tapped it rebuilds and launches the intent stored in it.
 * onSystemPassthrough converts the incoming extras to JSON. Without a parseable "cmns" entry the
 * extras go straight to the client's listener. Otherwise ret 9 cancels notifications, sot 1 goes
 * through sendNotificationFromPassthrough to either sendNotification or createRichMessage, and sot
 * 6 goes to the listener. The intent to launch travels as a JSON string inside the notification's
 * broadcast PendingIntent and comes back to onNotificationClicked. init must run before any other
 * call, because the context it stores is used throughout and it also prepares the shared Tracker
 * that records Show and View events.
 */
package com.yunos.cmns;

import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.cmns.api.CMNSMessage;
import com.yunos.cmns.api.CMNSRichMessage;
import com.yunos.cmns.api.listener.CMNSMessageListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A facade for notifications and passthrough messages
public class NotificationSender {

    private static final String TAG = "[cmns] sender";

    // singleton
    static private volatile NotificationSender instance = null;

    /**
     * Lazily creates the single instance on first call; the volatile field plus the second null
     * check inside the lock keeps two threads from each creating one.
     */
    static public NotificationSender getInstance() {
        if (null == instance) {
            synchronized (NotificationSender.class) {
                if (instance == null) {
                    instance = new NotificationSender();
                }
            }
        }

        return instance;
    }

    private NotificationSender() {
    }

    // notification
    private int notificationId = 0x339;

    /**
     * Null until init is called, and nearly every method below dereferences it, so init has to
     * come first.
     */
    private Context context = null;
    /**
     * Used for sot 6 passthrough, clicks and rich messages, while the empty-bundle and cmns-less
     * passthrough paths use CMNSClient's listener instead.
     */
    private CMNSMessageListener listener = null;

    /**
     * Hands the same context to Tracker so its getNetType can query connectivity when events are
     * recorded.
     */
    final void init(Context context) {
        this.context = context;

        Tracker.getInstance().init(context);
    }

    final void setListener(CMNSMessageListener listener) {
        this.listener = listener;
    }

    // meta information for rich message
    public final void handleMetaInfo(final String metaInfo) {
        // Shows a rich message as a plain notification. It reads the same keys createRichMessage
        // writes, so that method's richMessage string can be passed back here. Missing keys become
        // "" through getStringOrEmpty, so only a string that is not JSON at all reaches the outer
        // catch. The Show event needs intentData.extras.cmns_data.mid; without it the notification
        // is still posted but nothing is tracked.
        try {
            Log.d(TAG, "metaInfo: " + metaInfo);
            JSONObject jsonObject = new JSONObject(metaInfo);

            String tag = getStringOrEmpty(jsonObject, "tag");
            String title = getStringOrEmpty(jsonObject, "title");
            String content = getStringOrEmpty(jsonObject, "content");
            String iconPath = getStringOrEmpty(jsonObject, "icon");
            String target = getStringOrEmpty(jsonObject, "target");
            String intentData = getStringOrEmpty(jsonObject, "intentData");

            sendNotification(tag, title, content, iconPath, target, intentData);

            // track message
            try {
                JSONObject intentDataObj = new JSONObject(intentData);
                JSONObject extrasObj = intentDataObj.getJSONObject("extras");
                JSONObject cmnsDataObj = extrasObj.getJSONObject("cmns_data");
                long mid = cmnsDataObj.getLong("mid");

                Tracker.getInstance().track("Show", mid, context.getPackageName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "rich message degrade failed");
            return;
        }
    }

    /**
     * The target, mid and internal_intent extras are the ones createPackingIntent put on the click
     * broadcast; mid falls back to 0 when absent.
     */
    final void onNotificationClicked(final Intent intent) {
        Log.i(TAG, "NOTIFICATION_CLICKED_ACTION");
        String target = intent.getStringExtra("target");
        long mid = intent.getLongExtra("mid", 0);
        String internalIntentStr = intent.getStringExtra("internal_intent");

        try {
            JSONObject internalIntentJson = new JSONObject(internalIntentStr);
            // notify the listener
            if (listener != null) {
                String payload = null;
                try {
                    JSONObject temp = internalIntentJson.getJSONObject("extras");
                    // Strips the SDK's own data so the listener sees only the app's extras.
                    // Because this mutates internalIntentJson itself, the payload extra of the
                    // rebuilt intent below lacks cmns_data too. When extras are absent the catch
                    // leaves payload null.
                    temp.remove("cmns_data");
                    payload = temp.toString();
                } catch (Exception e) {
                    Log.i(TAG, "extras json convert error.");
                }

                Log.i(TAG, "onNotification Clicked with mid:" + mid
                        + " and payload:" + payload);
                CMNSMessage cmnsMessage = new CMNSMessage();
                cmnsMessage.initialize(mid, false, payload);

                listener.onNotificationClicked(context, cmnsMessage);
            } else {
                Log.e(TAG, "mListener is null");
            }

            // unpack intent
            final Intent packedIntent = buildIntentFromJson(internalIntentJson);
            Log.d(TAG, "packedIntent: " + packedIntent.toString());
            Log.d(TAG, "target: " + target);
            // Target comes from ret in sendNotificationFromPassthrough ("activity" for 4,
            // "broadcast" for 7). NEW_TASK is needed because the activity is started from a
            // non-activity context. Any other target, such as "", launches nothing, although the
            // listener has already been told.
            if (target.equals("activity")) {
                packedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(packedIntent);
            } else if (target.equals("broadcast")) {
                context.sendBroadcast(packedIntent);
            } else if (target.equals("service")) {
                context.startService(packedIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try, so a View event is recorded even when parsing or launching the
        // intent failed.
        Tracker.getInstance().track("View", mid, context.getPackageName());
    }

    final void onSystemPassthrough(final Intent intent) {
        Log.i(TAG, "SYSTEM_PASSTHROUGH_ACTION");
        Log.d(TAG, "intent: " + intent.toString());
        Bundle bundle = intent.getExtras();

        // With no extras there is nothing to classify, so an empty passthrough with mid 0 goes to
        // the client listener.
        if (bundle == null) {
            Log.d(TAG, "empty bundle, no extras data");
            CMNSMessage msg = new CMNSMessage();
            msg.initialize(0, true, "");

            CMNSClient.getInstance().getMessageListener().onPassThroughMessage(context, msg);
            return;
        }

        JSONObject extrasObject = new JSONObject();
        try {
            // Copies every extra into JSON as its raw Bundle value. The "cmns" extra is read back
            // from this object below.
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Log.d(TAG, String.format("%s %s (%s)", key, value.toString(), value
                        .getClass()
                        .getName()));

                extrasObject.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // find cmns, passthrough message or degrade message
        JSONObject cmnsDataObj = null;
        try {
            // The "cmns" extra is itself a JSON string. If it is missing or unparseable, the
            // message is treated as plain passthrough, with the full extras as payload and mid -1.
            String cmnsStr = extrasObject.getString("cmns");
            cmnsDataObj = new JSONObject(cmnsStr);
        } catch (JSONException e) {
            String payload = extrasObject.toString();
            Log.d(TAG, "no cmns obj, passthrough message");
            if (CMNSClient.getInstance().getMessageListener() != null) {
                Log.i(TAG, "onPassThroughMessage with payload:" + payload);
                try{
                    CMNSMessage msg = new CMNSMessage();
                    msg.initialize(-1, true, payload);

                    CMNSClient.getInstance().getMessageListener().onPassThroughMessage(context,
                            msg);
                }catch(Exception e1){
                    e1.printStackTrace();
                }
            } else {
                Log.e(TAG, "mListener is null");
            }
            return;
        }

        // copy intent fields from the cmns data into the extras
        try {
            // Lifts the intent fields out of cmns into the top-level extras so
            // sendNotificationFromPassthrough finds them in the payload. For example, cmns
            // {"uri":"u"} adds "uri":"u" to the extras, overwriting any extra of the same name.
            // Category and component keep their JSON types.
            if (cmnsDataObj.has("package")) {
                extrasObject.put("package", cmnsDataObj.getString("package"));
            }
            if (cmnsDataObj.has("uri")) {
                extrasObject.put("uri", cmnsDataObj.getString("uri"));
            }
            if (cmnsDataObj.has("type")) {
                extrasObject.put("type", cmnsDataObj.getString("type"));
            }
            if (cmnsDataObj.has("category")) {
                extrasObject.put("category", cmnsDataObj.get("category"));
            }
            if (cmnsDataObj.has("component")) {
                JSONObject comp = cmnsDataObj.getJSONObject("component");
                extrasObject.put("component", comp);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            // Removing the SDK wrappers leaves only app data in payload. mid, sot and ret are all
            // required; if any is missing, the JSONException below drops the message.
            extrasObject.remove("cmns");
            extrasObject.remove("cmns_data");
            String payload = extrasObject.toString();
            long mid = cmnsDataObj.getLong("mid");
            int sot = cmnsDataObj.getInt("sot");
            int ret = cmnsDataObj.getInt("ret");

            // ret 9: cancel; sot 1: notification, sot 6: passthrough message
            if (ret == 9) {
                Log.d(TAG, "cancel message");
                String dat = cmnsDataObj.getString("dat");
                JSONObject datObje = new JSONObject(dat);
                JSONArray cKeyArray = datObje.getJSONArray("cKey");

                // cancel notification by cKey
                for (int i = 0; i < cKeyArray.length(); i++) {
                    String cKey = cKeyArray.getString(i);

                    cancelNotification(cKey);
                }

                return;
            } else if (sot == 1) {
                Log.d(TAG, "notification message");

                // Payload still carries the uri/type/package/category/component fields lifted
                // above; they become the intent description there.
                sendNotificationFromPassthrough(payload, cmnsDataObj);
                return;
            } else if (sot == 6) {
                Log.d(TAG, "passthrough message");

                // Reached only for sot 6; any other sot with a ret other than 9 ends here without
                // delivering anything.
                CMNSMessage msg = new CMNSMessage();
                msg.initialize(mid, true, payload);
                listener.onPassThroughMessage(context, msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Returns "" for an absent key; JSONObject.getString coerces non-string values, so a number
     * comes back as its text.
     */
    private static String getStringOrEmpty(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
        }

        return "";
    }

    /**
     * Builds the intent description consumed later by buildIntentFromJson: action from prg, data
     * from uri, then type, package, category and component, with the remaining payload as extras.
     * For example, payload {"uri":"u","k":"v"}, prg "a" and mid 5 give
     * {"action":"a","data":"u","extras":{"k":"v","cmns_data":{"mid":5}}}. A non-empty rtp hands
     * off to createRichMessage, and no Show is tracked here on that path.
     */
    private void sendNotificationFromPassthrough(String payload, JSONObject dataObj) {
        Log.d(TAG, "sendNotificationFromPassthroughMessage: " + dataObj.toString());
        Log.d(TAG, "sendNotificationFromPassthroughMessage: " + payload);

        JSONObject intentDataObj = new JSONObject();
        try {
            intentDataObj.put("action", dataObj.getString("prg"));

            JSONObject extrasObjTemp = new JSONObject(payload);
            long mid = dataObj.getLong("mid");
            int target = dataObj.getInt("ret");

            JSONObject cmnsDataObj = new JSONObject();
            cmnsDataObj.put("mid", mid);
            // cmns_data.mid is the one value createPackingIntent, createDeleteIntent,
            // createRichMessage and handleMetaInfo read back out of intentData.
            extrasObjTemp.put("cmns_data", cmnsDataObj);

            String keyTable[] = {"uri", "type", "package", "category", "component"};
            for (String key : keyTable) {
                try {
                    Object value = extrasObjTemp.get(key);
                    // Renamed to "data" because buildIntentFromJson reads the URI under that key.
                    // Each moved key is removed from extras, and an absent key only logs and is
                    // skipped.
                    if (key.equals("uri")) {
                        intentDataObj.put("data", value);
                    } else {
                        intentDataObj.put(key, value);
                    }
                    extrasObjTemp.remove(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            intentDataObj.put("extras", extrasObjTemp);

            Log.v(TAG, "intentDataObj: " + intentDataObj.toString());

            String cKey = getStringOrEmpty(dataObj, "cKey");
            String title = getStringOrEmpty(dataObj, "tit");
            String content = getStringOrEmpty(dataObj, "dat");
            String iconPath = getStringOrEmpty(dataObj, "ico");
            String template = getStringOrEmpty(dataObj, "rtp");
            String tar = "";
            // ret 7 and 4 are the only routed values; anything else leaves target "", which
            // onNotificationClicked does not launch.
            if (target == 7) {
                tar = "broadcast";
            } else if (target == 4) {
                tar = "activity";
            }
            String intentData = intentDataObj.toString();

            //check richMessage or Notification.
            if (TextUtils.isEmpty(template)) {
                sendNotification(cKey, title, content, iconPath, tar, intentData);
                // track message
                Tracker.getInstance().track("Show", mid, context.getPackageName());
            } else {
                createRichMessage(cKey, title, content, iconPath, tar, template, intentData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and bumped twice per notification (click and delete) so each PendingIntent gets its
     * own request code. PendingIntent matching ignores extras, so equal codes with the same action
     * and package would reuse an earlier PendingIntent carrying old extras.
     */
    private static int requestCodeCounter = 0x339;

    /**
     * Packs the fields under the keys handleMetaInfo reads, so richMessage can later be shown as a
     * plain notification. The listener receives mid, tag, template, the extras minus cmns_data as
     * payload, and that string. Without cmns_data.mid in intentData, or without a listener, the
     * message goes nowhere.
     */
    final void createRichMessage(String tag, String title, String content, String iconPath,
                                 String target, String richTemplate, String intentData) {

        // make rich message data
        JSONObject jsonObject = new JSONObject();
        String richMessage = "";
        try {
            jsonObject.put("tag", tag);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("icon", iconPath);
            jsonObject.put("target", target);
            jsonObject.put("intentData", intentData);

            richMessage = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "sendNotification: tag = " +
                tag + " title = " + title +
                " content = " + content +
                " iconPath = " + iconPath +
                " target = " + target +
                " intentData = " + intentData);
        Log.i(TAG, "sendNotification: richTemplate = " + richTemplate);

        // get message ID from intent data
        try {
            JSONObject intentDataObj = new JSONObject(intentData);
            JSONObject extrasObj = intentDataObj.getJSONObject("extras");
            JSONObject cmnsDataObj = extrasObj.getJSONObject("cmns_data");
            long mid = cmnsDataObj.getLong("mid");
            Log.d(TAG, "createRichMessage message mid: " + mid);
            extrasObj.remove("cmns_data");

            String payload = extrasObj.toString();

            CMNSRichMessage msg = new CMNSRichMessage();
            msg.initialize(mid, tag, richTemplate, payload, richMessage);

            if (listener != null) {
                listener.onRichMessage(context, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // degrade rich message: do create real notification
    final void sendNotification(String tag,
                                String title,
                                String content,
                                String iconPath,
                                String target,
                                String intentData) {

        // All notifications share notificationId, so the tag is what tells them apart. Posting an
        // existing tag replaces that notification, and cancelNotification needs the same tag.
        try {
            Log.i(TAG, "sendNotification: tag = " + tag + " title = " + title +
                    " content = " + content +
                    " iconPath = " + iconPath +
                    " target = " + target +
                    " intentData = " + intentData);

            Builder builder = new Builder(context);
            builder.setContentTitle(title).setContentText(content);

            // Looked up by reflection in the app's R class; a missing drawable yields id 0.
            int iconId = getResourceId(context.getPackageName(), "drawable", "alisdk_cmns_ic_notification");
            builder.setSmallIcon(iconId).setWhen(System.currentTimeMillis());

            // The click broadcast goes to this app and carries target, the full intentData and
            // mid. createPackingIntent returns null when mid is missing, and the call then fails
            // before notify, so no notification is posted.
            Intent packingIntent = createPackingIntent(target, intentData);
            builder.setContentIntent(PendingIntent.getBroadcast(context, requestCodeCounter++,
                    packingIntent,
                    PendingIntent.FLAG_ONE_SHOT));

            Intent deleteIntent = createDeleteIntent(intentData);
            builder.setDeleteIntent(PendingIntent.getBroadcast(context, requestCodeCounter++,
                    deleteIntent, PendingIntent.FLAG_ONE_SHOT));

            // Large icon falls back in order: file at iconPath (decodeFile gives null for "" or an
            // unreadable file), then the icon of the packing intent's package, which is always
            // this app's, then the bundled alisdk_cmns_ic_large drawable.
            Bitmap icon = BitmapFactory.decodeFile(iconPath);
            String pkg = packingIntent.getPackage();
            Log.i(TAG, "pkg = " + pkg);
            if (icon == null && pkg != null) {
                icon = getPackageIcon(pkg);
            }

            if (icon == null) {
                icon = BitmapFactory.decodeResource(context.getResources(),
                        getResourceId(context.getPackageName(), "drawable", "alisdk_cmns_ic_large"));
            }

            Log.i(TAG, "icon: " + icon);
            builder.setLargeIcon(icon);

            Notification notification = builder.build();

            // Auto-cancel removes the notification when tapped; the defaults add system sound and
            // vibration.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(tag, notificationId, notification);
        } catch (Exception e){
            Log.d(TAG, "sendNotification error, " + e);
        }
    }

    // cancel notification via cKey
    final void cancelNotification(String cKey) {
        // The tag and id pair must match the one passed to notify in sendNotification.
        Log.d(TAG, "cancel notification " + cKey);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(cKey, notificationId);
    }

    /**
     * Throws JSONException when intentData is not JSON, and returns null when extras.cmns_data.mid
     * is missing.
     */
    private Intent createPackingIntent(String target, String intentData) throws JSONException {
        JSONObject intentDataObj = new JSONObject(intentData);

        final Intent intent = new Intent();
        intent.setAction("com.yunos.cmns.intent.NOTIFICATION_CLICKED");
        intent.putExtra("target", target);

        try{
            intent.setPackage(context.getPackageName());
        }catch(Exception e){
            Log.i(TAG, "Intent json no package," + e);
            return null;
        }

        intent.putExtra("internal_intent", intentData);
        try{
            JSONObject extrasObj = intentDataObj.getJSONObject("extras");
            JSONObject cmnsDataObj = extrasObj.getJSONObject("cmns_data");
            long mid = cmnsDataObj.getLong("mid");
            Log.d(TAG, "createPackingIntent message mid: " + mid);
            intent.putExtra("mid", mid);
        }catch(Exception e){
            Log.i(TAG, "get json mid failed," + e);
            return null;
        }
        return intent;
    }

    /**
     * Mirrors createPackingIntent for the swipe-away broadcast, but carries only mid and none of
     * target or intentData.
     */
    private Intent createDeleteIntent(String intentData) throws JSONException {
        JSONObject intentDataObj = new JSONObject(intentData);

        final Intent intent = new Intent();
        intent.setAction("com.yunos.cmns.intent.NOTIFICATION_REMOVE");

        try{
            intent.setPackage(context.getPackageName());
        }catch(Exception e){
            Log.i(TAG, "Intent json no package," + e);
            return null;
        }

        try{
            JSONObject extrasObj = intentDataObj.getJSONObject("extras");
            JSONObject cmnsDataObj = extrasObj.getJSONObject("cmns_data");
            long mid = cmnsDataObj.getLong("mid");
            Log.d(TAG, "createDeleteIntent message mid: " + mid);
            intent.putExtra("mid", mid);
        }catch(Exception e){
            Log.i(TAG, "get json mid failed," + e);
            return null;
        }

        return intent;
    }

    /**
     * Every field is optional and read in its own try, so a bad or absent field is skipped without
     * losing the others.
     */
    private static Intent buildIntentFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Intent intent = new Intent();

        try {
            intent.setAction(jsonObject.getString("action"));
        } catch (Exception e) {
            Log.i(TAG, "No action for the intent," + e);
        }

        try {
            intent.setData(Uri.parse(jsonObject.getString("data")));
        } catch (Exception e1) {
            Log.i(TAG, "intent json not data or data format is uri," + e1);
        }

        try {
            // Category must be a JSON array of strings; a single string fails here and no category
            // is added.
            JSONArray categoryObj = jsonObject.getJSONArray("category");
            for (int i = 0; i < categoryObj.length(); i++) {
                intent.addCategory(categoryObj.getString(i));
            }
        } catch (Exception e2) {
            Log.i(TAG, "Intent json no category or category not array of string," + e2);
        }

        try {
            // setType alone would clear the data URI set above, so both are set together. Without
            // a "type" key the data set earlier stays.
            intent.setDataAndType(intent.getData(), jsonObject.getString("type"));
        } catch (Exception e3) {
            Log.i(TAG, "Intent json no type," + e3);
        }

        try {
            JSONObject componentObj = jsonObject.getJSONObject("component");
            String pn = componentObj.getString("package");
            String cn = componentObj.getString("class");
            ComponentName component = new ComponentName(pn, cn);
            intent.setComponent(component);
        } catch (Exception e4) {
            Log.i(TAG, "Intent json no component name or error component name," + e4);
        }

        try{
            intent.setPackage(jsonObject.getString("package"));
        }catch(Exception e){
            Log.i(TAG, "Intent json no package," + e);
        }

        try {
            // Extras are delivered as one JSON string under "payload", not as individual intent
            // extras.
            intent.putExtra("payload", jsonObject.getJSONObject("extras").toString());
        } catch (Exception e5) {
            Log.i(TAG, "Intent json no category or category not array of string," + e5);
        }

        return intent;
    }

    private Bitmap getPackageIcon(String pkg) {

        Bitmap icon = null;
        Log.d(TAG, "getPackageIcon = " + pkg);
        try {
            PackageManager pkgManager = context.getPackageManager();
            // The cast works only for bitmap-backed icons; any other drawable throws, is caught,
            // and null lets sendNotification fall back to the bundled icon.
            BitmapDrawable d = (BitmapDrawable) pkgManager.getApplicationIcon(pkg);
            icon = d.getBitmap();
        } catch (Exception e) {
            Log.w(TAG, "getPackageIcon fail, " + e);
        }
        return icon;
    }

    private static int getResourceId(String pkgName, String res, String resName) {
        int result = 0;
        try {

            Class[] innerClazz = null;
            // Finds the nested class of pkgName.R whose name after "$" equals res, for example
            // R$drawable for "drawable", then reads the static int field resName. Any failure,
            // including a missing class or field, returns 0.
            Class cls = Class.forName(pkgName + ".R");

            Class currClass = null;
            innerClazz = cls.getClasses();
            for (int i = 0; i < innerClazz.length; i++) {
                String name = innerClazz[i].getName();
                String[] split = name.split("\\$");
                if (split[1].equals(res)) {
                    currClass = innerClazz[i];
                    break;
                }
            }

            if (null != currClass) {
                result = currClass.getField(resName).getInt(currClass);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
