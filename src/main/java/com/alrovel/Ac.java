/*
 * Static entry point that reports app events to a native library. onStartup hands a configuration
 * string straight to native code once Util.ensureLoaded has loaded the library. Signup, login,
 * payment, spend, withdrawal and custom reports become an event name plus optional JSON text. They
 * are queued through AcEventHandler, whose background thread later calls callEvent. callEvent
 * loads the library on demand and returns RESULT_UNAVAILABLE when it cannot. Device identifier and
 * device risk lookups are separate helpers that skip the queue.
 */
package com.alrovel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

public class Ac {

    /**
     * Implemented by the native library that Util.ensureLoaded loads; calling one before a
     * successful load throws UnsatisfiedLinkError.
     */
    private native static void internalExec(Context context, String config, String config_path);
    private native static int internalEvent(Context context, String name, String extra, int id, int oid);
    private native static int internalGetDrisk(Context context);


    public static final int RESULT_ERROR_1001 = -1001;
    public static final int RESULT_UNAVAILABLE = -1002; // native library could not be loaded
    public static final int RESULT_ERROR_1003 = -1003;
    public static final int RESULT_ERROR_1004 = -1004;

    /**
     * Passes null as the config path, so native code receives only the config text. A false result
     * from ensureLoaded means nothing is sent, and a link failure is swallowed so startup never
     * throws.
     */
    public synchronized static void onStartup(Context context, String config) {
        try {
            if (Util.ensureLoaded(context)) {
                internalExec(context, config, null);
            }
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public synchronized static void onSignup(Context context, String username) {
        // Signup and login pass 1 as the id argument while the order events pass 0; the value
        // reaches internalEvent unchanged as its third argument.
        sendEvent(context, "signup", username, 1, null);
    }

    public synchronized static void onLogin(Context context, String username) {
        sendEvent(context, "login", username, 1, null);
    }

    public synchronized static void onPayStart(Context context, String orderId, String paymentType, String currencyType, String amount) {
        try {
            // Any exception while building the JSON drops the event silently, so no message is
            // queued and no native call happens.
            JSONObject json = new JSONObject();
            json.put("tid", orderId);
            json.put("payType", paymentType);
            json.put("currency", currencyType);
            json.put("amount", amount);
            sendEvent(context, "paystart", json.toString(), 0, null);
        } catch (Exception e) {
        }
    }

    public synchronized static void onPaySuccess(Context context, String orderId, String paymentType, String currencyType, String amount) {
        try {
            JSONObject json = new JSONObject();
            json.put("tid", orderId);
            json.put("payType", paymentType);
            json.put("currency", currencyType);
            json.put("amount", amount);
            sendEvent(context, "paysuccess", json.toString(), 0, null);
        } catch (Exception e) {
        }
    }

    public synchronized static void onSpendStart(Context context, String orderId, String goodType, String currencyType, String amount) {
        try {
            JSONObject json = new JSONObject();
            json.put("tid", orderId);
            // The good type goes under the same payType key the payment events use, so all six
            // order events send one field layout.
            json.put("payType", goodType);
            json.put("currency", currencyType);
            json.put("amount", amount);
            sendEvent(context, "spendstart", json.toString(), 0, null);
        } catch (Exception e) {
        }
    }

    public synchronized static void onSpendSuccess(Context context, String orderId, String goodType, String currencyType, String amount) {
        try {
            JSONObject json = new JSONObject();
            json.put("tid", orderId);
            json.put("payType", goodType);
            json.put("currency", currencyType);
            json.put("amount", amount);
            sendEvent(context, "spendsuccess", json.toString(), 0, null);
        } catch (Exception e) {
        }
    }

    public synchronized static void onWithdrawStart(Context context, String orderId, String payType, String currencyType, String amount) {
        try {
            JSONObject json = new JSONObject();
            json.put("tid", orderId);
            json.put("payType", payType);
            json.put("currency", currencyType);
            json.put("amount", amount);
            sendEvent(context, "withdrawstart", json.toString(), 0, null);
        } catch (Exception e) {
        }
    }

    public synchronized static void onWithdrawSuccess(Context context, String orderId, String payType, String currencyType, String amount) {
        try {
            JSONObject json = new JSONObject();
            json.put("tid", orderId);
            json.put("payType", payType);
            json.put("currency", currencyType);
            json.put("amount", amount);
            sendEvent(context, "withdrawsuccess", json.toString(), 0, null);
        } catch (Exception e) {
        }
    }

    public synchronized static void onEvent(Context context, String name) {
        onEvent(context, name, null, null);
    }

    public synchronized static void onEvent(Context context, String name, JSONObject extra) {
        onEvent(context, name, extra, null);
    }

    /**
     * A null extra is sent as null JSON text rather than "{}".
     */
    public synchronized static void onEvent(Context context, String name, JSONObject extra, AcEventCallback eventCallback) {
        String str = null;
        if (extra != null)
            str = extra.toString();

        // The prefix keeps custom names apart from built-in ones; onEvent(ctx, "login") is sent as
        // "event_login", not "login".
        name = "event_" + name;
        sendEvent(context, name, str, 0, eventCallback);
    }

    /**
     * Returns as soon as the message is posted; the callback, if any, runs later on the handler
     * thread with callEvent's result.
     */
    private synchronized static void sendEvent(Context context, String name, String json, int tid, AcEventCallback eventCallback) {
        AcEventHandler.enqueue(context, name, json, tid, eventCallback);
    }

    /**
     * Runs on the handler thread, not under the Ac lock. The last argument is 1 when a callback is
     * waiting and 0 otherwise, and the result is the native return value or -1002 when loading
     * fails.
     */
    public static int callEvent(Context context, String name, String json, int tid, int extra) {
        try {
            if (Util.ensureLoaded(context)) {
                return internalEvent(context, name, json, tid, extra);
            }
        } catch (UnsatisfiedLinkError e) {
        }
        return RESULT_UNAVAILABLE;
    }

    /**
     * Asks the package manager whether this package holds the given permission, so it works
     * without an Activity.
     */
    private static boolean hasPermission(Context context, String perm) {
        if (context.getPackageManager().checkPermission(perm, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private static boolean hasPhoneStatePermission(Context context) {
        if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Returns the literal "UNKOWN", spelled as written, when the phone-state permission is not
     * held; otherwise it returns the telephony device id, falling back to ANDROID_ID when that is
     * null.
     */
    public static String getDeviceID(Context context) {
        String id = "UNKOWN";
        if (!hasPermission(context, "android.permission.READ_PHONE_STATE") || !hasPhoneStatePermission(context)) {
            return id;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        id = tm.getDeviceId();
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * Does not call Util.ensureLoaded, so an earlier call must already have loaded the library.
     */
    public static int getDeviceRisk(Context context) {
        return internalGetDrisk(context);
    }
}
