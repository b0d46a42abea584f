/*
 * Stand-in for the device: sets Robolectric's Android up as a phone would be (the library's
 * permissions granted, an email account, a device id, SIM and carrier, a named connected network),
 * runs the UI thread and opens the activities an app starts, as Android would.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public final class Phone {

    public static final String EMAIL = "alex@mail.example";

    /** Started activities not opened yet, oldest first. */
    private static final Deque<Intent> started = new ArrayDeque<Intent>();

    private Phone() {
    }

    public static void setUp(Application app, String... permissions) {
        started.clear();
        shadowOf(app).grantPermissions(permissions);
        shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.example.mail"));
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setSimCountryIso("de");
        shadowOf(tm).setNetworkOperatorName("Example Mobile");
        shadowOf(tm).setSimOperatorName("Example SIM");
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Alex");
        setNetwork(app, true);
    }

    /** A MOBILE network, connected or not, and a WIFI network that is not. */
    public static void setNetwork(Application app, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        String[] names = { "MOBILE", "WIFI" };
        int[] types = { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI };
        for (int i = 0; i < types.length; i++) {
            // WIFI is never connected here, whatever connected says, while on a real phone either
            // network can be the one that is up.
            boolean up = connected && i == 0;
            NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    types[i], 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", names[i]);
            shadowOf(cm).setNetworkInfo(types[i], info);
        }
    }

    /** Runs the UI thread until the condition holds, for 20 s at most. */
    public static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Opens the oldest activity the app started and no one opened, or gives null when there is none. */
    public static ActivityController<? extends Activity> openStarted(Application app) throws Exception {
        Deque<Intent> newest = new ArrayDeque<Intent>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            newest.push(intent);
        }
        started.addAll(newest);
        Intent intent = started.poll();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Opens the next started activity of that type, waiting for it; null when none comes. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Application app, Class<T> type) throws Exception {
        ActivityController<? extends Activity>[] found = new ActivityController[1];
        runUntil(() -> {
            try {
                while (found[0] == null || !type.isInstance(found[0].get())) {
                    found[0] = openStarted(app);
                    if (found[0] == null) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return found[0] != null && type.isInstance(found[0].get()) ? (ActivityController<T>) found[0] : null;
    }

    /** Closes an activity that finished, as Android would, so its onDestroy runs. */
    public static void close(ActivityController<? extends Activity> controller) {
        controller.pause().stop().destroy();
    }
}
