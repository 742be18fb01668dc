// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): there is no push server here, so the
// stand-in answers for it: init connects and registers (a random registration id, fixed for the process),
// and alias and mobile-number operations succeed with the sequence given. Each answer goes, on the main
// thread, to every receiver the app's manifest declares that extends JPushMessageReceiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;
import java.util.function.BiConsumer;

import cn.jpush.android.service.JPushMessageReceiver;

public final class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String REGISTRATION_ID = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
    private static boolean debug;

    private JPushInterface() {
    }

    /**
     * Only turns on a debug log naming each receiver that gets an answer, unlike the JPush SDK,
     * whose debug mode turns on its own wider logging.
     */
    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        deliver(context, (r, c) -> {
            r.onConnected(c, true);
            r.onRegister(c, REGISTRATION_ID);
        });
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushMessage m = new JPushMessage();
        m.sequence = sequence;
        m.alias = alias;
        deliver(context, (r, c) -> r.onAliasOperatorResult(c, m));
    }

    public static void deleteAlias(Context context, int sequence) {
        JPushMessage m = new JPushMessage();
        m.sequence = sequence;
        deliver(context, (r, c) -> r.onAliasOperatorResult(c, m));
    }

    public static void setMobileNumber(Context context, int sequence, String mobileNumber) {
        JPushMessage m = new JPushMessage();
        m.sequence = sequence;
        m.mobileNumber = mobileNumber;
        deliver(context, (r, c) -> r.onMobileNumberOperatorResult(c, m));
    }

    private static void deliver(Context context, BiConsumer<JPushMessageReceiver, Context> call) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS);
                if (info.receivers == null) return;
                for (ActivityInfo receiver : info.receivers) {
                    Class<?> type = Class.forName(receiver.name, true, app.getClassLoader());
                    if (JPushMessageReceiver.class.isAssignableFrom(type)) {
                        if (debug) Log.d(TAG, "answer to " + receiver.name);
                        call.accept((JPushMessageReceiver) type.getDeclaredConstructor().newInstance(), app);
                    }
                }
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                Log.e(TAG, "delivery failed", e);
            }
        });
    }
}
