/*
 * Turns server error responses into user-facing text and shows it as OK dialogs or toasts, keeping
 * the open dialogs and a repeat-suppression state in static fields shared by every caller. The
 * parsing methods pull a message out of a JSON error body, and getHtttpCodeError maps a status
 * code to a string resource. The show methods then compare that text with resource strings to
 * choose a path. A 401 message clears the session and leads to the start screen, a force-update
 * message opens the store listing, and any other message shows a plain dialog unless the same text
 * is already flagged as showing.
 */
package com.telvazo.customer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.activities.GetStartedActivity;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.services.firebase.MyFirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorUtils {
    /**
     * Holds the most recent dialog from the two API error paths so hideMessageDialog can dismiss
     * it; the success dialog is never stored here.
     */
    public static Dialog messageDialog;
    /**
     * Kept apart from messageDialog so network notices and API errors can be dismissed
     * independently.
     */
    public static Dialog messageNetworkDialog;
    /**
     * Together with lastmessgae, this suppresses a second dialog when the same error text arrives
     * while one is flagged as showing; only the OK handlers reset it.
     */
    public static boolean isShowingErrorDialog;
    /**
     * The text of the last message passed to either show method, compared case-insensitively for
     * repeat suppression.
     */
    public static String lastmessgae = "";

    public static final String EXCEPTION_ERROR1 = "Json Exceptionnal error1";
    public static final String EXCEPTION_ERROR2 = "Exceptionnal error2";

    public static void showNetworkConnectedErrorDialog(Context context) {
        // Dismissing first means at most one network dialog is referenced, and a repeated call
        // replaces the old one instead of stacking.
        hideMessageNetworkDialog();
        messageNetworkDialog = DialogUtils.showOkDialogBox(context, ResourceUtils.getString(R.string.failled));
    }

    public static void hideNetworkConnectedErrorDialog() {
        hideMessageNetworkDialog();
    }

    public static void hideMessageNetworkDialog() {
        // Exceptions from isShowing or dismiss are printed and swallowed, so callers need no guard
        // of their own.
        try {
            if (messageNetworkDialog != null
                    && messageNetworkDialog.isShowing()) {
                messageNetworkDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showValidationError(Context context, String errorMessage) {
        // Shown as a short toast, so the context argument plays no part.
        Toaster.showThemToast(errorMessage, Toast.LENGTH_SHORT);
    }

    public static void hideMessageDialog() {
        try {
            if (messageDialog != null
                    && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showApiResponseOnError(final Activity ctx, String errorMessage) {
        try {
            // The 401 path is chosen by text: a caller that passes getHtttpCodeError(401) gets
            // exactly R.string.http_401_error and lands here, while any other wording falls
            // through to the plain dialog.
            if (errorMessage.equalsIgnoreCase(ResourceUtils.getString(R.string.http_401_error))) {
                // Keep the encryption key across the user-info reset
                String encMsg = SharedPreferenceManager.getInstance().getEncMsg();
                SharedPreferenceManager.getInstance().setEncKey(encMsg);

                SharedPreferenceManager.getInstance().clearUserInfo();
                TaxiappApplication.getInstance().disconnect();

                // Written again after clearUserInfo and disconnect, so the value read before the
                // reset is the one left stored.
                SharedPreferenceManager.getInstance().setEncKey(encMsg);
                // Notifications are cleared before the dialog appears, so no alert tied to the
                // cleared session stays visible.
                MyFirebaseMessagingService.clearNotificationAll(ctx);
                messageDialog = DialogUtils.showOkDialogBox(ctx, ResourceUtils.getString(R.string.unauthorize_access),
                        new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {
                                try {
                                    // On OK the start screen opens in a new, cleared task and the
                                    // current activity finishes, so the back button cannot return
                                    // to screens from the cleared session.
                                    Intent go = new Intent(ctx, GetStartedActivity.class);
                                    go.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    go.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ctx.startActivity(go);
                                    // The encryption value is read and stored once more after the
                                    // new screen is launched, the third write in this path.
                                    String encMsg = SharedPreferenceManager.getInstance().getEncMsg();
                                    SharedPreferenceManager.getInstance().setEncKey(encMsg);
                                    ctx.finish();
                                } catch (Exception e) {
                                    ExceptionHandler.printStackTrace(e);
                                }

                            }
                        });
            } else {

                // Example: if "Trip expired" is shown and not yet dismissed, a second "trip
                // EXPIRED" matches ignoring case and no second dialog opens. A blank lastmessgae
                // never counts as a repeat.
                if (isShowingErrorDialog && (!Validation.isStringNullOrBlank(lastmessgae) && lastmessgae.equalsIgnoreCase(errorMessage))) {
                    isShowingErrorDialog = false;
                } else {
                    messageDialog = DialogUtils.showOkDialogBox(ctx, errorMessage, new DialogUtils.AlertMessageListener() {
                        @Override
                        public void onClickOk() {
                            // Pressing OK clears the flag, so the next error, even with the same
                            // text, shows a new dialog.
                            isShowingErrorDialog = false;
                        }
                    });
                }
                // Set after either branch, so the flag stays true until the user presses OK.
                isShowingErrorDialog = true;
            }
            // Recorded on every path, including the 401 path, so a later call compares against
            // this text.
            lastmessgae = errorMessage;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the messages produced by checkJosnErrorBodyfor403: the force-update marker, the
     * settings-reload marker, or ordinary text.
     */
    public static void showApiResponseOnErrorFor403(final Activity ctx, String errorMessage) {
        try {
            // Matches only when the parser returned R.string.is_force_update, which it does when
            // the body's is_force_update value is "true".
            if (errorMessage.equalsIgnoreCase(ResourceUtils.getString(R.string.is_force_update))) {
                messageDialog = DialogUtils.showOkDialogBox(ctx, ResourceUtils.getString(R.string.update_build_version_message)
                        , new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {
                                try {
                                    try {
                                        // Tries the store app's URI scheme first; if no installed
                                        // app handles it, ActivityNotFoundException leads to the
                                        // same listing opened as a web page.
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.telvazo.customer"));
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        ctx.startActivity(i);
                                    } catch (ActivityNotFoundException anfe) {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telvazo.customer"));
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        ctx.startActivity(i);
                                    }
                                    // Runs after either launch succeeds, so the outdated screen
                                    // closes once the store is open.
                                    ctx.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            } else if (errorMessage.equalsIgnoreCase(ResourceUtils.getString(R.string.is_settings_reload))) {
                // Settings reload needs no dialog
            } else {
                // The same repeat check as showApiResponseOnError; both methods share
                // isShowingErrorDialog and lastmessgae, so a message shown by one is suppressed by
                // the other.
                if (isShowingErrorDialog && (!Validation.isStringNullOrBlank(lastmessgae) && lastmessgae.equalsIgnoreCase(errorMessage))) {
                    isShowingErrorDialog = false;
                } else {
                    messageDialog = DialogUtils.showOkDialogBox(ctx, errorMessage, new DialogUtils.AlertMessageListener() {
                        @Override
                        public void onClickOk() {
                            isShowingErrorDialog = false;
                        }
                    });
                }
                isShowingErrorDialog = true;
            }
            // The settings-reload marker is also stored here, even though it shows nothing.
            lastmessgae = errorMessage;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is not kept in messageDialog, so hideMessageDialog cannot close it.
     */
    public static void showApiResponseOnSuccess(Context context, String errorMessage) {
        DialogUtils.showOkDialogBox(context, errorMessage);
    }

    public static void hideValidationError(Context context, String errorMessage) {
        // Hides the current themed toast no matter which message is passed.
        Toaster.hideThemeToast();
    }

    /**
     * Returns a localized message for the listed status codes and R.string.failled for any other
     * code. For example, 401 gives http_401_error, while 200 or 415 gives the generic failure
     * text.
     */
    public static String getHtttpCodeError(int responseCode) {
        String errorMessage = "" + ResourceUtils.getString(R.string.failled);
        switch (responseCode) {
            case 204:
                errorMessage = ResourceUtils.getString(R.string.https_204_error);
                break;
            case 400:
                errorMessage = ResourceUtils.getString(R.string.https_400_error);
                break;
            case 401:
                errorMessage = ResourceUtils.getString(R.string.http_401_error);
                break;
            case 402:
                errorMessage = ResourceUtils.getString(R.string.http_402_error);
                break;
            case 403:
                errorMessage = ResourceUtils.getString(R.string.http_403_error);
                break;
            case 404:
                errorMessage = ResourceUtils.getString(R.string.http_404_error);
                break;
            case 405:
                errorMessage = ResourceUtils.getString(R.string.http_405_error);
                break;
            case 406:
                errorMessage = ResourceUtils.getString(R.string.http_406_error);
                break;
            case 407:
                errorMessage = ResourceUtils.getString(R.string.https_407_error);
                break;
            case 408:
                errorMessage = ResourceUtils.getString(R.string.http_408_error);
                break;
            case 409:
                errorMessage = ResourceUtils.getString(R.string.http_409_error);
                break;
            case 410:
                errorMessage = ResourceUtils.getString(R.string.https_410_error);
                break;
            case 411:
                errorMessage = ResourceUtils.getString(R.string.https_411_error);
                break;
            case 413:
                errorMessage = ResourceUtils.getString(R.string.https_413_error);
                break;
            case 414:
                errorMessage = ResourceUtils.getString(R.string.https_414_error);
                break;
            case 416:
                errorMessage = ResourceUtils.getString(R.string.https_416_error);
                break;
            case 417:
                errorMessage = ResourceUtils.getString(R.string.https_417_error);
                break;
            case 422:
                errorMessage = ResourceUtils.getString(R.string.https_422_error);
                break;
            case 424:
                errorMessage = ResourceUtils.getString(R.string.https_424_error);
                break;
            case 429:
                errorMessage = ResourceUtils.getString(R.string.https_429_error);
                break;
            case 431:
                errorMessage = ResourceUtils.getString(R.string.https_431_error);
                break;
            case 444:
                errorMessage = ResourceUtils.getString(R.string.https_444_error);
                break;
            case 451:
                errorMessage = ResourceUtils.getString(R.string.https_451_error);
                break;
            case 500:
                errorMessage = ResourceUtils.getString(R.string.http_500_error);
                break;
            case 501:
                errorMessage = ResourceUtils.getString(R.string.http_501_error);
                break;
            case 502:
                errorMessage = ResourceUtils.getString(R.string.https_502_error);
                break;
            case 503:
                errorMessage = ResourceUtils.getString(R.string.http_503_error);
                break;
            case 504:
                errorMessage = ResourceUtils.getString(R.string.http_504_error);
                break;
            case 520:
                errorMessage = ResourceUtils.getString(R.string.http_520_error);
                break;
            case 522:
                errorMessage = ResourceUtils.getString(R.string.http_522_error);
                break;
            case 526:
                errorMessage = ResourceUtils.getString(R.string.http_526_error);
                break;
            case 507:
                errorMessage = ResourceUtils.getString(R.string.https_507_error);
                break;
            case 508:
                errorMessage = ResourceUtils.getString(R.string.https_508_error);
                break;
            case 509:
                errorMessage = ResourceUtils.getString(R.string.https_509_error);
                break;
            case 510:
                errorMessage = ResourceUtils.getString(R.string.https_510_error);
                break;
            case 511:
                errorMessage = ResourceUtils.getString(R.string.https_511_error);
                break;
            case 598:
                errorMessage = ResourceUtils.getString(R.string.https_598_error);
                break;
            case 599:
                errorMessage = ResourceUtils.getString(R.string.http_599_error);
                break;
        }
        return errorMessage;
    }

    /**
     * Example: {"message":"Ride not found"} with no "error" key returns "Ride not found". A body
     * that has neither key returns "" through optString, and a null body throws inside the try and
     * also returns "".
     */
    public static String checkJosnErrorBody(JSONObject jsonBody) {
        String errorMessage1 = "";
        try {
            if (jsonBody.has("error")) {
                Object objectError = jsonBody.get("error");
                return getJsonErrorBody(objectError, jsonBody);
            } else {
                errorMessage1 = jsonBody.optString("message");
                return errorMessage1;
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            errorMessage1 = "";
            return errorMessage1;
        }

    }

    /**
     * Returns the force-update marker when a "true" is_force_update value appears, either inside
     * an "error" object or at the top level; otherwise it returns message text. The check compares
     * ignoring case, so "TRUE" also matches.
     */
    public static String checkJosnErrorBodyfor403(JSONObject jsonBody) {
        try {
            if (jsonBody.has("error")) {
                Object objectError = jsonBody.get("error");
                if (objectError instanceof JSONObject) {
                    // When the error object carries is_force_update but it is not "true", the
                    // top-level "message" is returned, not the error object's own message.
                    if (((JSONObject) objectError).has("is_force_update")) {
                        if ("true".equalsIgnoreCase(
                                ((JSONObject) objectError).optString("is_force_update"))) {
                            return ResourceUtils.getString(R.string.is_force_update);
                        }
                        return jsonBody.optString("message");
                    }
                }
                // Reached when "error" is an array or another non-object value, or an object
                // without is_force_update; getJsonErrorBody then extracts the text.
                return getJsonErrorBody(objectError, jsonBody);
            } else {
                jsonBody.optString("success");
                try {
                    // Without an "error" key, the flag is read from the top level of the body
                    // instead.
                    if ("true".equalsIgnoreCase(jsonBody.optString("is_force_update"))) {
                        return ResourceUtils.getString(R.string.is_force_update);
                    }
                    return jsonBody.optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                    return jsonBody.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * For an error object, the result is the field, the name and the message, each of the first
     * two followed by a newline. Example:
     * {"field":"email","message":{"name":"Invalid","message":"too short"}} gives
     * "email\nInvalid\ntoo short", and a plain string message gives "email\ntoo short".
     */
    public static String getJsonErrorBody(Object objectError, JSONObject jsonBody) {
        try {
            if (objectError instanceof JSONObject) {
                String name = "";
                String fields = "";
                String message = "";
                if (((JSONObject) objectError).has("field")) {
                    fields = ((JSONObject) objectError).optString("field") + "\n";
                }
                if (((JSONObject) objectError).has("message")) {
                    Object objectMessage = ((JSONObject) objectError).get("message");
                    if (objectMessage instanceof JSONObject) {
                        name = ((JSONObject) objectMessage).optString("name") + "\n";
                        message = ((JSONObject) objectMessage).optString("message");
                    } else {
                        // The message is a plain value rather than an object, so it is read as
                        // text and no name line is added.
                        message = ((JSONObject) objectError).optString("message");
                    }
                } else {
                    try {
                        // When the error object has no "message", the top-level message of the
                        // whole body is used instead.
                        message = jsonBody.optString("message");
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }
                String errorMessage2 = fields + name + message;
                return errorMessage2;
            } else if (objectError instanceof JSONArray) {
                try {
                    JSONArray arrayError = ((JSONArray) objectError);
                    // Only the first element's message is used. An empty array, or a first element
                    // that is not an object, makes getJSONObject throw, and the method returns "".
                    return arrayError.getJSONObject(0).optString("message");
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                    return "";
                }
            }
        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        // Reached for an error that is neither an object nor an array, such as a plain string or
        // JSON null, and after any caught exception.
        return "";
    }
}
