/*
 * Static helpers used around the manager: permission checks against
 * ClientConstants.requiredPermissions, a ping-based reachability test, name lookups for enum
 * constants and string resources, and error dialogs for a Response or a MessageException. The
 * dialogs show either the response's own title or the library's error title and report their
 * closing to an ErrorDialogListener.
 */
package com.veldano.apponsor.client.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.veldano.apponsor.client.lib.ClientConstants;
import com.veldano.apponsor.client.lib.R;
import com.veldano.apponsor.client.lib.exceptions.MessageException;
import com.veldano.apponsor.client.lib.exceptions.MissingPermissionException;
import com.veldano.apponsor.client.lib.messages.PingResponse;
import com.veldano.apponsor.client.lib.messages.Response;
import com.veldano.apponsor.client.lib.net.ApiClient;

/**
 * Permission, enum and resource helpers, and the library's error dialogs.
 */
public final class AttributeUtils {

    private AttributeUtils() {
    }

    /**
     * Every one of ClientConstants.requiredPermissions is granted to the app.
     */
    public static boolean hasMinimumPermissions(Activity activity) {
        // Reuses checkPermissions and turns its exception into false.
        try {
            checkPermissions(ClientConstants.requiredPermissions, activity);
            return true;
        } catch (MissingPermissionException e) {
            return false;
        }
    }

    /**
     * Throws for the first permission not granted; a null array asks for none.
     */
    public static void checkPermissions(String[] permissions, Activity activity) throws MissingPermissionException {
        if (permissions == null) {
            return;
        }
        // Permissions are checked in array order, so the exception names the first one not
        // granted.
        for (String permission : permissions) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                throw new MissingPermissionException(permission);
            }
        }
    }

    /**
     * The service's ping answers OK; any failure counts as not reachable.
     */
    public static boolean isServerReachable(ApiClient client, String locale, String version, String clientType) {
        // Any exception, including a null ping or a failed request, reads as not reachable, and a
        // null status is not OK.
        try {
            PingResponse ping = client.ping(locale, version, clientType);
            return PingResponse.STATUS_OK.equals(ping.getStatus());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The constant of that name, null for none.
     */
    public static <E extends Enum<E>> E findByName(E[] values, String name) {
        // Matches name() exactly and case-sensitively; a null name matches nothing.
        for (E value : values) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }

    /**
     * The id of the string resource the message key names, dots read as underscores; 0 for none.
     */
    public static int getStringResourceId(String messageKey) {
        try {
            // Looks the field up on R.string by reflection, so "apponsor.button.ok" is read as
            // apponsor_button_ok; a field that does not exist or a null key ends in the catch and
            // gives 0.
            return R.string.class.getField(messageKey.replace('.', '_')).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void handleResponse(Response response, Activity activity, ErrorDialogListener listener) {
        showErrorDialog(activity, response.getTitle(), response.getResourceStringMessage(activity), listener);
    }

    public static void handleException(MessageException exception, Activity activity, ErrorDialogListener listener) {
        showErrorDialog(activity, activity.getString(R.string.apponsor_dialog_error_title), exception.getResourceStringMessage(activity), listener);
    }

    private static void showErrorDialog(Activity activity, String title, String message, final ErrorDialogListener listener) {
        // The OK button has no listener of its own and just dismisses; the dismiss listener then
        // calls onErrorDialogClose, as it does for every other way the dialog is dismissed, so the
        // listener must not be null.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.apponsor_button_ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onErrorDialogClose();
                    }
                })
                .show();
    }
}
