/*
 * Receives push messages and turns each data payload into an Intent whose extras carry the event
 * type, a title and ride details. When a verified user is logged in, that Intent is broadcast
 * inside the app under several actions and then posted as a system notification that opens
 * HomeActivity. onMessageReceived stores the payload in params and picks the logged-in or
 * logged-out path. getNotificationIntent then creates the shared intent field, and its helper
 * methods fill it, so those helpers only work after that field has been assigned for the current
 * message. The static fields notificationCount and previousNotificationRideId keep state across
 * messages: they choose notification ids and let an outdated status notification for the same ride
 * be removed.
 */
package com.telvazo.customer.services.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.activities.ChatActivity;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.activities.RequestingDriverActivity;
import com.telvazo.customer.helper.WakeLocker;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.DateUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * params and intent are overwritten for every incoming message and are read by most methods below,
 * so at any moment they describe only the message being processed.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    //All Broadcast Actions accessible globally

    public static final String ACTION_BROADCAST = "NotifyServiceActiontaxiDriver";
    /**
     * Sent instead of ACTION_BROADCAST when the app is not in the foreground.
     */
    public static final String ACTION_BROADCAST_BACKGROUND = "NotifyServiceActiontaxiCustomerBackground";
    /**
     * Broadcast in both the foreground and the background branch of parseNotificationstring.
     */
    public static final String ACTION_BROADCAST_COMMON_FOR_ALL_PAGE = "ACTION_BROADCAST_COMMON_FOR_ALL_PAGE";
    /**
     * Broadcast only in the foreground branch.
     */
    public static final String ACTION_BROADCAST_COMMON_FOR_ALL_PAGE_TYPE2 = "ACTION_BROADCAST_COMMON_FOR_ALL_PAGE_TYPE2";
    /**
     * Broadcast in both branches, after the common action.
     */
    public static final String ACTION_BROADCAST_HOME_BACKGROUND = "ACTION_BROADCAST_HOME_BACKGROUND";
    /**
     * The data payload of the current message; the switch cases read its "type", "title", "ride"
     * and "message" entries from here rather than from a parameter.
     */
    Map<String, String> params;
    /**
     * Created by getNotificationIntent or getNotificationIntentForLogout, then filled by the
     * check... and commonDataRide helpers, which write into this field directly.
     */
    Intent intent;

    private static final String TAG = "MyFirebaseMsgService";


    // Ride Events Type
    public static final String DRIVER_ARRIVED = "DRIVER_ARRIVED";
    /**
     * These values serve as case labels in the switches of getNotificationIntent and
     * getNotificationIntentForLogout, so they have to stay compile-time String constants, and they
     * must match the payload "type" exactly, including case.
     */
    public static final String RIDE_STARTED = "RIDE_STARTED";
    public static final String RIDE_COMPLETED = "RIDE_COMPLETED";
    public static final String RIDE_CANCEL_CUSTOMER = "RIDE_CANCEL_CUSTOMER";
    public static final String RIDE_PASSED = "RIDE_PASSED";
    public static final String PAYMENT_DECLINED_CUSTOMER = "PAYMENT_DECLINED_CUSTOMER";
    public static final String PAYMENT_SUCESS_CUSTOMER = "PAYMENT_SUCESS_CUSTOMER";
    public static final String PRE_RIDE_TIMEOUT = "PRE_RIDE_TIMEOUT";
    public static final String PRE_RIDE_NOW_REALLOCATION = "PRE_RIDE_NOW_REALLOCATION";
    public static final String PRE_RIDE_REALLOCATION = "PRE_RIDE_REALLOCATION";
    public static final String RIDE_ACCEPTED = "RIDE_ACCEPTED";
    public static final String BROADCAST_MESSAGE = "BROADCAST_MESSAGE";
    public static final String CUSTOM_EVENT = "CUSTOM_EVENT";
    public static final String PRE_RIDE_DRIVER_ACCEPTED = "PRE_RIDE_DRIVER_ACCEPTED";
    public static final String PRE_ACCEPTED_TO_ACCEPTED = "PRE_ACCEPTED_TO_ACCEPTED";
    public static final String TOLL_ADDED = "TOLL_ADDED";
    public static final String SOCKET_DISCONNECT_TO_CUSTOMER = "SOCKET_DISCONNECT_TO_CUSTOMER";
    public static final String CUSTOM_EVENT_TO_CUSTOMER = "CUSTOM_EVENT_TO_CUSTOMER";
    public static final String CHAT_MESSAGE_TO_CUSTOMER = "CHAT_MESSAGE_TO_CUSTOMER";
    public static final String CAPTURE_DECLINED = "CAPTURE_DECLINED";
    public static final String SOCKET_MESSAGE_NOTIFICATION = "SOCKET_MESSAGE_NOTIFICATION";

    private static final String TYPE_DEFAULT = "default";
    /**
     * Shared by all messages: it is raised by one for each notification posted on the logged-in
     * path and used as the id of non-chat notifications, so after three messages the next one gets
     * id 4; clearNotificationAll sets it back to 0.
     */
    static int notificationCount = 0;
    /**
     * Holds "rideId@notificationId", for example "88@5", for the last ride status notification
     * posted; an empty string means nothing is remembered.
     */
    public static String previousNotificationRideId = "";


    /**
     * Called when message is received.
     *
     * @param remoteMessage remoteMessage contains message data.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Every failure below is caught and logged, so a malformed payload is dropped instead of
        // crashing the service.
        try {
            Logger.d(TAG, "From: " + remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Logger.d(TAG, "Message data payload: " + remoteMessage.getData());

            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Logger.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }

            try {
                // Stored in the field because getNotificationIntent and its helpers read the
                // payload from params instead of receiving it as an argument.
                params = remoteMessage.getData();

            } catch (Exception e) {
                e.printStackTrace();
            }

            SharedPreferenceManager preferenceManager = SharedPreferenceManager.getInstance();
            // All three preference checks must pass for full handling; otherwise the logged-out
            // path runs, where only CUSTOM_EVENT produces a notification.
            if (preferenceManager.isAnyUserLoggedIn() && preferenceManager.isVerifiedSingupUser() && preferenceManager.isUserEligibleForLogin()) {
                parseNotificationstring();
            } else {
                parseNotificationstringForLogout();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Builds the intent for the current payload, picks a notification id, broadcasts the intent to
     * in-app receivers and finally posts it as a notification.
     */
    public void parseNotificationstring() {
        try {

            Intent getintent = null;
            // Chat notifications keep this default id when their ride id cannot be parsed as an
            // integer.
            int notification_id = ChatActivity.CHAT_NOTIFICATION;
            // Unknown types hit the default case and come back without a "type" extra. A null type
            // makes the switch throw, which is caught inside getNotificationIntent, so it also
            // returns an intent without a type. The hasExtra check below therefore drops both.
            getintent = getNotificationIntent(params.get("type"));
            if (getintent == null)
                return;
            if (getintent.hasExtra("type")) {
                // Foreground and background handling differ in which actions are broadcast and in
                // whether an older ride notification is removed.
                if (CommonUtils.isAppOnForeground(this.getApplicationContext())) {
                    notificationCount++;
                    // For chat, the ride id becomes the notification id: ride "345" gives id 345,
                    // so later chat messages for that ride replace one notification instead of
                    // stacking. notificationCount is still raised.
                    if (getintent != null && getintent.hasExtra("type") && getintent.getStringExtra("type").equals(MyFirebaseMessagingService.CHAT_MESSAGE_TO_CUSTOMER)) {
                        try {
                            notification_id = Integer.parseInt(getintent.getStringExtra("id"));
                        } catch (Exception exception) {
                            // an unparsable chat id keeps the default notification id
                        }
                    } else {
                        notification_id = notificationCount;
                    }
                    // Receivers have to read the chosen id under this exact key.
                    getintent.putExtra("notitification_id", notification_id);
                    // Limits every following broadcast to receivers inside this app's package.
                    getintent.setPackage(getPackageName());
                    // The same Intent is sent once per action, so receivers registered for any of
                    // the four actions get identical extras.
                    getintent.setAction(MyFirebaseMessagingService.ACTION_BROADCAST);
                    sendBroadcast(getintent);
                    getintent.setAction(MyFirebaseMessagingService.ACTION_BROADCAST_COMMON_FOR_ALL_PAGE);
                    sendBroadcast(getintent);
                    getintent.setAction(MyFirebaseMessagingService.ACTION_BROADCAST_COMMON_FOR_ALL_PAGE_TYPE2);
                    sendBroadcast(getintent);
                    getintent.setAction(MyFirebaseMessagingService.ACTION_BROADCAST_HOME_BACKGROUND);
                    sendBroadcast(getintent);
                    getintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The HomeActivity component is set only after all broadcasts. An Intent with
                    // an explicit component is delivered only to that component, so setting it
                    // earlier would keep the broadcasts from reaching action-based receivers.
                    getintent.setClass(this, HomeActivity.class);

                    // The notification title is the app name; the payload's title extra becomes
                    // the notification body text.
                    sendNotification(MyFirebaseMessagingService.this, getResources().getString(R.string.app_name), notification_id, getintent.getStringExtra("title"), getintent);
                } else {
                    // Same id rule as the foreground branch, but only three actions are broadcast
                    // here: neither ACTION_BROADCAST nor the TYPE2 action is sent.
                    notificationCount++;

                    if (getintent != null && getintent.hasExtra("type") && getintent.getStringExtra("type").equals(MyFirebaseMessagingService.CHAT_MESSAGE_TO_CUSTOMER)) {
                        try {
                            notification_id = Integer.parseInt(getintent.getStringExtra("id"));
                        } catch (Exception exception) {
                            // an unparsable chat id keeps the default notification id
                        }
                    } else {
                        notification_id = notificationCount;
                    }
                    getintent.putExtra("notitification_id", notification_id);
                    getintent.setPackage(getPackageName());
                    getintent.setAction(MyFirebaseMessagingService.ACTION_BROADCAST_BACKGROUND);
                    sendBroadcast(getintent);
                    getintent.setAction(MyFirebaseMessagingService.ACTION_BROADCAST_COMMON_FOR_ALL_PAGE);
                    sendBroadcast(getintent);
                    getintent.setAction(MyFirebaseMessagingService.ACTION_BROADCAST_HOME_BACKGROUND);
                    sendBroadcast(getintent);
                    getintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getintent.setClass(this, HomeActivity.class);


                    try {
                        // A previous status notification is removed only if one is remembered, the
                        // user is not on the tracking screen, and the new event is one of the four
                        // ride status types. For example, with "88@5" stored, a RIDE_STARTED for
                        // ride 88 cancels notification 5 before the new one is posted.
                        if (!Validation.isStringNullOrBlank(MyFirebaseMessagingService.previousNotificationRideId) &&
                                !RequestingDriverActivity.isUserOnTrackingScreen &&
                                getintent.hasExtra("type") &&
                                (
                                        getintent.getStringExtra("type").equalsIgnoreCase(MyFirebaseMessagingService.DRIVER_ARRIVED) ||
                                        getintent.getStringExtra("type").equalsIgnoreCase(MyFirebaseMessagingService.RIDE_STARTED) ||
                                        getintent.getStringExtra("type").equalsIgnoreCase(MyFirebaseMessagingService.RIDE_COMPLETED) ||
                                        getintent.getStringExtra("type").equalsIgnoreCase(MyFirebaseMessagingService.RIDE_CANCEL_CUSTOMER)
                                )) {
                            try {
                                // Index 0 is the ride id and index 1 the notification id; a value
                                // without "@" or with a non-numeric id throws and is caught, so
                                // nothing is cancelled.
                                String strArray[] = MyFirebaseMessagingService.previousNotificationRideId.split("@");
                                if (strArray != null && strArray[0].equalsIgnoreCase(getintent.getStringExtra("id"))) {
                                    clearNotification(MyFirebaseMessagingService.this, Integer.parseInt(strArray[1].trim()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cleared before posting; sendNotification stores a new value only for the
                    // four status types, so any other event forgets the earlier ride notification.
                    MyFirebaseMessagingService.previousNotificationRideId = "";
                    sendNotification(MyFirebaseMessagingService.this, getResources().getString(R.string.app_name), notification_id, getintent.getStringExtra("title"), getintent);

                }
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * The logged-out path sends no broadcasts and always uses id 0, so each new notification here
     * replaces the previous one with id 0.
     */
    public void parseNotificationstringForLogout() {
        try {

            Intent getintent = null;
            int notification_id = 0;
            // Returns an intent without a "type" extra for anything but CUSTOM_EVENT, and the
            // hasExtra check below then skips the notification.
            getintent = getNotificationIntentForLogout(params.get("type"));
            if (getintent == null)
                return;
            if (getintent.hasExtra("type")) {
                sendNotification(MyFirebaseMessagingService.this, getResources().getString(R.string.app_name), notification_id, getintent.getStringExtra("title"), getintent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* It generate the Intent based on Notification According to type wise.*/


    public Intent getNotificationIntent(String messageType) {
        // A fresh Intent is assigned to the field before the switch, because the helper methods
        // called from the cases write their extras into this field.
        intent = new Intent();
        try {
            // Most ride cases follow one pattern: type and payload title, an empty subtext, then
            // the "id" of the ride JSON. If the "ride" entry fails to parse, the exception leaves
            // the case and is caught at the end of this method. The type and title already put
            // remain, so the notification still shows, but without an id.
            switch (messageType) {

                case RIDE_ACCEPTED:

                    String ride2 = params.get("ride");
                    Map<String, String> map2 = new HashMap<String, String>();
                    map2.put("ride", ride2);


                    intent.putExtra("type", params.get("type"));
                    String title2 = params.get("title");
                    intent.putExtra("title", title2);
                    intent.putExtra("subtext", "");
                    Log.e(TAG, "PRE_RIDE_TIMEOUT: " + intent);
                    // The ride entry is a JSON string; only its "id" field is copied into the
                    // intent.
                    checkCommonAndAvailableDriver(new JSONObject(map2.get("ride")));


                    break;

                case PRE_RIDE_REALLOCATION:

                    intent.putExtra("type", params.get("type"));
                    String title21 = params.get("title");
                    intent.putExtra("title", title21);
                    intent.putExtra("subtext", "");

                    Log.e(TAG, "PRE_RIDE_TIMEOUT: " + intent);
                    Map<String, String> map21 = new HashMap<String, String>();
                    map21.put("ride", params.get("ride"));
                    checkCommonAndAvailableDriver(new JSONObject(map21.get("ride")));
                    break;

                case PRE_RIDE_NOW_REALLOCATION:
                    intent.putExtra("type", params.get("type"));
                    String title211 = params.get("title");
                    intent.putExtra("title", title211);
                    intent.putExtra("subtext", "");
                    Log.e(TAG, "PRE_RIDE_TIMEOUT: " + intent);
                    Map<String, String> map211 = new HashMap<String, String>();
                    map211.put("ride", params.get("ride"));
                    checkCommonAndAvailableDriver(new JSONObject(map211.get("ride")));
                    break;

                // Also carries a title_html extra for receivers, but the notification body still
                // uses the plain "title" extra.
                case CAPTURE_DECLINED:
                    intent.putExtra("type", params.get("type"));
                    String title_html = null, title = params.get("title");
                    try {
                        title_html = params.get("title_html");
                    } catch (Exception e) {
                        e.printStackTrace();
                        title_html = title;

                    }
                    intent.putExtra("title", title);
                    intent.putExtra("title_html", title_html);
                    intent.putExtra("subtext", "");
                    Log.e(TAG, "CAPTURE_DECLINED: " + intent);
                    Map<String, String> map14 = new HashMap<String, String>();
                    map14.put("ride", params.get("ride"));
                    checkCommonAndAvailableDriver(new JSONObject(map14.get("ride")));
                    break;
                case PRE_RIDE_TIMEOUT:
                    intent.putExtra("type", params.get("type"));
                    String title11 = params.get("title");
                    intent.putExtra("title", title11);
                    intent.putExtra("subtext", "");

                    Log.e(TAG, "PRE_RIDE_TIMEOUT: " + intent);
                    Map<String, String> map11 = new HashMap<String, String>();
                    map11.put("ride", params.get("ride"));
                    checkCommonAndAvailableDriver(new JSONObject(map11.get("ride")));
                    break;
                // The "message" entry is itself JSON, and its inner "message" field becomes the
                // subtext. For example, {"message":"Promo today"} gives subtext "Promo today". If
                // the entry does not parse, no subtext is put and the notification gets no sub
                // text.
                case BROADCAST_MESSAGE:
                    String message1 = params.get("message");
                    Map<String, String> map1 = new HashMap<String, String>();
                    map1.put("message", message1);
                    intent.putExtra("type", params.get("type"));
                    String title1 = params.get("title");
                    intent.putExtra("title", title1);
                    JSONObject messageData = new JSONObject(map1.get("message"));
                    String subTitle = messageData.optString("message");
                    intent.putExtra("subtext", subTitle);
                    Log.e(TAG, "BROADCAST_MESSAGE: " + intent);
                    break;
                case PAYMENT_SUCESS_CUSTOMER:
                    String ride5 = params.get("ride");
                    Map<String, String> map5 = new HashMap<String, String>();
                    map5.put("ride", ride5);
                    intent.putExtra("type", params.get("type"));
                    String title5 = params.get("title");
                    intent.putExtra("title", title5);
                    intent.putExtra("subtext", "");
                    Log.e(TAG, "PAYMENT_SUCESS_CUSTOMER: " + intent);
                    checkCommonAndAvailableDriver(new JSONObject(map5.get("ride")));
                    break;
                case PAYMENT_DECLINED_CUSTOMER:
                    String ride41 = params.get("ride");
                    Map<String, String> map41 = new HashMap<String, String>();
                    map41.put("ride", ride41);
                    intent.putExtra("type", params.get("type"));
                    String title41 = params.get("title");
                    intent.putExtra("title", title41);
                    intent.putExtra("subtext", "");
                    Log.e(TAG, "PAYMENT_DECLINED_CUSTOMER: " + intent);
                    checkCommonAndAvailableDriver(new JSONObject(map41.get("ride")));
                    break;
                case RIDE_PASSED:
                    String ride4 = params.get("ride");
                    Map<String, String> map4 = new HashMap<String, String>();
                    map4.put("ride", ride4);
                    intent.putExtra("type", params.get("type"));
                    String title4 = params.get("title");
                    intent.putExtra("title", title4);
                    intent.putExtra("subtext", "");
                    Log.e(TAG, "RIDE_PASSED: " + intent);
                    checkCommonAndAvailableDriver(new JSONObject(map4.get("ride")));
                    break;
                // The title comes from a string resource, whatever title the payload carries.
                case DRIVER_ARRIVED:
                    String ride3 = params.get("ride");
                    Map<String, String> map3 = new HashMap<String, String>();
                    map3.put("ride", ride3);
                    intent.putExtra("type", params.get("type"));
                    intent.putExtra("subtext", "");
                    intent.putExtra("title", ResourceUtils.getString(R.string.driver_is_waiting_on_pick_point));
                    String a4 = map3.get("drop_off_address");
                    Log.e(TAG, "getNotificationIntent: " + a4);
                    checkCommonAndAvailableDriver(new JSONObject(map3.get("ride")));

                    break;
                // Uses the chat helper so that receivers also get the message id, time, text and
                // sender and recipient details.
                case CHAT_MESSAGE_TO_CUSTOMER:

                    String chat_ride = params.get("ride");
                    Map<String, String> chat_map = new HashMap<String, String>();
                    chat_map.put("ride", chat_ride);
                    intent.putExtra("type", params.get("type"));
                    String title_chat = params.get("title");
                    intent.putExtra("title", title_chat);
                    intent.putExtra("subtext", "");
                    checkCommonAndAvailableForChat(new JSONObject(chat_map.get("ride")));
                    Log.e(TAG, "CHAT_MESSAGE_TO_CUSTOMER: " + intent);
                    break;
                case RIDE_COMPLETED:
                    String ridefinishData = params.get("ride");
                    Map<String, String> finishDatamap = new HashMap<String, String>();
                    finishDatamap.put("ride", ridefinishData);
                    intent.putExtra("type", params.get("type"));
                    String title3 = params.get("title");
                    intent.putExtra("subtext", "");
                    intent.putExtra("title", title3);
                    String ride_completed = finishDatamap.get("drop_off_address");
                    Log.e(TAG, "getNotificationIntent: " + ride_completed);
                    // Sets payment_status, when the ride JSON has a payment object, before the
                    // title choice below.
                    checkCommonCompleteRideDataForRideCompleted(new JSONObject(finishDatamap.get("ride")));
                    // A status equal to "success", in any letter case, gives the share-journey
                    // title. Any other status, or no payment object at all, gives the please-pay
                    // title, so the payload title is always replaced.
                    if (!intent.hasExtra("payment_status") || !intent.getStringExtra("payment_status").equalsIgnoreCase("success"))
                        intent.putExtra("title", ResourceUtils.getString(R.string.please_pay_six_driver_message));
                    else
                        intent.putExtra("title", ResourceUtils.getString(R.string.your_journey_completed_share_message));
                    break;
                case PRE_RIDE_DRIVER_ACCEPTED:
                    intent.putExtra("type", params.get("type"));
                    String title_pre = params.get("title");
                    intent.putExtra("title", title_pre);
                    intent.putExtra("subtext", "");
                    Log.e(TAG, "PRE_RIDE_DRIVER_ACCEPTED: " + intent);
                    Map<String, String> pre_map = new HashMap<String, String>();
                    pre_map.put("ride", params.get("ride"));
                    checkCommonAndAvailableDriver(new JSONObject(pre_map.get("ride")));
                    break;
                // As with DRIVER_ARRIVED, the title is fixed from resources.
                case RIDE_CANCEL_CUSTOMER:

                    String ride_CANCEL = params.get("ride");
                    Map<String, String> map_cancel = new HashMap<String, String>();
                    map_cancel.put("ride", ride_CANCEL);
                    intent.putExtra("type", params.get("type"));
                    intent.putExtra("subtext", "");
                    intent.putExtra("title", ResourceUtils.getString(R.string.driver_canceled_notification_message));
                    String cancel_data = map_cancel.get("drop_off_address");
                    Log.e(TAG, "getNotificationIntent: " + cancel_data);
                    checkCommonAndAvailableDriver(new JSONObject(map_cancel.get("ride")));
                    break;
                case RIDE_STARTED:

                    String ride6 = params.get("ride");
                    Map<String, String> map6 = new HashMap<String, String>();
                    map6.put("ride", ride6);
                    intent.putExtra("type", params.get("type"));
                    String title6 = params.get("title");
                    intent.putExtra("title", title6);
                    intent.putExtra("subtext", "");
                    String a5 = map6.get("drop_off_address");
                    Log.e(TAG, "getNotificationIntent: " + a5);
                    checkCommonAndAvailableDriver(new JSONObject(map6.get("ride")));

                    break;


                case PRE_ACCEPTED_TO_ACCEPTED:
                    intent.putExtra("type", params.get("type"));
                    String title8 = params.get("title");
                    intent.putExtra("title", title8);
                    intent.putExtra("subtext", "");
                    Log.e(TAG, "PRE_ACCEPTED_TO_ACCEPTED: " + intent);
                    Map<String, String> map8 = new HashMap<String, String>();
                    map8.put("ride", params.get("ride"));
                    checkCommonAndAvailableDriver(new JSONObject(map8.get("ride")));
                    break;


                // Clears stored user info, disconnects and cancels all notifications before
                // building the intent, and any failure there is caught so the intent is still
                // built. clearNotificationAll sets notificationCount to 0 before
                // parseNotificationstring raises it, so this event's own notification gets id 1.
                case CUSTOM_EVENT_TO_CUSTOMER:
                    try {
                        SharedPreferenceManager preferenceManager = SharedPreferenceManager.getInstance();
                        preferenceManager.clearUserInfo();
                        TaxiappApplication.getInstance().disconnect();
                        clearNotificationAll(getApplicationContext());
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    String message10 = params.get("message");
                    Map<String, String> map10 = new HashMap<String, String>();
                    map10.put("message", message10);
                    intent.putExtra("type", params.get("type"));
                    String title10 = params.get("title");
                    intent.putExtra("title", title10);
                    intent.putExtra("subtext", "");
                    Log.e(TAG, "CUSTOM_EVENT_TO_DRIVER: " + intent);
                    break;


                // Unlike the other ride events, this copies the full fare and address details
                // through commonDataRide instead of only the ride id.
                case TOLL_ADDED:

                    intent.putExtra("type", params.get("type"));
                    String title7 = params.get("title");
                    intent.putExtra("title", title7);
                    intent.putExtra("subtext", "");
                    Log.e(TAG, "TOLL_ADDED: " + intent);
                    String ride7 = params.get("ride");
                    Map<String, String> map7 = new HashMap<String, String>();
                    map7.put("ride", ride7);
                    commonDataRide(new JSONObject(map7.get("ride")));
                    break;

                // The disconnect runs first, and a failure there is caught so the notification is
                // still produced.
                case SOCKET_DISCONNECT_TO_CUSTOMER:
                    try {
                        TaxiappApplication.getInstance().disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String message22 = params.get("message");
                    Map<String, String> map22 = new HashMap<String, String>();
                    map22.put("message", message22);
                    intent.putExtra("type", params.get("type"));
                    String title22 = params.get("title");
                    intent.putExtra("title", title22);
                    intent.putExtra("subtext", "");
                    Log.e(TAG, "SOCKET_DISCONNECT_TO_DRIVER: " + intent);
                    break;

                case CUSTOM_EVENT:

                    String message = params.get("message");
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("message", message);
                    intent.putExtra("type", params.get("type"));
                    String titleCustom = params.get("title");
                    intent.putExtra("title", titleCustom);
                    intent.putExtra("subtext", "");
                    Log.e(TAG, "CUSTOM_EVENT: " + intent);
                    break;

                // Leaves the intent without extras, which the callers treat as nothing to show.
                default:
                    break;
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

        // Returns the intent even after an exception, never null, with whatever extras were put
        // before the failure.
        return intent;
    }

    /**
     * Handles only CUSTOM_EVENT. Any other type, or a null type whose switch throws and is caught,
     * returns an empty intent that parseNotificationstringForLogout ignores.
     */
    public Intent getNotificationIntentForLogout(String messageType) {
        intent = new Intent();
        try {
            switch (messageType) {
                case CUSTOM_EVENT:


                    String message = params.get("message");
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("message", message);
                    intent.putExtra("type", params.get("type"));
                    String title = params.get("title");
                    intent.putExtra("title", title);
                    intent.putExtra("subtext", "");
                    Log.e(TAG, "CUSTOM_EVENT: " + intent);

                    break;
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }


        return intent;
    }

    // puts the ride id into the intent.
    public void checkCommonAndAvailableDriver(JSONObject ride) {
        // Writes into the intent field, so it must run after getNotificationIntent has created the
        // intent for this message; a ride without "id" puts an empty string, since optString
        // returns "" for missing keys.
        try {

            intent.putExtra("id", ride.optString("id"));


        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    // create intent for open chat dialog
    public void checkCommonAndAvailableForChat(JSONObject ride) {
        // Always puts the ride id. The message extras are added only when the ride has a "chat"
        // entry, and missing chat fields become empty strings through optString.
        try {

            intent.putExtra("id", ride.optString("id"));
            if (ride.has("chat")) {
                // getJSONObject throws if "chat" is not a JSON object; the catch below then leaves
                // only the id extra.
                JSONObject json = ride.getJSONObject("chat");

                intent.putExtra("msg_id", json.optString("id"));
                // The raw created_at string is turned into display text by DateUtils.displayDate
                // before it is stored.
                intent.putExtra("created_at", DateUtils.displayDate(TaxiappApplication.getInstance(), json.optString("created_at")));

                intent.putExtra("message", json.optString("message"));
                intent.putExtra("from", json.optString("from"));
                intent.putExtra("to", json.optString("to"));
                intent.putExtra("to_type", json.optString("to_type"));
                intent.putExtra("from_type", json.optString("from_type"));


            }


        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    // create intent for common data.
    public void checkCommonCompleteRideData(JSONObject ride) {
        // Copies the ride id, both addresses and, when "driver" is a JSON object, the driver's id,
        // names and photo; a non-object driver value is skipped because optJSONObject yields null.
        try {

            intent.putExtra("id", ride.optString("id"));
            intent.putExtra("pick_up_address", ride.optString("pick_up_address"));
            intent.putExtra("drop_off_address", ride.optString("drop_off_address"));
            if (ride.has("driver")) {
                JSONObject json = ride.optJSONObject("driver");
                if (json != null) {
                    String driver_id = json.optString("id");
                    String first_name = json.optString("first_name");
                    String last_name = json.optString("last_name");
                    String photo = json.optString("photo");

                    intent.putExtra("driver_id", driver_id);
                    intent.putExtra("driver_first_name", first_name);
                    intent.putExtra("driver_last_name", last_name);
                    intent.putExtra("driver_photo", photo);

                }


            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    // create intent for common ride data plus the payment status.
    public void checkCommonCompleteRideDataForRideCompleted(JSONObject ride) {
        // Same fields as checkCommonCompleteRideData plus the payment status that the
        // RIDE_COMPLETED case uses to choose its title.
        try {

            intent.putExtra("id", ride.optString("id"));
            intent.putExtra("pick_up_address", ride.optString("pick_up_address"));
            intent.putExtra("drop_off_address", ride.optString("drop_off_address"));
            if (ride.has("driver")) {
                JSONObject json = ride.optJSONObject("driver");
                if (json != null) {
                    String driver_id = json.optString("id");
                    String first_name = json.optString("first_name");
                    String last_name = json.optString("last_name");
                    String photo = json.optString("photo");

                    intent.putExtra("driver_id", driver_id);
                    intent.putExtra("driver_first_name", first_name);
                    intent.putExtra("driver_last_name", last_name);
                    intent.putExtra("driver_photo", photo);

                }


            }
            // payment_status is put only when "payment" is a JSON object; its absence makes the
            // RIDE_COMPLETED case show the please-pay title.
            if (ride.has("payment")) {
                JSONObject json = ride.optJSONObject("payment");
                if (json != null) {
                    String payment_status = json.optString("status");
                    intent.putExtra("payment_status", payment_status);


                }


            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    // copies the ride details into the intent.
    public void commonDataRide(JSONObject ride) {
        // Copies each ride field as a string; any missing field becomes an empty string, so
        // receivers never get null for these keys.
        try {

            intent.putExtra("id", ride.optString("id"));
            intent.putExtra("admin_fee", ride.optString("admin_fee"));
            intent.putExtra("is_pre_booking", ride.optString("is_pre_booking"));
            intent.putExtra("pick_up_address", ride.optString("pick_up_address"));
            intent.putExtra("pick_up_latitude", ride.optString("pick_up_latitude"));
            intent.putExtra("pick_up_longitude", ride.optString("pick_up_longitude"));
            intent.putExtra("drop_off_address", ride.optString("drop_off_address"));
            intent.putExtra("drop_off_latitude", ride.optString("drop_off_latitude"));
            intent.putExtra("drop_off_longitude", ride.optString("drop_off_longitude"));
            intent.putExtra("start_date", ride.optString("start_date"));
            intent.putExtra("payment_type", ride.optString("payment_type"));
            intent.putExtra("booking_date", ride.optString("booking_date"));
            intent.putExtra("category_id", ride.optString("category_id"));
            intent.putExtra("car_category_icon", ride.optString("car_category_icon"));
            // ride_amount is formatted to two decimals, so 12.5 becomes "12.50" in the default
            // locale. A missing or blank value stays "", and a non-numeric one reads as NaN
            // through optDouble. If formatting throws, the raw string is kept.
            String ride_amount = "";
            try {
                if (ride.has("ride_amount")) {
                    if (!Validation.isStringNullOrBlank("" + ride.optString("ride_amount")))
                        ride_amount = String.format("%.02f", ride.optDouble("ride_amount"));
                }

            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
                ride_amount = ride.optString("ride_amount");

            }
            intent.putExtra("ride_amount", ride_amount);
            intent.putExtra("toll_total", ride.optString("toll_total"));
            intent.putExtra("minimum_fare_km", ride.optString("minimum_fare_km"));
            intent.putExtra("per_km", ride.optString("per_km"));
            intent.putExtra("base_fare", ride.optString("base_fare"));
            intent.putExtra("ride_km", ride.optString("ride_km"));
            intent.putExtra("minimum_fare", ride.optString("minimum_fare"));
            intent.putExtra("promo_discount", ride.optString("promo_discount"));
            intent.putExtra("car_category", ride.optString("car_category"));
            intent.putExtra("status", ride.optString("status"));

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /*Create and show notification int the title of six service and desc. is received by the notification*/
    private void sendNotification(Context context, String title, int notification_id, String desc, Intent intent) {
        // The acquire here pairs with the release at the end; every step in between catches its
        // own exceptions, so the release is always reached.
        WakeLocker.acquireFullWake(context);
        try {

            // The notification id doubles as the PendingIntent request code, and
            // FLAG_UPDATE_CURRENT makes a later notification with the same id, such as another
            // chat for the same ride, replace the stored extras.
            PendingIntent pIntent = PendingIntent.getActivity(context, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaults = null;

            try {
                // Points at the notification sound in res/raw of this package.
                defaults = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notification);

            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
            NotificationCompat.Builder n = null;
            try {

                // From API 26 a notification needs a channel, so the builder is created with the
                // channel id and the channel is registered before notify is called.
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationManager pNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                    // The channel is deleted and then created again with the settings below on
                    // every call.
                    pNotificationManager.deleteNotificationChannel("sixapptnccustomernotification_channel_02");


                    // The id of the channel.
                    String id = "sixapptnccustomernotification_channel_02";

// The user-visible name of the channel.
                    CharSequence nameC = "Breaking News";

// The user-visible description of the channel.
                    int importance = NotificationManager.IMPORTANCE_HIGH;

                    NotificationChannel mChannel = new NotificationChannel(id, nameC, importance);

// Configure the notification channel.


                    mChannel.enableLights(true);
// Sets the notification light color for notifications posted to this
// channel, if the device supports this feature.
                    mChannel.setLightColor(Color.WHITE);

                    mChannel.enableVibration(true);

                    // The first value is the delay before starting, then off and on periods
                    // alternate: three 200 ms pulses with 100 ms gaps.
                    mChannel.setVibrationPattern(new long[]{100, 200, 100, 200, 100, 200, 100});
                    // On API 26 and later the channel's sound is used; the builder's setSound
                    // further down applies on older versions.
                    mChannel.setSound(defaults, new AudioAttributes.Builder().build());

                    n = new NotificationCompat.Builder(this, id)
                            .setSmallIcon(R.mipmap.ic_launcher);
                    pNotificationManager.createNotificationChannel(mChannel);


                } else
                    n = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.mipmap.ic_launcher);


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fallback so that a failure while setting up the channel still leaves a usable
            // builder.
            if (n == null) {
                n = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher);
            }
            n.setContentTitle(title);
            try {
                // The body text is parsed as HTML, with FROM_HTML_MODE_LEGACY where available; if
                // parsing throws, the raw text is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    n.setContentText(Html.fromHtml(desc,Html.FROM_HTML_MODE_LEGACY));
                } else {
                    n.setContentText(Html.fromHtml(desc));
                }
            } catch (Exception e) {
                e.printStackTrace();
                n.setContentText(desc);
            }
            // Empty for most types; BROADCAST_MESSAGE fills it with the inner message text.
            n.setSubText(intent.getStringExtra("subtext"));
            n.setAutoCancel(true);
            if (defaults != null)
                n.setSound(defaults);
            n.setContentIntent(pIntent);
            // The badge number shown is the notification id itself, not a count of unread
            // notifications.
            n.setNumber(notification_id);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Posting with an id already in use replaces the earlier notification with that id.
            notificationManager.notify(notification_id, n.build());
            Logger.w("MyFirebaseMessagingService BEFORE clear id == ", "" + notification_id);
            // Only the four ride status types are remembered, and only after a successful post;
            // the background branch of parseNotificationstring uses this to cancel the outdated
            // one when the next status for the same ride arrives.
            if (intent.hasExtra("type") &&
                    (intent.getStringExtra("type").equalsIgnoreCase(MyFirebaseMessagingService.DRIVER_ARRIVED) ||
                            intent.getStringExtra("type").equalsIgnoreCase(MyFirebaseMessagingService.RIDE_STARTED) ||
                            intent.getStringExtra("type").equalsIgnoreCase(MyFirebaseMessagingService.RIDE_COMPLETED) ||
                            intent.getStringExtra("type").equalsIgnoreCase(MyFirebaseMessagingService.RIDE_CANCEL_CUSTOMER)
                    )) {
                // For ride "88" posted as notification 5 this stores "88@5".
                MyFirebaseMessagingService.previousNotificationRideId = intent.getStringExtra("id") + "@" + notification_id;
            }


        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        WakeLocker.releaseFullWake();

    }

    /**
     * An id of -1 is treated as nothing to cancel and returns at once.
     */
    public static void clearNotification(Context context, int notification_id) {
        Logger.w("MyFirebaseMessagingService AFTER clear id == ", "" + notification_id);
        if (notification_id == -1) {
            return;
        }
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notification_id);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Sets notificationCount back to 0 as well, so the next non-chat notification on the logged-in
     * path gets id 1.
     */
    public static void clearNotificationAll(Context context) {
        try {
            MyFirebaseMessagingService.notificationCount = 0;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (IllegalStateException e) {
            ExceptionHandler.printStackTrace(e);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

}
