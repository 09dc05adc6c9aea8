/*
 * Runs the chat screen between the customer and the driver of one ride, using a ride bean and an
 * entry mode taken from the launching intent. On create it hooks a chat listener and an
 * acknowledgement listener into the application-wide socket holder, loads earlier messages through
 * a web API, and enables or disables the input box based on entry mode, tracked ride and network.
 * Outgoing text goes over the socket when another socket has joined the ride's room and the socket
 * is connected, and through a send-chat API otherwise. In both cases the message is added to the
 * list only after an acknowledgement or an API success. Incoming socket messages, local broadcasts
 * and socket join, leave and disconnect events update the list or the input state, or close the
 * screen. On destroy the receiver is removed, the listeners are cleared and tracking is stopped
 * where this screen started it.
 */
package com.telvazo.customer.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.adapters.ChatAdapter;
import com.telvazo.customer.beans.ChatBean;
import com.telvazo.customer.beans.RideDataBean;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.ChatApi;
import com.telvazo.customer.presenter.webapi.SendChatAPI;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.DateUtils;
import com.telvazo.customer.utils.DialogUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.NotificationHelper;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ChatActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * The FROM_ values are compared with fromWhere, which is read from the "fromWhere" extra. A
     * missing extra gives -1, which matches none of them, so configToolbar then decides only by
     * network state.
     */
    public static final int FROM_RIDE_DETAIL = 1;
    public static final int FROM_TRACKING = 2;
    public static final int FROM_NOTIFICATION = 3;
    private RecyclerView mRecyclerView;
    private EditText mEditTextTypeMessage;
    private RideDataBean mRideDataBean;
    private ChatAdapter mChatAdapter;
    private RelativeLayout relativeToolbarLeft;
    private TextView mTextVievTitle;
    private RelativeLayout relativeMessageSendButton;
    private SharedPreferenceManager mSharedPreferenceManager;
    private int fromWhere;
    /**
     * Notification id cleared on every create, and the fallback id for chat notifications when a
     * ride id can't be parsed as an integer.
     */
    public static final int CHAT_NOTIFICATION = 620;
    /**
     * Shown while the input box is disabled by checkAndLeft and hidden again by checkAndJoin.
     */
    RelativeLayout relativeConnectingView;


    NotificationReceiverBackground mReceiverBackground;
    /**
     * Guards registration so the receiver is never registered twice, and makes unregistering a
     * no-op when nothing was registered.
     */
    boolean mIsReceiverRegisteredBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        // catchIntent must run first because every later step reads mRideDataBean and fromWhere.
        catchIntent();
        initdata();
        registerNotificationReceiverBackground();
    }

    /**
     * Each step has its own try/catch, so a failing step does not stop the ones after it. The
     * order matters: initSession sets mSharedPreferenceManager, which doCallChatApi and
     * configToolbar read. init builds the adapter that doCallChatApi fills, and it finds the views
     * that configToolbar's checkAndJoin or checkAndLeft change.
     */
    public void initdata() {
        try {
            initSession();
            init();
            configToolbar();
            doCallChatApi();
            // Removes the fixed-id chat notification whenever the screen opens.
            NotificationHelper.clearNotification(this, CHAT_NOTIFICATION);

            Intent id = getIntent();
            if (id != null && id.getExtras() != null) {
                // onChatting puts this extra on the notification intent it builds, with the ride
                // id or CHAT_NOTIFICATION as its value. Opening the screen from that notification
                // therefore removes that same notification.
                if(id.hasExtra("notitification_id")) {
                    NotificationHelper.clearNotification(this, id.getIntExtra("notitification_id",-1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            relativeConnectingView = findViewById(R.id.relative_connecting_view);
            mRecyclerView = (RecyclerView) findViewById(R.id.chat_list);
            relativeToolbarLeft = (RelativeLayout) findViewById(R.id.relative_toolbarleft);
            relativeMessageSendButton = (RelativeLayout) findViewById(R.id.relative_send_button);
            relativeToolbarLeft.setOnClickListener(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // Created before any call to doCallChatApi or any socket callback, because all of
            // these add items to it.
            mChatAdapter = new ChatAdapter(mRideDataBean.getCustomer_id());
            mRecyclerView.setAdapter(mChatAdapter);
            mEditTextTypeMessage = (EditText) findViewById(R.id.send_et);
            relativeMessageSendButton.setOnClickListener(this);
            mEditTextTypeMessage.addTextChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the socket side of the chat for this ride. If the ride id is not numeric, parseInt
     * throws here and startSocketForChatting is skipped. In that case neither the chatting
     * listener nor the acknowledgement listener is set for this screen.
     */
    private void initSession() {
        try {
            mSharedPreferenceManager = SharedPreferenceManager.getInstance();
            TaxiappApplication.SocketDataBean socketDataBean = new TaxiappApplication.SocketDataBean();
            socketDataBean.accessToken = mSharedPreferenceManager.getUserAccessToken();
            // The order id is "telvazo" followed by the ride id, so ride "42" gives "telvazo42". The
            // same format is built in sendMessage and disconnectTheSocket.
            socketDataBean.orderId = "telvazo" + mRideDataBean.getId();
            socketDataBean.rideId = Integer.parseInt(mRideDataBean.getId());
            startSocketForChatting(socketDataBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called from onJoin when the list is still empty. Both failure callbacks only hide the
     * loader, so the list stays as it was.
     */
    private void doCallChatApi() {
        try {
            showLoader();
            ChatApi chatApi = new ChatApi();
            chatApi.callChatApi(mSharedPreferenceManager.getUserAccessToken(), mRideDataBean.getId(), new ApiResponseListener() {
                @Override
                public void onSuccess(Object object) {
                    hideLoader();
                    List<ChatBean> mList = (List<ChatBean>) object;
                    mChatAdapter.addAll(mList);
                    // Scrolls to the last item so the newest message is visible after the history
                    // loads.
                    mRecyclerView.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
                }

                @Override
                public void onFaillure(String error) {
                    hideLoader();
                }

                @Override
                public void onFaillure403(String error) {
                    hideLoader();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether the input starts enabled. Example: opened from ride detail for ride "42"
     * while the tracked ride id is "17". The connecting view is shown and input is disabled until
     * onJoin, for this socket, calls checkAndJoin. If the screen is opened from tracking, or for
     * the tracked ride, input is enabled only when the network is connected.
     */
    private void configToolbar() {
        try {
            mTextVievTitle = (TextView) findViewById(R.id.tv_title_toolbar);
            mTextVievTitle.setText(mRideDataBean.getDriver_name());
            if (fromWhere == FROM_RIDE_DETAIL && !mRideDataBean.getId().equals(mSharedPreferenceManager.getTrackingRideId())) {
                checkAndLeft();
            } else if(fromWhere == FROM_NOTIFICATION && !mRideDataBean.getId().equals(mSharedPreferenceManager.getTrackingRideId())){
                checkAndLeft();
            }else {
                if (!Validation.isNetworkConnected()) {
                    checkAndLeft();
                } else {
                    checkAndJoin();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void catchIntent() {
        try {
            // The extra must hold a serializable RideDataBean. Without it mRideDataBean stays
            // null, and later steps throw inside their own try blocks.
            mRideDataBean = (RideDataBean) getIntent().getSerializableExtra("customer_data");
            fromWhere = getIntent().getIntExtra("fromWhere", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_send_button:
                // Only text that is non-blank after trimming is sent, but the field is cleared
                // either way. Whitespace-only input is therefore dropped without sending.
                if (!Validation.isStringNullOrBlank(mEditTextTypeMessage.getText().toString().trim())) {
                    sendMessage();
                }
                clearEt();
                break;
            case R.id.relative_toolbarleft:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void clearEt() {
        mEditTextTypeMessage.setText("");
    }

    @Override
    public void onBackPressed() {
        // The toolbar's left button goes through this same path.
        super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Tests the untrimmed length, so whitespace alone makes the button visible. onClick then
        // discards such input.
        if (mEditTextTypeMessage.getText().toString().length() > 0) {
            relativeMessageSendButton.setVisibility(View.VISIBLE);
        } else {
            relativeMessageSendButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Builds the outgoing payload, with the order id in the same prefix-plus-ride-id format as
     * initSession, then picks socket or API delivery.
     */
    public void sendMessage() {
        try {
            TaxiappApplication.SocketDataBean socketDataBean = new TaxiappApplication.SocketDataBean();
            socketDataBean.accessToken = mSharedPreferenceManager.getUserAccessToken();
            socketDataBean.orderId = "telvazo" + mRideDataBean.getId();
            // Parse errors on the ids are caught here, so they are logged with their own messages
            // instead of reaching the outer catch.
            try {
                socketDataBean.message = mEditTextTypeMessage.getText().toString().trim();
                socketDataBean.date = getDate();
                socketDataBean.rideId = Integer.parseInt(mRideDataBean.getId());
                socketDataBean.to = Integer.parseInt(mRideDataBean.getDriver_id());
                socketDataBean.from = Integer.parseInt(mRideDataBean.getCustomer_id());
                socketDataBean.to_type = "driver";
                socketDataBean.from_type = "customer";
            } catch (NumberFormatException e) {
                Log.e(TAG, "sendMessage: to and from ids are not the Integer");
            }catch (NullPointerException ee){
                Log.e(TAG, "sendMessage: to and from ids are null");
            }
            // Finds this ride's join entry and counts its socket ids. Example: an entry for this
            // ride with one socket id gives false and the API path. Two ids give true, and the
            // socket path is used if the socket is connected.
            boolean isOpponentUserInRoom = false;
            ArrayList<TaxiappApplication.JoinBean> listOfUserIn = TaxiappApplication.getInstance().joinArraylist;
            if (listOfUserIn != null && !listOfUserIn.isEmpty()) {
                for (int i = 0; i < listOfUserIn.size(); i++) {
                    TaxiappApplication.JoinBean joinBean = listOfUserIn.get(i);
                    if (joinBean.rideId.equals(mRideDataBean.getId())) {
                        if (joinBean.socketIdArray != null && joinBean.socketIdArray.length() > 1) {
                            isOpponentUserInRoom = true;
                        }
                    }
                }
            }
            if (isOpponentUserInRoom) {
                if (TaxiappApplication.getInstance().isConnected()) {
                    TaxiappApplication.getInstance().startChatting(socketDataBean);
                } else {
                    // driverId is filled only on the API paths, because callApiTosendChat passes
                    // it to SendChatAPI.
                    socketDataBean.driverId = mRideDataBean.getDriver_id();
                    callApiTosendChat(socketDataBean);
                }
            } else {
                socketDataBean.driverId = mRideDataBean.getDriver_id();
                callApiTosendChat(socketDataBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends only the message text as a form parameter; the ride id is turned into a string by
     * concatenation. The payload bean is handed to SendChatAPI and comes back in onSuccess, where
     * it is echoed into the list.
     */
    public void callApiTosendChat(final TaxiappApplication.SocketDataBean socketDataBean) {
        try {
            Log.i("ChatActivity", "Sent through api socket");
            HashMap<String, String> params = new HashMap<>();
            params.put("message", socketDataBean.message);
            SendChatAPI sendChatAPI = new SendChatAPI();
            sendChatAPI.callSendChatAPI(mSharedPreferenceManager.getUserAccessToken(), socketDataBean.rideId + "", socketDataBean.driverId, params, socketDataBean, new ApiResponseListener() {
                @Override
                public void onSuccess(Object object) {
                    // The success result is cast to SocketDataBean, so the API must return the
                    // payload it was given.
                    sendSelfMessage((TaxiappApplication.SocketDataBean) object);
                }

                @Override
                public void onFaillure(String error) {
                    ErrorUtils.showApiResponseOnError(ChatActivity.this, error);
                }

                @Override
                public void onFaillure403(String error) {
                    hideLoader();
                    ErrorUtils.showApiResponseOnErrorFor403(ChatActivity.this, error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown on the UI thread when the socket reports that a sent message failed.
     */
    private void showMessageDeliveryFailed(String message){
        DialogUtils.showOkDialogBoxAlert(this, message);
    }

    /**
     * Sets the chatting listener and the acknowledgement listener on the application object;
     * disconnectTheSocket sets both back to null. Each callback that touches views posts its work
     * with runOnUiThread, because the adapter, the RecyclerView and the input box must be changed
     * on the main thread.
     */
    public void startSocketForChatting(final TaxiappApplication.SocketDataBean socketDataBean) {
        try {
            TaxiappApplication.getInstance().setChattingListener(new TaxiappApplication.ChattingListener() {
                @Override
                public void onConnected() {
                    // After a connect, tracking starts only when the screen came from ride detail
                    // or a notification for a ride other than the tracked one. This matches the
                    // rule in configToolbar and the checks in disconnectTheSocket.
                    if (fromWhere == FROM_RIDE_DETAIL && !mRideDataBean.getId().equals(mSharedPreferenceManager.getTrackingRideId())) {
                        TaxiappApplication.getInstance().startTracking(socketDataBean);
                    }else if(fromWhere == FROM_NOTIFICATION && !mRideDataBean.getId().equals(mSharedPreferenceManager.getTrackingRideId())){
                        TaxiappApplication.getInstance().startTracking(socketDataBean);
                    }
                }

                @Override
                public void onChatting(final ChatBean chatBean) {
                    try {
                        // Messages for this ride go into the list. A null bean, null data or
                        // another ride's message goes to the else branch.
                        if (chatBean != null && chatBean.getData() != null && chatBean.getData().getRideId().equals(mRideDataBean.getId())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The raw date is converted for display before the message is
                                    // added.
                                    chatBean.getData().setDate(DateUtils.displayDate(getApplicationContext(), chatBean.getData().getDate()));
                                    mChatAdapter.addMsg(chatBean);
                                    mRecyclerView.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);

                                    // When the app is in the background, a notification is posted
                                    // that reopens this screen with the same extras. Example: ride
                                    // "42" gives notification id 42 and "notitification_id" 42, so
                                    // initdata clears it when the screen reopens. A non-numeric
                                    // ride id falls back to CHAT_NOTIFICATION.
                                    if (!CommonUtils.isAppOnForeground((ChatActivity.this))) {
                                        Intent notifyintent = new Intent(getApplicationContext(), ChatActivity.class);
                                        notifyintent.putExtra("fromWhere", fromWhere);
                                        notifyintent.putExtra("customer_data", mRideDataBean);
                                        notifyintent.putExtra("chatData", chatBean);
                                        NotificationHelper notificationHelper = new NotificationHelper();
                                        int id = CHAT_NOTIFICATION;
                                        try {
                                            id = Integer.parseInt(mRideDataBean.getId());
                                        } catch (Exception ee) {

                                        }
                                        notifyintent.putExtra("notitification_id",id);
                                        notificationHelper.sendNotification(getBaseContext(), ResourceUtils.getString(R.string.app_name), id, chatBean.data.message, notifyintent, true);

                                    }
                                }
                            });
                        } else {
                            try {
                                // Messages for other rides post a notification that opens
                                // HomeActivity with type SOCKET_MESSAGE_NOTIFICATION, whether or
                                // not the app is in the foreground. Any exception here, such as
                                // one from null data, is caught by this inner try.
                                Intent hintent = new Intent(getApplicationContext(), HomeActivity.class);
                                hintent.putExtra("type", "SOCKET_MESSAGE_NOTIFICATION");
                                hintent.putExtra("title", chatBean.getData().getMessage());
                                hintent.putExtra("subtext", "");
                                hintent.putExtra("id", chatBean.getData().getRideId());

                                NotificationHelper notificationHelper = new NotificationHelper();
                                // CHAT_NOTIFICATION is used when the ride id in the message is not
                                // numeric.
                                int id = CHAT_NOTIFICATION;
                                try {
                                    id = Integer.parseInt(hintent.getStringExtra("id"));
                                } catch (Exception ee) {

                                }
                                hintent.putExtra("notitification_id",id);
                                notificationHelper.sendNotification(getApplicationContext(), ResourceUtils.getString(R.string.app_name), id, chatBean.data.message, hintent, false);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onJoin(final TaxiappApplication.JoinBean bean) {
                    // Acts only on this socket's own join to this ride's room, compared by socket
                    // id. The history is reloaded only if the list is still empty, so a filled
                    // list is not loaded again.
                    if (bean != null && bean.rideId != null && bean.rideId.equals(mRideDataBean.getId()) &&
                            TaxiappApplication.getInstance().mSocket != null && TaxiappApplication.getInstance().mSocket.id().equals(bean.socketId)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkAndJoin();
                                if (mChatAdapter != null && (mChatAdapter.getChatList() == null || mChatAdapter.getChatList().isEmpty()))
                                    doCallChatApi();
                            }
                        });
                    }
                }

                @Override
                public void onLeft(final TaxiappApplication.JoinBean bean) {
                    // Input is disabled only when this socket itself leaves this ride's room.
                    // Another socket leaving the same ride is only logged.
                    if (bean != null && bean.rideId != null && bean.rideId.equals(mRideDataBean.getId()) &&
                            TaxiappApplication.getInstance().mSocket != null &&
                            TaxiappApplication.getInstance().mSocket.id().equals(bean.socketId)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkAndLeft();
                            }
                        });
                    } else if (bean != null && bean.rideId != null && bean.rideId.equals(mRideDataBean.getId())) {
                        Log.i("ChatActivity", "Opponent user Left == " + bean.socketId);
                    }
                }

                @Override
                public void onDisconnect() {
                    ChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkAndLeft();
                        }
                    });

                }
            });
            // If the socket is already up, tracking starts at once under the same conditions as
            // onConnected. Otherwise publicSocket is asked to connect, and onConnected above
            // starts tracking once the connection is made.
            if (TaxiappApplication.getInstance().isConnected()) {
                if (fromWhere == FROM_RIDE_DETAIL && !mRideDataBean.getId().equals(mSharedPreferenceManager.getTrackingRideId())) {
                    TaxiappApplication.getInstance().startTracking(socketDataBean);
                }else if(fromWhere == FROM_NOTIFICATION && !mRideDataBean.getId().equals(mSharedPreferenceManager.getTrackingRideId())){
                    TaxiappApplication.getInstance().startTracking(socketDataBean);
                }
            } else {
                TaxiappApplication.getInstance().publicSocket(socketDataBean, 0);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        // Kept in its own try, so a failure while setting the chatting listener still lets the
        // acknowledgement listener be set.
        try {
            TaxiappApplication.getInstance().setAcknowledgementListener(new TaxiappApplication.AcknowledgementListener() {
                @Override
                public void onSendingSuccess(final TaxiappApplication.SocketDataBean sendsocketDataBean) {
                    Log.i("abc", "onSendingSuccess: ");
                    ChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendSelfMessage(sendsocketDataBean);
                        }
                    });
                }

                @Override
                public void onSendingFailled(final String error) {
                    Log.i("abc", "onSendingFailled: ");
                    ChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessageDeliveryFailed(error);
                        }
                    });
                }

                @Override
                public void onConnected() {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * checkAndJoin and checkAndLeft are the only places that switch the input and the connecting
     * view, always together.
     */
    public void checkAndJoin() {
        relativeConnectingView.setVisibility(View.GONE);
        mEditTextTypeMessage.setEnabled(true);
    }

    public void checkAndLeft() {
        relativeConnectingView.setVisibility(View.VISIBLE);
        mEditTextTypeMessage.setEnabled(false);
    }

    /**
     * Turns an outgoing payload into a ChatBean and appends it. It is called only after a socket
     * acknowledgement or a send-chat API success, so a message appears in the list only once
     * delivery is confirmed. The numeric ids and ride id are stored as strings, as in received
     * messages.
     */
    private void sendSelfMessage(TaxiappApplication.SocketDataBean sendsocketDataBean) {
        try {
            ChatBean bean = new ChatBean();
            ChatBean.Data data = new ChatBean.Data();
            bean.data = data;
            data.setDate(DateUtils.displayDate(ChatActivity.this, sendsocketDataBean.date));
            bean.getData().setMessage(sendsocketDataBean.message);
            bean.getData().setFrom(String.valueOf(sendsocketDataBean.from));
            bean.getData().setTo(String.valueOf(sendsocketDataBean.to));
            bean.getData().setFromType(sendsocketDataBean.from_type);
            bean.getData().setToType(sendsocketDataBean.to_type);
            bean.getData().setOrderId(sendsocketDataBean.orderId);
            bean.getData().setRideId(String.valueOf(sendsocketDataBean.rideId));
            mChatAdapter.addMsg(bean);
            mRecyclerView.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the socket teardown, so ride broadcasts stop reaching a
        // screen that is closing.
        unRegisterNotificationReceiverBackground();
        disconnectTheSocket();
        super.onDestroy();
    }

    /**
     * Undoes what startSocketForChatting started. Tracking is stopped only for a ride other than
     * the tracked one, opened from ride detail or a notification. Only the ride-detail case also
     * disconnects the socket. For the tracked ride, or when opened from tracking, nothing is
     * stopped, because nothing was started in those cases.
     */
    public void disconnectTheSocket() {
        try {
            // Clearing the application's listeners first keeps later socket events from reaching
            // this finished activity.
            TaxiappApplication.getInstance().setChattingListener(null);
            TaxiappApplication.getInstance().setAcknowledgementListener(null);
            // The payload is rebuilt with the same prefix-plus-ride-id order id used when tracking
            // started.
            if (fromWhere == FROM_RIDE_DETAIL && !mRideDataBean.getId().equals(mSharedPreferenceManager.getTrackingRideId())) {
                TaxiappApplication.SocketDataBean socketDataBean = new TaxiappApplication.SocketDataBean();
                socketDataBean.accessToken = mSharedPreferenceManager.getUserAccessToken();
                socketDataBean.orderId = "telvazo" + mRideDataBean.getId();
                socketDataBean.rideId = Integer.parseInt(mRideDataBean.getId());
                TaxiappApplication.getInstance().stopTracking(socketDataBean);
                TaxiappApplication.getInstance().disconnect();
            } else if(fromWhere == FROM_NOTIFICATION && !mRideDataBean.getId().equals(mSharedPreferenceManager.getTrackingRideId())){
                TaxiappApplication.SocketDataBean socketDataBean = new TaxiappApplication.SocketDataBean();
                socketDataBean.accessToken = mSharedPreferenceManager.getUserAccessToken();
                socketDataBean.orderId = "telvazo" + mRideDataBean.getId();
                socketDataBean.rideId = Integer.parseInt(mRideDataBean.getId());
                TaxiappApplication.getInstance().stopTracking(socketDataBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current UTC time as an ISO-like string, or "" if building or parsing throws. The
     * calendar's fields are read, set back to the same values and joined into a yyyy-MM-dd
     * HH:mm:ss string, which is then parsed and reformatted. Example: 14:30:45 UTC ends in
     * "T14:30:45.000Z".
     */
    public String getDate() {
        String date = "";
        try {
            Calendar mCalendarInstance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            mCalendarInstance.set(mCalendarInstance.get(Calendar.YEAR), (mCalendarInstance.get(Calendar.MONTH)),
                    mCalendarInstance.get(Calendar.DAY_OF_MONTH), mCalendarInstance.get(Calendar.HOUR_OF_DAY),
                    mCalendarInstance.get(Calendar.MINUTE), mCalendarInstance.get(Calendar.SECOND));
            String dateToParseString = mCalendarInstance.get(Calendar.YEAR) + "-"
                    + String.format("%02d", (mCalendarInstance.get(Calendar.MONTH) + 1)) + "-"
                    + String.format("%02d", mCalendarInstance.get(Calendar.DAY_OF_MONTH)) + " "
                    + String.format("%02d", mCalendarInstance.get(Calendar.HOUR_OF_DAY)) + ":"
                    + String.format("%02d", mCalendarInstance.get(Calendar.MINUTE)) + ":"
                    + mCalendarInstance.get(Calendar.SECOND);
            DateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Both formats are pinned to UTC, matching the calendar, so parsing and formatting
            // shift no hours.
            fromFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date_ = fromFormat.parse(dateToParseString);

            // The milliseconds always come out as 000, because the parsed string holds whole
            // seconds only.
            DateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            toFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            toFormat.format(date_);
            date = toFormat.format(date_);
            Logger.d("Local: ", toFormat.format(date_));
            Logger.d("date ", date);
        } catch (Exception e) {
            Logger.d("exception ", e + "");
        }
        return date;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Registered as not exported, so only broadcasts sent from within this app reach it. The flag
     * keeps a second call from registering twice.
     */
    private void registerNotificationReceiverBackground() {
        try {
            if (!mIsReceiverRegisteredBackground) {
                if (mReceiverBackground == null) {
                    mReceiverBackground = new NotificationReceiverBackground();
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("ACTION_BROADCAST_COMMON_FOR_ALL_PAGE");
                ContextCompat.registerReceiver(this, mReceiverBackground, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                mIsReceiverRegisteredBackground = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver is dropped and the flag reset, so a later register call builds a fresh
     * receiver.
     */
    private void unRegisterNotificationReceiverBackground() {
        try {
            if (mIsReceiverRegisteredBackground) {
                unregisterReceiver(mReceiverBackground);
                mReceiverBackground = null;
                mIsReceiverRegisteredBackground = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its only call passes FROM_RIDE_DETAIL, so every from check in
     * checkForNotificationInBackground is met for these broadcasts.
     */
    private class NotificationReceiverBackground extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equalsIgnoreCase("ACTION_BROADCAST_COMMON_FOR_ALL_PAGE")) {
                    checkForNotificationInBackground(intent, FROM_RIDE_DETAIL);
                }
            }
        }
    }

    /**
     * Handles ride broadcasts of four types, each only when the "id" extra equals this screen's
     * ride id, ignoring case. Broadcasts about other rides, and unknown types, are ignored.
     */
    private void checkForNotificationInBackground(final Intent intent, final int from) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null && intent.getExtras() != null) {
                        String type = intent.getStringExtra("type");
                        if (type != null && type.equalsIgnoreCase("RIDE_CANCEL_CUSTOMER") && from == FROM_RIDE_DETAIL) {
                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(mRideDataBean.getId())) {
                                // A cancellation sets result 567, with the broadcast intent as
                                // data, before closing. An activity that started this screen for a
                                // result gets them in onActivityResult.
                                ChatActivity.this.setResult(567, intent);
                                finish();
                            }
                        } else if (type != null && type.equalsIgnoreCase("CHAT_MESSAGE_TO_CUSTOMER") && from == FROM_RIDE_DETAIL) {
                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(mRideDataBean.getId())) {
                                // message to customer
                                ChatActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Builds the message from the broadcast's extras.
                                            // Unlike the socket path, created_at is stored without
                                            // DateUtils.displayDate, and no ride or order id is
                                            // set.
                                            ChatBean bean = new ChatBean();
                                            ChatBean.Data data = new ChatBean.Data();
                                            data.setId(intent.getStringExtra("msg_id"));
                                            data.setDate(intent.getStringExtra("created_at"));
                                            data.setMessage(intent.getStringExtra("message"));
                                            data.setFrom(intent.getStringExtra("from"));
                                            data.setTo(intent.getStringExtra("to"));
                                            data.setToType(intent.getStringExtra("to_type"));
                                            data.setFromType(intent.getStringExtra("from_type"));
                                            bean.setData(data);
                                            mChatAdapter.addMsg(bean);
                                            mRecyclerView.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }

                        } else if (type != null && type.equalsIgnoreCase("RIDE_COMPLETED") && from == FROM_RIDE_DETAIL) {
                            // A completed ride closes the screen without setting a result.
                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(mRideDataBean.getId())) {
                                finish();
                            }
                        } else if (type != null && type.equalsIgnoreCase("RIDE_STARTED") && from == FROM_RIDE_DETAIL) {
                            // A started ride also closes the screen without setting a result.
                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(mRideDataBean.getId())) {
                                //start ride
                                finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
