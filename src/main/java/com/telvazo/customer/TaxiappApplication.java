/*
 * Application-wide hub for the customer app. At launch it starts crash reporting, fetches remote
 * configuration and ride categories, sets up fonts and stores the push token. It also owns one
 * Socket.IO connection that carries live ride tracking, ride status and chat. Screens reach it
 * through the static getInstance and register listener objects in its fields; each socket handler
 * reads those fields when an event arrives and forwards parsed values to whichever listener is
 * set. Configuration must have arrived before publicSocket runs, because the socket URL comes from
 * it, and disconnect must run before a new socket can be built.
 */
package com.telvazo.customer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.telvazo.customer.activities.ChatActivity;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.beans.CategoryBean;
import com.telvazo.customer.beans.ChatBean;
import com.telvazo.customer.helper.WakeLocker;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.GetCategoriesApi;
import com.telvazo.customer.presenter.webapi.GetConfigurationApi;
import com.telvazo.customer.services.firebase.MyFirebaseInstanceIDService;
import com.telvazo.customer.services.firebase.MyFirebaseMessagingService;
import com.telvazo.customer.services.location.LocationTracker;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.NotificationHelper;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import io.fabric.sdk.android.Fabric;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiappApplication extends MultiDexApplication {
    /**
     * Set in onCreate through init; getInstance returns null until then.
     */
    private static TaxiappApplication instance;
    /**
     * Guards displayPromptForEnablingGPSSecond so only one location prompt shows at a time; it is
     * set after show and cleared by either dialog button or by hideGpsEnablDialog.
     */
    public boolean isDialogopen;
    public Dialog locationDialog;

    /**
     * Null until the first configuration request succeeds; each getter below that reads it falls
     * back to a default while it is null.
     */
    public ConfigurationApiBean configurationApiBean;
    /**
     * Holds one entry per ride id, built from user_join and user_left events; it is created in
     * onCreate after the configuration and category requests have been started.
     */
    public ArrayList<JoinBean> joinArraylist;


    /**
     * Plain holder for the values delivered to doConfigurationRefresh's success callback; string
     * fields without a value stay null, and the getters below parse them or return them as they
     * are.
     */
    public static class ConfigurationApiBean{
        public String near_by_driver;

        public String socket_url;
        public String api_url;
        public String estimation_time_refresh;
        public String rider_build_android;
        public String rider_update_android;
        /**
         * Field initialisers; these two ints keep these values unless the delivered bean carries
         * others.
         */
        public int rider_prebook_min_interval = 1200;
        public int rider_prebook_max_interval = 30;
        public String support_json_array;
        public String email_json_array;
        public String RIDER_COUNTRY_CODE = "";
        public String RIDER_COUNTRY_NAME = "";
        public String minimum_payout = "";
        public String stripe_publish_key;
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one; with null, new_message
     * falls through to a system notification and ride_status events are dropped.
     */
    public void setOpenChatActivity(OpenChatActivityListener activityListener) {
        mOpenChatActivityListener = activityListener;
    }

    /**
     * These values are only stored here and read back through the three getters below; no other
     * method in this class reads them.
     */
    public void setLastMessageStatus(String lastMessageRideId,String lastMessageType,String lastMessageTitle) {
        this.lastMessageRideId = lastMessageRideId;
        this.lastMessageType = lastMessageType;
        this.lastMessageTitle = lastMessageTitle;
    }

    public String getLastMessageRideId() {
        return lastMessageRideId;
    }

    public String getLastMessageTitle() {
        return lastMessageTitle;
    }

    public String getLastMessageType() {
        return lastMessageType;
    }

    String lastMessageRideId;
    String lastMessageType;
    String lastMessageTitle;

    /**
     * Stores the static singleton; it must run before any callback that calls getInstance, which
     * is why onCreate calls it before starting the configuration request.
     */
    private void init(Application app) {
        instance = this;
    }

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex.install makes classes in secondary dex files loadable before any of them are
        // touched; a RuntimeException is printed and startup continues.
        super.attachBaseContext(base);
        try {
            MultiDex.install(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void onCreate() {
        super.onCreate();
        // Order matters: crash reporting comes first so later startup failures are captured, then
        // the singleton, then the network requests whose callbacks call getInstance.
        Fabric.with(this, new Crashlytics());
        init(this);
        // With a null listener the result is only stored through setupConfiguration, and failures
        // are ignored.
        doConfigurationRefresh(null);
        LocationTracker.getInstance(this).connectToLocation();
        initFont();
        doRefresh();
        joinArraylist = new ArrayList<>();
        updateToken();
    }


    /**
     * Replaces the whole bean; code that already holds the old reference keeps seeing the old
     * values.
     */
    public void setupConfiguration(ConfigurationApiBean configuration){
        this.configurationApiBean = configuration;
    }
    public ConfigurationApiBean getConfigurationApiBean(){
        return this.configurationApiBean;
    }

    /**
     * Converts the configured seconds to milliseconds, so near_by_driver "15" gives 15000; missing
     * configuration, blank text or non-numeric text keeps the 12000 default. The multiplication is
     * done in int before widening to long, so inputs above 2147483 seconds wrap around.
     */
    public long getNearByDriverTime() {
        long nearByTime = 12000;
        try {
            ConfigurationApiBean bean = getConfigurationApiBean();
            if (bean != null && !Validation.isStringNullOrBlank(bean.near_by_driver)) {
                nearByTime = Integer.parseInt(bean.near_by_driver) * 1000;
            }
        } catch (NumberFormatException ex){
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nearByTime;
    }

    /**
     * Callbacks for one configuration request; onError and onError403 receive the message from the
     * two matching failure callbacks of ApiResponseListener.
     */
    public interface ConfigurationLiseter{
       void onGetConfigured(ConfigurationApiBean configuration);
       void onError(String message);
       void onError403(String message);
    }

    /**
     * The configuration is stored on the singleton before the listener is told, so code in
     * onGetConfigured can already read it through getters such as getSocketUrl. A null listener is
     * allowed. Exceptions thrown by the request setup or by the listener are printed and not
     * rethrown.
     */
    public void doConfigurationRefresh(final ConfigurationLiseter configurationLiseter){
        try {
            new GetConfigurationApi().callGetConfigutaion(new ApiResponseListener<ConfigurationApiBean>() {
                @Override
                public void onSuccess(ConfigurationApiBean configuration) {
                    try {
                        // Writes to the singleton set by init, which is this same application
                        // object.
                        TaxiappApplication.getInstance().setupConfiguration(configuration);
                        if (configurationLiseter != null) {
                            configurationLiseter.onGetConfigured(configuration);
                        }

                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }

                @Override
                public void onFaillure(String message) {
                    if (configurationLiseter != null) {
                        configurationLiseter.onError(message);
                    }

                }

                @Override
                public void onFaillure403(String message) {
                    if (configurationLiseter != null) {
                        configurationLiseter.onError403(message);
                    }

                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Installs a ViewPump interceptor that applies a calligraphy default font and reads per-view
     * fonts from the fontPath attribute; the second init call builds the same interceptor with the
     * regular font resource. Any exception while building is printed.
     */
    public void initFont() {
        try {
            ViewPump.init(ViewPump.builder()
                    .addInterceptor(new CalligraphyInterceptor(
                            new CalligraphyConfig.Builder()
                                    .setDefaultFontPath(ResourceUtils.getString(R.string.font_demi))
                                    .setFontAttrId(R.attr.fontPath)
                                    .build()))
                    .build());
            ViewPump.init(ViewPump.builder()
                    .addInterceptor(new CalligraphyInterceptor(
                            new CalligraphyConfig.Builder()
                                    .setDefaultFontPath(ResourceUtils.getString(R.string.font_regular))
                                    .setFontAttrId(R.attr.fontPath)
                                    .build()))
                    .build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static, so it can run without holding an instance. The Firebase token is read on a
     * background thread, and only when no token has been saved yet; a failure is printed and the
     * saved token stays blank until a later call.
     */
    public static void updateToken() {
        try {
            // CUPCAKE is API level 3, the level that introduced AsyncTask.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {


                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        Logger.d("TaxiappApplication class ", "onPreExecute");
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        if (Validation.isStringNullOrBlank(MyFirebaseInstanceIDService.getToken())) {
                            try {
                                String token = FirebaseInstanceId.getInstance().getToken();
                                Logger.d("TaxiappApplication class", "doInBackground token received");
                                MyFirebaseInstanceIDService.saveToken(token);
                            } catch (Exception e) {
                                ExceptionHandler.printStackTrace(e);
                            }

                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        Logger.d("TaxiappApplication class ", "onPostExecute");
                    }
                }.execute();
            }
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
        }
    }

    /**
     * Loads ride categories into bottomViewList and marks the first category whose id is "1" as
     * selected, so the list starts with that item chosen. A failed request leaves the previous
     * list in place; a successful response replaces it even when it is null or empty.
     */
    public void doRefresh(){
        try {
            new GetCategoriesApi().callCategoryApi(new ApiResponseListener<ArrayList<CategoryBean>>() {
                @Override
                public void onSuccess(ArrayList<CategoryBean> bottomViewList) {
                    try {
                        // The list is stored before the selection loop runs, so a reader can
                        // briefly see it with no item selected.
                        TaxiappApplication.this.bottomViewList = bottomViewList;

                        if (TaxiappApplication.this.bottomViewList != null && !TaxiappApplication.this.bottomViewList.isEmpty()) {
                            for (int i = 0; i < TaxiappApplication.this.bottomViewList.size(); i++) {
                                CategoryBean categoryBean = TaxiappApplication.this.bottomViewList.get(i);
                                // equalsIgnoreCase on a null id throws; the catch below prints it
                                // and the scan stops.
                                if (categoryBean.getId().equalsIgnoreCase("1")) {
                                    categoryBean.setSelected(true);
                                    // set puts back the same object, which setSelected has already
                                    // changed in place.
                                    TaxiappApplication.this.bottomViewList.set(i, categoryBean);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }

                @Override
                public void onFaillure(String message) {

                }

                @Override
                public void onFaillure403(String message) {

                }
            });


        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Null until the first successful category response; the getter returns this live list, so
     * changes made by callers show up here.
     */
    public ArrayList<CategoryBean> bottomViewList;

    public ArrayList<CategoryBean> getBottomViewList() {
        return bottomViewList;
    }

    /**
     * @return TaxiappApplication singleton instance
     */
    public static synchronized TaxiappApplication getInstance() {
        // Returns null if called before onCreate has run init.
        return instance;
    }

    /**
     * Shows a non-cancelable dialog asking the user to turn on location. Repeated calls while it
     * is open return at once because of isDialogopen. Yes opens the system location settings
     * through startActivityForResult with request code 11, so the result goes back to the passed
     * activity; No only closes the dialog.
     */
    public void displayPromptForEnablingGPSSecond(final Activity activity) {
        if (isDialogopen) {
            return;
        }
        try {
            locationDialog = new Dialog(activity);
            locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            locationDialog.setContentView(R.layout.dialog_confirm_type1);
            locationDialog.setCancelable(false);
            locationDialog.setCanceledOnTouchOutside(false);
            Display display = activity.getWindowManager().getDefaultDisplay();
            int deviceWidth = display.getWidth();
            // getWidth is in pixels, so the dialog is 80 pixels narrower than the screen whatever
            // the density; the height wraps its content.
            locationDialog.getWindow().setLayout(deviceWidth - 80, LinearLayout.LayoutParams.WRAP_CONTENT);


            TextView tvMessage = (TextView) locationDialog.findViewById(R.id.tv_message);
            tvMessage.setText("" + ResourceUtils.getString(R.string.gps_enable_message));
            TextView tvYes = (TextView) locationDialog.findViewById(R.id.tv_ok);
            TextView tvNo = (TextView) locationDialog.findViewById(R.id.tv_cancel);

            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaxiappApplication.this.isDialogopen = false;
                    activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 11);
                    locationDialog.dismiss();
                }
            });
            tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaxiappApplication.this.isDialogopen = false;
                    locationDialog.dismiss();
                }
            });
            locationDialog.show();
            // Set only after show succeeds; if building or showing throws, the flag stays false so
            // the next call tries again.
            this.isDialogopen = true;
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }


    /**
     * Works when no dialog was ever built; the flag is cleared in every case so the next prompt
     * can show.
     */
    public void hideGpsEnablDialog() {
        try {
            if (locationDialog != null && locationDialog.isShowing()) {
                locationDialog.dismiss();
            }
            isDialogopen = false;
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }


    /**
     * Read by the socket handlers on each event; a handler whose listener is null skips that
     * callback.
     */
    TrackLocationListener trackLocationListener;
    ChattingListener chattingListener;


    /**
     * Only TYPE_EMMIT_CHAT is compared in this class, in the connect handler.
     */
    public static final int TYPE_EMMIT_CHAT = 0;
    public static final int TYPE_EMMIT_TRACKING = 1;
    public static final int TYPE_EMMIT_AVAILABLE_DRIVER = 2;

    public Socket mSocket;
    /**
     * True while publicSocket builds the socket, so a second call returns early; it is cleared
     * right after connect or on any failure.
     */
    public boolean isCreatingSocket;
    /**
     * Emit type passed to the last publicSocket call that got past its guards; the connect handler
     * sets it to -1 after a chat-type connection.
     */
    int typeOfEmmit;


    public void setTrackingListener(TrackLocationListener trackLocationListener) {
        this.trackLocationListener = trackLocationListener;
    }

    public void setChattingListener(ChattingListener chattingListener) {
        this.chattingListener = chattingListener;
    }


    /**
     * Builds the shared Socket.IO connection and attaches every event handler. It returns at once
     * while a socket exists or is being built, so reconnecting to a new URL needs disconnect
     * first. TLS goes through an OkHttp client that checks certificates against the platform's
     * default trust store. Most handlers ignore events unless a user is logged in, and they
     * forward parsed data to the listener fields.
     */
    public void publicSocket(final SocketDataBean socketDataBean, final int typeOfEmmit) {
        if (mSocket != null) {
            return;
        }
        if (isCreatingSocket) {
            return;
        }
        this.typeOfEmmit = typeOfEmmit;
        try {
            if (isConnected()) {
                disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            isCreatingSocket = true;
            final SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance();
            SSLContext sslContext;
            OkHttpClient okHttpClient;
            // Verify the server against the platform's trusted certificates
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates;
            // the cast below takes the first manager as the X509 one.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            okHttpClient = new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();

            // Set both as process-wide defaults and on these options, so this client is also the
            // default for Socket.IO sockets created later.
            IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
            IO.setDefaultOkHttpCallFactory(okHttpClient);
            IO.Options options = new IO.Options();
            options.callFactory = okHttpClient;
            options.webSocketFactory = okHttpClient;
            // 60000 ms connection timeout; with forceNew false, IO.socket may reuse an existing
            // manager for the same URL, and reconnection lets the client retry after a drop.
            options.timeout = 60000;
            options.forceNew = false;
            options.secure = true;
            options.reconnection = true;


            // The URL comes from the configuration bean, so doConfigurationRefresh must have
            // succeeded first.
            mSocket = IO.socket(TaxiappApplication.getInstance().getSocketUrl(), options);
            mSocket.connect();
            // Cleared right after connect, before the handlers are attached; from here on the
            // mSocket check at the top blocks re-entry.
            isCreatingSocket = false;
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        // Logged-out sessions get no callbacks even though the socket has
                        // connected.
                        if (sharedPreferenceManager.isAnyUserLoggedIn()) {
                            Log.d("LOG_SOCKET", "Socket connected with " + TaxiappApplication.getInstance().getSocketUrl() + "  socketid=" + mSocket.id());
                            if(trackLocationListener!=null){
                                trackLocationListener.onConnected();
                            }
                            if(chattingListener!=null){
                                chattingListener.onConnected();
                            }
                            // This reads the typeOfEmmit parameter captured when the socket was
                            // built, not the field, so it keeps the same value on every reconnect;
                            // only the field is reset to -1.
                            if (typeOfEmmit==TYPE_EMMIT_CHAT){
                                TaxiappApplication.this.typeOfEmmit=-1;
                            }

                            if (mOpenChatActivityListener != null) {
                                mOpenChatActivityListener.onSocketConnected();
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        if (chattingListener != null) {
                            chattingListener.onDisconnect();
                        }
                        Log.d("LOG_SOCKET", "socket disconnected");
                    } catch (Exception e) {
                    }
                }
            }).on(Socket.EVENT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        Log.d("LOG_SOCKET", "socket error");
                    } catch (Exception e) {
                    }
                }
            }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        Log.d("LOG_SOCKET", "socket connect time out error");
                    } catch (Exception e) {
                    }
                }
            }).on("new_location", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Absent latitude or longitude stay -1 and are still forwarded; a non-numeric
                    // value throws in parseDouble, the outer catch swallows it, and no callback
                    // fires for that event.
                    JSONObject data;
                    String orderId = "";
                    String rideId=null;
                    double latitude = -1;
                    double longitude = -1;
                    String heading = "";
                    String statusNew = "";
                    String orderType = "";
                    try {
                        if (sharedPreferenceManager.isAnyUserLoggedIn()) {
                            // args[0] is turned into text and parsed again, so the payload may
                            // arrive either as a JSONObject or as a JSON string.
                            data = new JSONObject(args[0].toString());
                            Log.d("LOG_SOCKET", "new_location Socket Event " + data.toString());
                            try {
                                // optString returns an empty string for a missing key and does not
                                // throw, so a missing key leaves the value empty without reaching
                                // this catch.
                                orderId = data.optString("orderId");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                             rideId = data.optString("ride_id");
                            if (data.has("latitude")) {
                                latitude = Double.parseDouble(data.optString("latitude"));
                            }
                            if (data.has("longitude")) {
                                longitude = Double.parseDouble(data.optString("longitude"));
                            }
                            if (data.has("heading")) {
                                heading = data.optString("heading");
                            }
                            try {
                                statusNew = data.optString("status");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                            orderType = data.optString("type");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (trackLocationListener!=null){
                                // The listener's junToken slot receives the ride id and its jobId
                                // slot the order id.
                                trackLocationListener.onLocationGet(latitude,longitude,heading,statusNew,orderType,rideId,orderId);
                            }

                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }

                }

            }).on("user_not_exist", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("LOG_SOCKET", "user_not_exist session cleared");
                    // Both server events end the session the same way, through
                    // clearDataAndSockect.
                    clearDataAndSockect();
                }

            }).on("disconnect_user", new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    Log.d("LOG_SOCKET", "user_not_exist session cleared");
                    clearDataAndSockect();
                }

            }).on("new_message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {

                        Log.d("LOG_SOCKET", "new_message socket Event " + new JSONObject(args[0].toString()));
                        ChatBean chatBean = null;
                        Gson gsonw = new Gson();
                        // Gson maps the same payload text into a ChatBean. Delivery goes to the
                        // chat listener when one is set, otherwise to the open-chat listener, and
                        // only when neither is set does it raise a system notification.
                        chatBean = gsonw.fromJson(args[0].toString(), ChatBean.class);
                        if (chattingListener != null) {
                            chattingListener.onChatting(chatBean);
                        } else {
                            Log.e("LOG_SOCKET", "openChatActivity");
                            if (mOpenChatActivityListener != null) {
                                mOpenChatActivityListener.openChatActivity(chatBean);
                            } else {
                                try {
                                    Intent notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                    notificationIntent.putExtra("type", "SOCKET_MESSAGE_NOTIFICATION");
                                    notificationIntent.putExtra("title", chatBean.getData().getMessage());
                                    notificationIntent.putExtra("subtext", "");
                                    notificationIntent.putExtra("id", chatBean.getData().getRideId());
                                    NotificationHelper notificationHelper = new NotificationHelper();
                                    int notificationId = ChatActivity.CHAT_NOTIFICATION;
                                    try {
                                        // The ride id doubles as the notification id, so each ride
                                        // reuses one notification; ride id "57" gives id 57, while
                                        // a missing or non-numeric id keeps
                                        // ChatActivity.CHAT_NOTIFICATION.
                                        notificationId = Integer.parseInt(notificationIntent.getStringExtra("id"));
                                    } catch (Exception e) {
                                    }
                                    notificationIntent.putExtra("notitification_id", notificationId);
                                    notificationHelper.sendNotification(getApplicationContext(), ResourceUtils.getString(R.string.app_name), notificationId, chatBean.data.message, notificationIntent, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                    } catch (Exception e) {
                        Log.e("LOG_SOCKET", "new_message Exception call: " + e);
                    }
                }

            }).on("user_join", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        // Unlike the location handler, this one casts args[0] directly, so a
                        // payload delivered as a string throws ClassCastException, which the outer
                        // catch prints.
                        if (args.length == 0) {
                            return;
                        }

                        JSONObject object = (JSONObject) args[0];
                        try {
                            JSONObject data = object.getJSONObject("data");
                            String rideId = data.optString("ride_id");
                            int userCount = data.optInt("user_count");
                            JSONArray userSocketIds = data.optJSONArray("user_socket_id");
                            JoinBean bean = new JoinBean();
                            bean.rideId = rideId;
                            bean.socketIdArray = userSocketIds;
                            bean.socketId = object.optString("socket_id");

                            // Upsert keyed by ride id: a new ride appends an entry, and a known
                            // ride has its entry replaced with the latest socket ids. Two joins
                            // for ride "9" leave one entry holding the second event's ids.
                            int index = isContainsInjoinList(bean);
                            if (index == -1) {
                                joinArraylist.add(bean);
                            } else {
                                if (joinArraylist != null && !joinArraylist.isEmpty()) {
                                    joinArraylist.set(index, bean);
                                }
                            }
                            if(chattingListener!=null){
                                chattingListener.onJoin(bean);
                            }
                            Log.i("LOG_SOCKET", "user_join ride Id added  : " + object + " List Size= " + joinArraylist.size());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).on("user_left", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        if (args.length == 0) {
                            return;
                        }

                        JSONObject object = (JSONObject) args[0];
                        try {
                            JSONObject data = object.getJSONObject("data");
                            String rideId = data.optString("ride_id");
                            int userCount = data.optInt("user_count");
                            JSONArray userSocketIds = data.optJSONArray("user_socket_id");
                            JoinBean bean = new JoinBean();
                            bean.rideId = rideId;
                            bean.socketIdArray = userSocketIds;
                            bean.socketId = object.optString("socket_id");
                            // The entry is overwritten with the post-leave socket ids rather than
                            // removed; an unknown ride id changes the list not at all but still
                            // notifies the chat listener.
                            int index = isContainsInjoinList(bean);
                            if (index != -1) {
                                joinArraylist.set(index, bean);
                            }
                            if(chattingListener!=null){
                                chattingListener.onLeft(bean);
                            }
                            Log.e("LOG_SOCKET", "user_left Event ride Id removed  : " + object + "   List Size== " + joinArraylist.size());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }).on("user_offline", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // This event is only logged; printing the args array shows its reference, not
                    // its contents.
                    Log.i("LOG_SOCKET", "user_offline: " + args);
                }
            }).on("ride_status_broadcast", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    JSONObject data;
                    String statusNew = "";
                    String orderType = "";
                    String orderId = "";
                    String rideId=null;
                    String paymentStatus="";

                    try {
                        if (sharedPreferenceManager.isAnyUserLoggedIn()) {
                            // Same parsing pattern as new_location, plus payment_status, which is
                            // an empty string when the key is absent.
                            data = new JSONObject(args[0].toString());
                            Log.d("LOG_SOCKET", "ride_status_brodcast socket Event " + data.toString());
                            try {
                                orderId = data.optString("orderId");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                             rideId = data.optString("ride_id");
                            statusNew = data.optString("status");
                            try {
                            orderType = data.optString("type");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                            paymentStatus = data.optString("payment_status");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Forwarded only to the tracking listener; with none set, the status
                            // is dropped.
                            if (trackLocationListener!=null){
                                trackLocationListener.onStatusUpdate(statusNew,orderType,rideId,orderId,paymentStatus);

                            }

                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }

                }

            }).on("ride_status", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i("LOG_SOCKET", "ride_status: " + args);
                    JSONObject data;
                    String statusNew = "";
                    String paymentStatus = "";
                    String rideId = "";

                    try {
                        // Handles the server's ride_status event, the same event name that
                        // getCurrentRideStatus emits. Results go only to the open-chat listener,
                        // with an empty order type, and are dropped when that listener is null.
                        if (SharedPreferenceManager.getInstance().isAnyUserLoggedIn()) {
                            data = new JSONObject(args[0].toString());
                            Log.d("LOG_SOCKET", "ride_status socket Event " + data.toString());
                            rideId =data.optString("ride_id");
                            statusNew = data.optString("status");
                            try {
                                paymentStatus = data.optString("payment_status");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (mOpenChatActivityListener != null) {
                                mOpenChatActivityListener.openRideStatus(statusNew, "", rideId, paymentStatus);
                            }

                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }

                }

            });
        } catch (URISyntaxException e) {
            // A bad socket URL is rethrown unchecked, so it escapes to the caller; every other
            // failure is printed, mSocket stays null and a later call can try again.
            isCreatingSocket = false;
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            isCreatingSocket = false;
            ExceptionHandler.printStackTrace(e);
        } catch (KeyManagementException e) {
            isCreatingSocket = false;
            ExceptionHandler.printStackTrace(e);
        } catch (IllegalStateException e) {
            isCreatingSocket = false;
            e.printStackTrace();
        } catch (Exception e) {
            isCreatingSocket = false;
            ExceptionHandler.printStackTrace(e);
        }
        isCreatingSocket = false;
    }

    /**
     * Linear scan that returns the index of the first entry with an equal ride id, or -1 for a
     * null or empty list or when nothing matches; data.rideId must not be null.
     */
    public int isContainsInjoinList(JoinBean data) {
        if (joinArraylist == null || joinArraylist.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < joinArraylist.size(); i++) {
            if (data.rideId.equals(joinArraylist.get(i).rideId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * When set, it takes over session clearing completely; see clearDataAndSockect.
     */
    SocketStatusListener socketStatusListener;

    public interface SocketStatusListener {
        void onUserNotExist();
    }

    public void setSocketStausListener(SocketStatusListener socketStatusListener) {
        this.socketStatusListener = socketStatusListener;
    }

    /**
     * With a status listener set, only the listener is told and nothing is cleared here, so
     * clearing is left to it. Without one, user info is cleared, the socket is torn down through
     * disconnect, which also detaches these handlers, and all notifications are removed. Socket
     * handlers call this method from the socket's own thread.
     */
    public void clearDataAndSockect() {
        try {
            if (socketStatusListener != null) {
                socketStatusListener.onUserNotExist();
            } else {
                SharedPreferenceManager.getInstance().clearUserInfo();
                TaxiappApplication.getInstance().disconnect();
                MyFirebaseMessagingService.clearNotificationAll(getApplicationContext());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives location updates from new_location and status changes from ride_status_broadcast;
     * junToken receives the ride id and jobId the order id.
     */
    public interface TrackLocationListener {
        void onConnected();
        void onLocationGet(double latitude, double longitude, String heading, String statusNew, String orderType, String junToken, String jobId);
        void onStatusUpdate(String statusNew, String orderType, String junToken, String jobId, String paymentStatus);
    }

    /**
     * onChatting serves new_message, onJoin and onLeft serve the presence events, and the other
     * two report connect and disconnect.
     */
    public interface ChattingListener {
        void onConnected();
        void onChatting(ChatBean chatBean);
        void onJoin(JoinBean joinBean);
        void onLeft(JoinBean joinBean);
        void onDisconnect();
    }

    public interface AvailabilityListener {
        void onConnected();
        void onAvailability();

    }

    /**
     * Presence record for one ride: socketIdArray holds the event's data.user_socket_id array and
     * socketId its top-level socket_id.
     */
    public static class JoinBean {
        public String rideId;
        public JSONArray socketIdArray;
        public String socketId;
    }

    /**
     * Input for the emit methods: tracking reads orderId and rideId, and chatting reads rideId,
     * to, from, from_type, to_type and message.
     */
    public static class SocketDataBean {
        public String orderId;
        public String date;
        public int from;
        public String from_type;
        public int to;
        public String to_type;
        public String message;
        public String latitude;
        public String longitude;
        public int rideId;
        public String driverId;
        public String accessToken;
        public String radius;
    }



    /**
     * Emits join_room for the ride. It does nothing when no user is logged in or the socket is not
     * connected, so a call made before the listeners' onConnected is lost.
     */
    public void startTracking(SocketDataBean socketDataBean) {
        if (!SharedPreferenceManager.getInstance().isAnyUserLoggedIn()) {
            return;
        }
        try {
            if (mSocket != null && mSocket.connected()) {
                JSONObject data = new JSONObject();
                // String concatenation turns a null token or order id into the text "null" rather
                // than leaving the key out; the int rideId becomes its decimal text, so 0 becomes
                // "0".
                data.put("access_token", ""+SharedPreferenceManager.getInstance().getUserAccessToken());
                data.put("orderId", "" + socketDataBean.orderId);
                data.put("user_type", "customer");
                data.put("ride_id", "" + socketDataBean.rideId);
                data.put("user_id", SharedPreferenceManager.getInstance().getUserId());
                mSocket.emit("join_room", data);
                Log.d("LOG_SOCKET", "join_room socket ");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of startTracking: same guards and payload, emitted as leave_room.
     */
    public void stopTracking(SocketDataBean socketDataBean) {
        if (!SharedPreferenceManager.getInstance().isAnyUserLoggedIn()) {
            return;
        }
        try {
            if (mSocket != null && mSocket.connected()) {
                JSONObject data = new JSONObject();
                data.put("access_token", ""+SharedPreferenceManager.getInstance().getUserAccessToken());
                data.put("orderId", "" + socketDataBean.orderId);
                data.put("user_type", "customer");
                data.put("ride_id", "" + socketDataBean.rideId);
                data.put("user_id", SharedPreferenceManager.getInstance().getUserId());
                mSocket.emit("leave_room", data);
                Log.d("LOG_SOCKET", "leave_room socket ");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the tracking methods, this has no login check, only a connection check; a
     * disconnected socket drops the request silently.
     */
    public void getCurrentRideStatus(String ride_id) {
        try {
            if (mSocket != null && mSocket.connected()) {
                JSONObject data = new JSONObject();
                data.put("access_token", ""+SharedPreferenceManager.getInstance().getUserAccessToken());
                data.put("device_type", "android");
                data.put("user_id", SharedPreferenceManager.getInstance().getUserId());
                data.put("phone_number", SharedPreferenceManager.getInstance().getUserPhoneNumber());
                data.put("ride_id", ride_id);
                mSocket.emit("ride_status", data);
                Logger.v("LOG_SOCKET", "====ride_status== " + ride_id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface AcknowledgementListener {
        void onSendingSuccess(SocketDataBean socketDataBean);
        void onSendingFailled(String message);
        void onConnected();
    }

    /**
     * Receives the outcome of each startChatting emit when the server acknowledges it.
     */
    AcknowledgementListener acknowledgementListener;


    public void setAcknowledgementListener(AcknowledgementListener acknowledgementListener) {
        this.acknowledgementListener = acknowledgementListener;
    }


    /**
     * Sends one chat message and waits for the server's acknowledgement. A flag of 1 reports
     * success with the original bean; any other value, including a missing flag or an empty ack,
     * reports failure with the localized delivery message. Nothing is sent and no callback fires
     * when logged out or disconnected.
     */
    public void startChatting( final SocketDataBean socketDataBean) {
        if (!SharedPreferenceManager.getInstance().isAnyUserLoggedIn()) {
            return;
        }
        try {
            if (mSocket!=null && mSocket.connected()){
                final JSONObject data = new JSONObject();
                data.put("ride_id" ,socketDataBean.rideId);
                data.put("to" ,socketDataBean.to);
                data.put("from" ,socketDataBean.from);
                data.put("from_type" ,socketDataBean.from_type);
                data.put("to_type" ,socketDataBean.to_type);
                data.put("message" ,socketDataBean.message);
                mSocket.emit("chat_message", data, new Ack() {
                    @Override
                    public void call(Object... args) {
                        int id = 0;
                        // id starts at 0, so an ack with no arguments or an unreadable flag counts
                        // as a failure.
                        if(args!=null&&args.length!=0) {
                            JSONObject object = (JSONObject) args[0];
                            try {
                                id = object.getInt("flag");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // With no acknowledgement listener set, the ack result is dropped.
                        if(acknowledgementListener!=null){
                                if(id==1) {
                                    Log.d("LOG_SOCKET", "chat_message flag == 1"+data.toString());
                                    acknowledgementListener.onSendingSuccess(socketDataBean);
                                }else{
                                    acknowledgementListener.onSendingFailled(getResources().getString(R.string.delivery_failure_message));
                                }
                        }
                    }
                });
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a socket exists and reports connected; any exception reads as false.
     */
    public boolean isConnected() {
        try {
            if (mSocket != null  && mSocket.connected()) {
                return true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes every listener first so no handler fires during teardown, then disconnects and
     * closes. mSocket is nulled in finally, so publicSocket can build a new socket even if
     * disconnect threw.
     */
    public void disconnect() {
        try {
            if (mSocket != null ) {
                try {
                    mSocket.off();
                    mSocket.disconnect();
                } catch (Exception e) {
                } finally {
                    try {
                        if (mSocket != null) {
                            mSocket.close();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mSocket = null;
                }
                Log.d("", "socket disconnected with null: ");

            }
        } catch (IllegalStateException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty string without configuration; with configuration it returns socket_url as received,
     * which may be null.
     */
    public String getSocketUrl() {
        String url = "";
        ConfigurationApiBean config = getConfigurationApiBean();
        if (config != null) {
            url = config.socket_url;
        }
        return url;
    }

    /**
     * Same pattern as getSocketUrl, for the build value that isNeedForceUpdate reads;
     * getForceUpdate below does the same for the update flag.
     */
    public String getBuildVersion() {
        String version = "";
        ConfigurationApiBean config = getConfigurationApiBean();
        if (config != null) {
            version = config.rider_build_android;
        }
        return version;
    }

    public String getForceUpdate() {
        String version = "";
        ConfigurationApiBean config = getConfigurationApiBean();
        if (config != null) {
            version = config.rider_update_android;
        }
        return version;
    }

    /**
     * Seconds to milliseconds with a 60000 default; "30" gives 30000, and blank or non-numeric
     * text keeps the default.
     */
    public long getEstimationTimeRefresh() {
        long nearByTime = 60000;
        try {
            ConfigurationApiBean bean = getConfigurationApiBean();
            if (bean != null && !Validation.isStringNullOrBlank(bean.estimation_time_refresh)) {
                nearByTime = Integer.parseInt(bean.estimation_time_refresh) * 1000;
            }
        } catch (NumberFormatException ex){
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nearByTime;
    }

    /**
     * Returns true only when the build and update values are both present, the build value is not
     * "1.2.1" and the update value is not "0". Build "1.3.0" with update "1" gives true; build
     * "1.2.1", update "0" or no configuration at all gives false.
     */
    public boolean isNeedForceUpdate() {
        if (Validation.isStringNullOrBlank(getBuildVersion()) || Validation.isStringNullOrBlank(getForceUpdate())) {
            return false;
        } else if (!Validation.isStringNullOrBlank(getBuildVersion()) && "1.2.1".equals(getBuildVersion())) {
            return false;
        }
        if (!Validation.isStringNullOrBlank(getForceUpdate()) && "0".equals(getForceUpdate())) {
            return false;
        }
        return true;
    }


    /**
     * Empty string when no configuration has arrived; otherwise the configured value as received,
     * which may be null.
     */
    public String getStripePublishKey() {
        String stripePublishKey = "";
        ConfigurationApiBean config = getConfigurationApiBean();
        if (config != null) {
            stripePublishKey = config.stripe_publish_key;
        }
        return stripePublishKey;
    }

    @Override
    public void onTerminate() {
        // Releases the wake lock taken through WakeLocker before the application's own shutdown
        // runs.
        WakeLocker.releaseFullWake();
        super.onTerminate();
    }


    /**
     * Read by the connect, new_message and ride_status handlers; set through setOpenChatActivity.
     */
    private OpenChatActivityListener mOpenChatActivityListener;

    public interface OpenChatActivityListener {
        void openChatActivity(ChatBean chatBean);
        /**
         * The ride_status handler passes an empty order type and puts the ride id in junToken.
         */
        void openRideStatus(String status, String orderType,String junToken,String paymentStatus);
        void onSocketConnected();
    }
}
