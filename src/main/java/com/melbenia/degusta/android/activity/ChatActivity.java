/*
 * Shows one chat thread and keeps it live. The thread named by the launching intent's id_thread is
 * fetched over the network and drawn in a RecyclerView. A Pusher private channel then feeds
 * "message", "locked" and "unlocked" events that change the shared chatThread model and the views.
 * Outgoing text is added to the list at once as a local message with status "enviando" and then
 * posted to the server; a later "message" event with the same time_add replaces it in place. Each
 * network call is a small inner job that runs the request on the RxJava io scheduler and handles
 * the reply on the Android main thread. onCreate must connect Pusher before binding events, and
 * onDestroy undoes that subscription and the receiver registration.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.ChatAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.customviews.EditTextDegusta;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsSendChat;
import com.melbenia.degusta.android.degustaSDK.ParamsSetChatState;
import com.melbenia.degusta.android.degustaSDK.ParamsThreadState;
import com.melbenia.degusta.android.dialogFragment.SolicitudGrupoPrivadoChatDialog;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ChatMessage;
import com.melbenia.degusta.android.model.ChatMessageUser;
import com.melbenia.degusta.android.model.ChatPusherThreadState;
import com.melbenia.degusta.android.model.ChatThread;
import com.melbenia.degusta.android.model.MessageDate;
import com.melbenia.degusta.android.model.User;
import com.google.gson.Gson;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.util.HttpAuthorizer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

public class ChatActivity extends DegustaBaseActivity {
    /**
     * Broadcast action handled by ChatThreadReceiver; its optional extras "status" and
     * "status_msg" carry a new confirmation status for the thread's first experience purchase.
     */
    public static final String ACTION_HIDE_CONFIRM = "ChatActivity.ACTION_HIDE_CONFIRM";
    /**
     * Thread id read from the intent extra "id_thread". It stays 0 when the intent has no extras,
     * and it is used for the channel name, the fetch and every state request.
     */
    int id_thread;
    View main_view;
    CardLoading loading;
    LinearLayout ll_send_message_box,ll_box_locked;
    /**
     * Prefix of the Pusher channel name; id_thread is appended, so thread 42 subscribes to
     * "private-ch@dgchat_42". Pusher requires the "private-" start for private channels, which is
     * why subscribePrivate and an authorizer are used, and onDestroy rebuilds the same name to
     * unsubscribe.
     */
    String thread_channel = "private-ch@dgchat_";
    Pusher pusher;
    PrivateChannel channel;
    /**
     * Model of the open thread, null until RXChatThread's reply reaches populate_chat. The Pusher
     * handlers, the menu actions, the receiver and the send path all read or change it, and the
     * Pusher handlers and send_chat skip their work while it is null.
     */
    ChatThread chatThread;
    String thread_title;
    TextView btn_send;
    EditTextDegusta et_messsage;
    Gson gson = new Gson();
    RecyclerView recyclerChat;
    /**
     * Built in populate_chat around a ChatAdapter; code that adds or replaces messages reaches the
     * ChatAdapter through getAdaptee and a cast.
     */
    HeaderFooterRecyclerViewAdapter adapter;
    /**
     * Found in onCreateOptionsMenu. populate_chat and the lock handlers call setVisible on these
     * items without a null check, so they expect the menu to exist by the time they run.
     */
    MenuItem btn_lock,btn_private_group;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only lives while the activity
     * does.
     */
    ChatThreadReceiver receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        baseCreate(savedInstanceState,"ChatActivity");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChatActivity.ACTION_HIDE_CONFIRM);
        receiver = new ChatThreadReceiver();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, and the filter matches only
        // ACTION_HIDE_CONFIRM.
        ContextCompat.registerReceiver(this,receiver,filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            id_thread = extras.getInt("id_thread");
            // A missing title becomes "", which keeps the generic "Chat" title set below.
            thread_title = extras.getString("thread_title","");
        }
        if(getSupportActionBar() != null){
            // The built-in action bar title is cleared, and the visible text comes from
            // setActionbarTitle instead.
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Chat");
        alignTitleStart();
        activeDisplayBack();
        init_session();
        main_view = findViewById(R.id.main_view);
        recyclerChat = findViewById(R.id.recyclerChat);
        loading = findViewById(R.id.loading);
        ll_send_message_box = findViewById(R.id.ll_send_message_box);
        ll_box_locked = findViewById(R.id.ll_box_locked);
        btn_send = findViewById(R.id.btn_send);
        et_messsage = findViewById(R.id.et_messsage);
        // The generic "Chat" title is replaced only when the intent supplied a non-empty thread
        // title.
        if(thread_title != null && !thread_title.isEmpty()) {
            setActionbarTitle(thread_title);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerChat.setLayoutManager(linearLayoutManager);
        // connect_pusher assigns channel and bind_pusher_events calls channel.bind on it, so this
        // order must stay or the bind fails on a null channel.
        connect_pusher();
        bind_pusher_events();
        et_messsage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button only changes colour: grey while the field is empty, blue once it
                // has text. send_chat rejects empty text on its own.
                if(et_messsage.getText().toString().isEmpty()){
                    btn_send.setTextColor(Color.parseColor("#b2b3b4"));
                }else {
                    btn_send.setTextColor(Color.parseColor("#4389e9"));
                }
            }
        });
        et_messsage.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter sends on key-down only. Returning true consumes the event, so the field
                // does not also handle the Enter and the key-up does not send a second time.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    send_chat();
                    return true;
                }
                return false;
            }
        });
        main_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(main_view != null) {
                    // Keyboard heuristic: when the root view is much taller than main_view, the
                    // gap is taken to be the keyboard. For example, if 200 dp comes to 400 px and
                    // the root is 1920 px while main_view is 1100 px, the 820 px gap is over the
                    // limit and the list scrolls.
                    int heightDiff = main_view.getRootView().getHeight() - main_view.getHeight();
                    int limit_height = (int) UtilsDegusta.convertDpToPixel(200, ChatActivity.this);
                    if (heightDiff > limit_height) { // probably a keyboard is shown
                        if(recyclerChat.getAdapter() != null) {
                            // The scroll target is the item count, so the newest rows stay visible
                            // above the keyboard.
                            recyclerChat.smoothScrollToPosition(recyclerChat.getAdapter().getItemCount());
                        }
                    }
                }
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_chat();
            }
        });
        // Starts the thread fetch; its reply fills the list through populate_chat and hides the
        // loading card.
        new RXChatThread().executeJob();
    }

    @Override
    protected void onDestroy() {
        // pusher is set in onCreate through connect_pusher. The unsubscribe name must match the
        // one passed to subscribePrivate.
        if(pusher != null){
            pusher.unsubscribe(thread_channel+id_thread);
            pusher.disconnect();
        }
        // Paired with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void send_chat(){
        // Does nothing until the thread has loaded, because the thread id and sender type come
        // from chatThread. Empty text is ignored.
        if(et_messsage.getText() != null && chatThread != null){
            String message = et_messsage.getText().toString();
            if(!message.isEmpty()){
                //send chat
                ParamsSendChat paramsSendChat = new ParamsSendChat();
                paramsSendChat.setId_thread(chatThread.getId());
                paramsSendChat.setMessage(message);
                // The sender type follows the thread's owner fields, and experience wins over
                // restaurant. For example, owner_experience 0 and owner_restaurant 7 give
                // "restaurante"; both 0 give "usuario".
                if(chatThread.getOwner_experience() > 0 || chatThread.getOwner_restaurant() > 0) {
                    if (chatThread.getOwner_experience() > 0) {
                        paramsSendChat.setType("host_experience");
                    } else{
                        paramsSendChat.setType("restaurante");
                    }
                }else {
                    paramsSendChat.setType("usuario");
                }
                // Both fields get the current time in milliseconds as a string. time_add is the
                // key the "message" handler uses to find and replace this local copy when a
                // matching event arrives.
                paramsSendChat.setMilli_time(String.valueOf(System.currentTimeMillis()));
                paramsSendChat.setTime_add(String.valueOf(System.currentTimeMillis()));
                // The message is added locally before the request, so it appears without waiting
                // for the network.
                add_sended_message(paramsSendChat);
                new RXSendChat(paramsSendChat).executeJob();
                // Clearing the field also fires afterTextChanged, which turns the send button grey
                // again.
                et_messsage.setText("");
            }
        }
    }

    /**
     * Builds the local copy of an outgoing message from the send params and the logged-in user's
     * profile, then appends it through the ChatAdapter when the adapter exists.
     */
    private void add_sended_message(ParamsSendChat paramsSendChat){
        ChatMessage chatMessage = new ChatMessage();
        User.UserData myInstance = getSessionDg().getUserInstance().getUser_data();
        chatMessage.setMessage(paramsSendChat.getMessage());
        // Id 0 and status "enviando" mark this as the unconfirmed local copy until a "message"
        // event with the same time_add replaces it.
        chatMessage.setId(0);
        chatMessage.setId_thread(chatThread.getId());
        chatMessage.setMilli_time(paramsSendChat.getMilli_time());
        chatMessage.setTime_add(paramsSendChat.getTime_add());
        chatMessage.setStatus("enviando");
        chatMessage.setType(paramsSendChat.getType());
        // All three strings come from a calendar for the city's timezone. For example, at 14:05:03
        // date_time ends in "14:5:3" because "H:m:s" does not pad, and in an English locale
        // hour_format gives "2:05 PM", stored lowercased as "2:05 pm".
        final Calendar c = UtilsDegusta.get_local_calendar(sessionCiudad.getCiudadInstance().getTimezone());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
        SimpleDateFormat hour_format = new SimpleDateFormat("h:mm a");
        String current_date = dateFormat.format(c.getTime());
        String current_date_time = timeFormat.format(c.getTime());
        String hour = hour_format.format(c.getTime());
        Log.v("current_date",current_date);
        chatMessage.setDate(current_date);
        chatMessage.setDate_time(current_date_time);
        chatMessage.setId_user_multi_sender(myInstance.getId_user_multi());
        chatMessage.setHour_format(hour.toLowerCase());
        ChatMessageUser chatMessageUser = new ChatMessageUser();
        chatMessageUser.setDisplay_name(myInstance.getDisplay_name());
        chatMessageUser.setEmail(myInstance.getEmail());
        chatMessageUser.setFirst_name(myInstance.getFirst_name());
        chatMessageUser.setLast_name(myInstance.getLast_name());
        chatMessageUser.setGender(myInstance.getGender());
        chatMessageUser.setId_user_local(myInstance.getId_user_local());
        chatMessageUser.setUser_picture_url(myInstance.getPicture_url());
        chatMessageUser.setUsername(myInstance.getDisplay_name());
        // The message's user field is an array, and the sender goes in as its only element.
        ChatMessageUser[] chatMessageUsers = {chatMessageUser};
        chatMessage.setUser(chatMessageUsers);
        if(adapter != null){
            ((ChatAdapter) adapter.getAdaptee()).addNew_message(chatMessage);
        }
    }

    /**
     * Redraws the whole list on the UI thread. The receiver calls it after changing the purchase
     * status, so it can be called from any thread.
     */
    public void notifyChange(){
        ChatActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Posts the scroll to the UI thread, so callers on other threads can use it.
     */
    public void scroll_down_chat(){
        ChatActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(recyclerChat.getAdapter() != null) {
                    recyclerChat.smoothScrollToPosition(recyclerChat.getAdapter().getItemCount());
                }
            }
        });
    }

    /**
     * Replaces the thread's date groups; it expects chatThread to be loaded.
     */
    public void update_chat_thread_m(MessageDate[] messageDates){
        chatThread.setMessages_dates(messageDates);
    }

    private void bind_pusher_events(){
        // Each "message" event is parsed with Gson into a ChatMessage. It either replaces the
        // local copy with the same time_add or is appended as a new message.
        channel.bind("message", new PrivateChannelEventListener() {
            @Override
            public void onAuthenticationFailure(String s, Exception e) {

            }

            @Override
            public void onSubscriptionSucceeded(String s) {

            }

            @Override
            public void onEvent(PusherEvent pusherEvent) {
                String channel = pusherEvent.getChannelName();
                String event = pusherEvent.getEventName();
                String json = pusherEvent.getData();
                Log.v("pusher",json);

                ChatMessage chatMessage = gson.fromJson(json,ChatMessage.class);
                boolean is_updated = false;
                if(chatThread != null && chatMessage != null) {
                    MessageDate[] messageDates_updated;
                    messageDates_updated = null;
                    int position_md = 0;
                    // A missing date-group array is treated as empty. Then nothing can match, and
                    // the event message is appended.
                    for (MessageDate messageDate : chatThread.getMessages_dates() != null ? chatThread.getMessages_dates() : new MessageDate[0]) {
                        int position = 0;
                        for (ChatMessage chatMessage_i : messageDate.getMessages()) {
                            // Matching compares time_add case-insensitively. For example, if the
                            // local copy is the second message of the first date group,
                            // update_ChatMessage(0, 1, message) is called. The break leaves only
                            // the inner loop, so later groups are still scanned.
                            if (chatMessage_i.getTime_add() != null && chatMessage.getTime_add() != null && chatMessage_i.getTime_add().equalsIgnoreCase(chatMessage.getTime_add())) {
                                //update chat message
                                ChatMessage[] chatMessages = messageDate.getMessages();
                                // The arrays are changed in place, so the model already holds the
                                // new message; setMessages and setMessages_dates store the same
                                // arrays back.
                                chatMessages[position] = chatMessage;
                                messageDate.setMessages(chatMessages);
                                messageDates_updated = chatThread.getMessages_dates();
                                messageDates_updated[position_md] = messageDate;
                                is_updated = true;
                                ((ChatAdapter) adapter.getAdaptee()).update_ChatMessage(position_md, position, chatMessage);
                                break;
                            }
                            position = position + 1;
                        }
                        // The group index advances once per group, which keeps it aligned with the
                        // first argument passed to update_ChatMessage.
                        position_md++;
                    }
                    // Whether or not a match was found, RXSetChatState then reports the message as
                    // read ("leido"), including messages this user sent.
                    if (messageDates_updated != null){
                        chatThread.setMessages_dates(messageDates_updated);
                    }
                    //set message as read
                    new RXSetChatState(chatMessage.getId()).executeJob();
                }
                // A message that matched no local copy is appended, but only after the thread and
                // adapter exist.
                if(adapter != null && chatThread != null && chatMessage != null && !is_updated) {
                    //add new message
                    ((ChatAdapter) adapter.getAdaptee()).addNew_message(chatMessage);
                }
            }
        });
        // "locked" event: the payload says which user changed the state, and that decides who may
        // unlock.
        channel.bind("locked", new PrivateChannelEventListener() {
            @Override
            public void onAuthenticationFailure(String s, Exception e) {

            }

            @Override
            public void onSubscriptionSucceeded(String s) {

            }

            @Override
            public void onEvent(PusherEvent pusherEvent) {
                String json = pusherEvent.getData();
                ChatPusherThreadState chatPusherThreadState = gson.fromJson(json,ChatPusherThreadState.class);
                if(chatThread == null) return;
                // my_thread_state becomes 1 only when the owner id is positive and equals the
                // current user's id_user_multi. For example, owner 15 and current user 15 give 1;
                // owner 15 and current user 9 give 0, as does owner 0.
                if(chatPusherThreadState.getId_user_multi_owner_state() > 0){
                    if(chatPusherThreadState.getId_user_multi_owner_state() == getSessionDg().getUserInstance().getUser_data().getId_user_multi()){
                        chatThread.setMy_thread_state(1);
                    }else {
                        chatThread.setMy_thread_state(0);
                    }
                }else {
                    chatThread.setMy_thread_state(0);
                }
                // The model's state string and the views change inside runOnUiThread. btn_lock
                // stays visible only for the user who locked the thread, so other members cannot
                // unlock it.
                ChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatThread.setThread_state("locked");
                        lock_thread();
                        if(chatThread.getMy_thread_state() == 0) {
                            btn_lock.setVisible(false);
                        }else {
                            btn_lock.setVisible(true);
                        }
                    }
                });
            }
        });
        // "unlocked" event: ownership is worked out the same way as for "locked", but the lock
        // button is shown to everyone afterwards.
        channel.bind("unlocked", new PrivateChannelEventListener() {
            @Override
            public void onAuthenticationFailure(String s, Exception e) {

            }

            @Override
            public void onSubscriptionSucceeded(String s) {

            }

            @Override
            public void onEvent(PusherEvent pusherEvent) {
                String json = pusherEvent.getData();
                ChatPusherThreadState chatPusherThreadState = gson.fromJson(json,ChatPusherThreadState.class);
                if(chatThread == null) return;
                if(chatPusherThreadState.getId_user_multi_owner_state() > 0){
                    if(chatPusherThreadState.getId_user_multi_owner_state() == getSessionDg().getUserInstance().getUser_data().getId_user_multi()){
                        chatThread.setMy_thread_state(1);
                    }else {
                        chatThread.setMy_thread_state(0);
                    }
                }else {
                    chatThread.setMy_thread_state(0);
                }
                ChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatThread.setThread_state("unlocked");
                        unlock_thread();
                        btn_lock.setVisible(true);
                    }
                });
            }
        });
    }

    /**
     * Creates the Pusher client, connects it and subscribes to this thread's private channel;
     * bind_pusher_events relies on the channel this assigns.
     */
    private void connect_pusher(){
        String url_platform = new SessionCommonPref(this).get_environment();
        init_session();
        // The auth URL is built from the stored environment base URL and the current session id.
        // Pusher's HttpAuthorizer posts each private subscription request there to get the channel
        // signature.
        String authUrl = url_platform+"/webhooks/1/pusher/auth?token=YOUR_PUSHER_AUTH_TOKEN&id_session="+getSessionDg().getUserInstance().getId_session();
        HttpAuthorizer authorizer = new HttpAuthorizer(authUrl);
        PusherOptions options = new PusherOptions().setAuthorizer(authorizer);
        // The cluster is fixed to "mt1" and must match the app key returned by getPusherAppKey.
        options.setCluster("mt1");

        pusher = new Pusher(UtilsDegusta.getPusherAppKey(this),options);
        pusher.connect();

        // subscribePrivate returns the channel before authorization finishes. Event bindings added
        // later attach to it, and an authorization failure is only logged.
        channel = pusher.subscribePrivate(thread_channel+id_thread, new PrivateChannelEventListener() {
            @Override
            public void onAuthenticationFailure(String message, Exception e) {
                Log.v("pusher","fail autherization");
                e.printStackTrace();
            }

            @Override
            public void onSubscriptionSucceeded(String channelName) {
                Log.v("pusher","sub success");
            }

            @Override
            public void onEvent(PusherEvent event) {

            }
        });
    }

    /**
     * Called on the main thread with a freshly parsed thread. It stores the thread, builds the
     * adapter when date groups exist, and then applies the lock state and the private-group button
     * from the thread's fields.
     */
    public void populate_chat(ChatThread chatThread){
        ArrayList<MessageDate> messageDates;
        this.chatThread = chatThread;
        if(chatThread.getMessages_dates() != null) {
            // The date groups are copied into an ArrayList for the ChatAdapter, while chatThread
            // keeps its own array that the Pusher handler changes.
            messageDates = new ArrayList<>(Arrays.asList(chatThread.getMessages_dates()));
            adapter = new HeaderFooterRecyclerViewAdapter(new ChatAdapter(this,chatThread,messageDates));
            recyclerChat.setAdapter(adapter);
            if(recyclerChat.getAdapter() != null) {
                // The list is shown after 500 ms and scrolled at 530 ms, so the scroll starts just
                // after the list becomes visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerChat.setVisibility(View.VISIBLE);
                    }
                },500);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerChat.smoothScrollToPosition(recyclerChat.getAdapter().getItemCount());
                    }
                },530);
            }
        }
        // thread_state is compared case-insensitively. When the thread is locked and
        // my_thread_state is 0 the lock button is hidden; otherwise its visibility is left alone.
        if(chatThread.getThread_state().equalsIgnoreCase("locked")){
            lock_thread();
            if(chatThread.getMy_thread_state() == 0) {
                btn_lock.setVisible(false);
            }
        }else {
            unlock_thread();
            btn_lock.setVisible(true);
        }
        // The private-group button shows only when the thread has an experience owner, the first
        // purchase exists and requires confirmation, and its status is "pendiente" (in any case).
        // In every other case it is hidden.
        if(chatThread.getOwner_experience() > 0){
            if(chatThread.getExperience_purchase() != null
                && chatThread.getExperience_purchase().length > 0
                && chatThread.getExperience_purchase()[0].isConfirmation_required()
                ){
                if(chatThread.getExperience_purchase()[0].getConfirmation_status().equalsIgnoreCase("pendiente")){
                    btn_private_group.setVisible(true);
                }else {
                    btn_private_group.setVisible(false);
                }
            }else {
                btn_private_group.setVisible(false);
            }
        }else {
            btn_private_group.setVisible(false);
        }
    }

    /**
     * Locked look: the list is dimmed to 40% opacity, the input box is swapped for the locked box,
     * and the lock item's title offers "Desbloquear".
     */
    private void lock_thread(){
        recyclerChat.setAlpha(0.4F);
        ll_send_message_box.setVisibility(View.GONE);
        ll_box_locked.setVisibility(View.VISIBLE);
        // btn_lock is null if this runs before onCreateOptionsMenu.
        if(btn_lock != null) {
            btn_lock.setTitle("Desbloquear");
        }
        if (recyclerChat.getAdapter() != null) {
            recyclerChat.smoothScrollToPosition(recyclerChat.getAdapter().getItemCount());
        }
    }

    /**
     * Undoes lock_thread: full opacity, input box back, locked box gone, and the item title back
     * to "Bloquear Mensajes".
     */
    private void unlock_thread(){
        recyclerChat.setAlpha(1F);
        ll_send_message_box.setVisibility(View.VISIBLE);
        ll_box_locked.setVisibility(View.GONE);
        if(btn_lock != null) {
            btn_lock.setTitle("Bloquear Mensajes");
        }
        if (recyclerChat.getAdapter() != null) {
            recyclerChat.smoothScrollToPosition(recyclerChat.getAdapter().getItemCount());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        btn_lock = menu.findItem(R.id.btn_lock);
        btn_private_group = menu.findItem(R.id.btn_private_group);
        // Tints the overflow icon black so it matches the toolbar.
        if(mToolbar.getOverflowIcon() != null){
            mToolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(this,R.color.black), PorterDuff.Mode.SRC_ATOP);
        }
        // The private-group item gets a custom action view. An action view takes its own clicks,
        // so the listener below forwards them to onOptionsItemSelected.
        MenuItemCompat.setActionView(btn_private_group,R.layout.layout_menuitem_chat_private_group);
        View view_menu_private_group = MenuItemCompat.getActionView(btn_private_group);

        view_menu_private_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is forwarded only when UtilsDegusta.isFirstClick returns true.
                if(UtilsDegusta.isFirstClick()) {
                    onOptionsItemSelected(btn_private_group);
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The lock item toggles the state locally first, then sends it with
        // RXUpdateChatThreadState. A 200 reply marks this user as the owner of the state.
        if(id == R.id.btn_lock) {
            // Clicks before the thread has loaded are swallowed.
            if(chatThread == null) return true;
            if (chatThread.getThread_state().equalsIgnoreCase("locked")) {
                chatThread.setThread_state("unlocked");
                unlock_thread();
                new RXUpdateChatThreadState("unlocked").executeJob();
            } else {
                chatThread.setThread_state("locked");
                lock_thread();
                new RXUpdateChatThreadState("locked").executeJob();
            }
            return true;
        }else if(id == R.id.btn_private_group){
            // The dialog gets the first experience id and the first purchase as Gson JSON. This
            // assumes getExperience() has at least one element whenever a purchase exists.
            if(chatThread != null && chatThread.getExperience_purchase() != null && chatThread.getExperience_purchase().length > 0){
                DialogFragment dialogFragment = new SolicitudGrupoPrivadoChatDialog();
                Gson gson = new Gson();
                Bundle bundle = new Bundle();
                bundle.putInt("id_experience",chatThread.getExperience()[0].getId());
                bundle.putString("json_model",gson.toJson(chatThread.getExperience_purchase()[0]));
                dialogFragment.setArguments(bundle);
                // commitAllowingStateLoss lets the dialog be added even after the activity's state
                // has been saved, where a plain commit would throw.
                getSupportFragmentManager().beginTransaction().add(dialogFragment,"dialog_solicitud_grupo_privado_chat").commitAllowingStateLoss();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On ACTION_HIDE_CONFIRM it copies a non-empty status and message into the first purchase and
     * redraws the list. It then always hides the private-group button.
     */
    class ChatThreadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() != null && intent.getAction().equals(ACTION_HIDE_CONFIRM)){
                if(intent.getExtras() != null){
                    String status = intent.getExtras().getString("status","");
                    String status_msg = intent.getExtras().getString("status_msg","");
                    // An empty or missing status leaves the model untouched, but the button is
                    // still hidden below.
                    if(!status.isEmpty()){
                        chatThread.getExperience_purchase()[0].setConfirmation_status(status);
                        chatThread.getExperience_purchase()[0].setConfirmation_status_message(status_msg);
                        notifyChange();
                    }
                }
                btn_private_group.setVisible(false);
            }
        }
    }

    /**
     * Sends the lock state ("locked" or "unlocked") of thread id_thread to the server. On a 200
     * reply it sets my_thread_state to 1, which keeps the lock button usable for this user.
     */
    public class RXUpdateChatThreadState{
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;
        String state;
        public RXUpdateChatThreadState(String state){
            this.state = state;
        }
        public void executeJob(){

            // Same job pattern as the other inner classes: the request runs on Schedulers.io() and
            // the reply is handled on the main thread. apiRequest is kept as a field so onNext can
            // read its request code.
            Observable.create(new ObservableOnSubscribe<String>(){
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception{
                    String response = null;
                    if(ChatActivity.this != null) {
                        apiRequest = new ApiDegustaPrivate(ChatActivity.this);
                        apiRequest.setShow_retry_banner(true);
                        apiRequest.setRx_java(true);

                        ParamsThreadState paramsThreadState = new ParamsThreadState();
                        paramsThreadState.setState(state);
                        // The params object goes through Gson to a JSON string, then into a
                        // JSONObject that forms the request body.
                        JSONObject result = apiRequest.set_chat_state_thread(id_thread, new JSONObject(gson.toJson(paramsThreadState)));
                        if (result != null) {
                            response = result.toString();
                        }
                    }
                    if (!emitter.isDisposed()) {
                        emitter.onNext(response);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String response) {
                            if(response != null && ChatActivity.this != null){
                                Log.v("chat_thread_update",response);
                                // Only an HTTP 200 reply marks this user as the state owner; other
                                // codes leave my_thread_state unchanged.
                                if(apiRequest.getRequest_code() == 200){
                                    chatThread.setMy_thread_state(1);
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Posts one outgoing message built by send_chat; the local copy was already shown by
     * add_sended_message.
     */
    public class RXSendChat{
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;
        ParamsSendChat paramsSendChat;

        public RXSendChat(ParamsSendChat paramsSendChat){
            this.paramsSendChat = paramsSendChat;
        }
        public void executeJob(){
            Observable.create(new ObservableOnSubscribe<String>(){
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception{
                    String response = null;
                    if(ChatActivity.this != null) {
                        apiRequest = new ApiDegustaPrivate(ChatActivity.this);
                        apiRequest.setShow_retry_banner(true);
                        apiRequest.setRx_java(true);
                        JSONObject result = apiRequest.send_chat(new JSONObject(gson.toJson(paramsSendChat)));
                        if (result != null) {
                            response = result.toString();
                        }
                    }
                    if (!emitter.isDisposed()) {
                        emitter.onNext(response);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String response) {
                            // The reply is only logged. The list is corrected by the "message"
                            // event that carries the same time_add.
                            if(response != null && ChatActivity.this != null){
                                Log.v("chat_sended",response);
                                apiRequest.getRequest_code();
                            }
                        }
                    });
        }
    }

    /**
     * Marks one received message, id_chat, as read ("leido") within thread id_thread. It runs for
     * each "message" event and turns the retry banner off, unlike the other jobs.
     */
    public class RXSetChatState{
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;
        int id_chat;
        public RXSetChatState(int id_chat){
            this.id_chat = id_chat;
        }
        public void executeJob(){
            Observable.create(new ObservableOnSubscribe<String>(){
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception{
                    String response = null;
                    if(ChatActivity.this != null) {
                        apiRequest = new ApiDegustaPrivate(ChatActivity.this);
                        apiRequest.setShow_retry_banner(false);
                        apiRequest.setRx_java(true);
                        ParamsSetChatState paramsSetChatState = new ParamsSetChatState();
                        paramsSetChatState.setId_thread(id_thread);
                        paramsSetChatState.setState("leido");
                        JSONObject result = apiRequest.set_chat_state(id_chat, new JSONObject(gson.toJson(paramsSetChatState)));
                        if (result != null) {
                            response = result.toString();
                        }
                    }
                    if (!emitter.isDisposed()) {
                        emitter.onNext(response);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String response) {
                            if(response != null && ChatActivity.this != null){
                                Log.v("chat_state",response);
                                apiRequest.getRequest_code();
                            }
                        }
                    });
        }
    }

    /**
     * Fetches the thread id_thread with its messages. A 200 reply is parsed with Gson into a
     * ChatThread and passed to populate_chat.
     */
    public class RXChatThread{
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        public void executeJob(){
            Observable.create(new ObservableOnSubscribe<String>(){
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception{
                    String response = null;
                    if(ChatActivity.this != null) {
                        apiRequest = new ApiDegustaPrivate(ChatActivity.this);
                        apiRequest.setShow_retry_banner(true);
                        apiRequest.setRx_java(true);
                        JSONObject result = apiRequest.get_chat_thread(id_thread);
                        if (result != null) {
                            response = result.toString();
                        }
                    }
                    if (!emitter.isDisposed()) {
                        emitter.onNext(response);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onError(Throwable e) {
                            // The loading card is hidden on errors too, so it does not stay on
                            // screen.
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String response) {
                            // The loading card is hidden for every reply. A code other than 200
                            // leaves chatThread null, so sending, locking and the Pusher handlers
                            // stay inactive.
                            loading.setVisibility(View.GONE);
                            if(response != null && ChatActivity.this != null){
                                Log.v("chat_thread",response);
                                int request_code = apiRequest.getRequest_code();
                                if(request_code == 200){
                                    ChatThread chatThread = gson.fromJson(response,ChatThread.class);
                                    populate_chat(chatThread);
                                }
                            }
                        }
                    });
        }
    }

}
