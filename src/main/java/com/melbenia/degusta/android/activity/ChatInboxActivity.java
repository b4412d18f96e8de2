/*
 * Shows the signed-in user's chat threads and keeps the list current through a Pusher private
 * channel named from the inbox prefix and the user's id_user_multi. onCreate connects and
 * subscribes first. When launched with open_thread and a positive experience id, it asks the
 * server to open a host-contact thread via OpenChatThreadTask, opens ChatActivity on an ok status
 * and then reloads the inbox; otherwise it loads the inbox directly through RXChatInbox. Each
 * refresh event on the channel triggers another load, and onDestroy unsubscribes and disconnects.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.ChatThreadsAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsContactHostExperience;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ChatThreads;
import com.melbenia.degusta.android.model.SuccessModelContactHost;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChatInboxActivity extends DegustaBaseActivity {

    ChatThreadsAdapter adapter;

    RecyclerView recyclerViewInbox;
    CardLoading loading;
    View holder_no_elements;

    //pusher
    Pusher pusher;
    PrivateChannel channel;
    /**
     * Prefix of the per-user private channel. The full name appends id_user_multi, and onDestroy
     * rebuilds the same name to unsubscribe.
     */
    String inbox_channel = "private-ch@dgchat_refresh_";
    /**
     * Set in connect_pusher from the session user and reused as the prospect user when a thread is
     * opened.
     */
    int id_user_multi;

    int id_experience, id_purchase;
    /**
     * open_thread, id_experience and id_purchase come from the launching intent and default to
     * false and 0.
     */
    boolean open_thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_inbox);
        baseCreate(savedInstanceState, "ChatInboxActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Mensajes");
        alignTitleStart();
        activeDisplayBack();

        Bundle intent_vars = getIntent().getExtras();
        if (intent_vars != null) {
            id_experience = intent_vars.getInt("id_experience", 0);
            id_purchase = intent_vars.getInt("id_purchase", 0);
            open_thread = intent_vars.getBoolean("open_thread", false);
        }

        recyclerViewInbox = (RecyclerView) findViewById(R.id.recyclerViewInbox);
        loading = (CardLoading) findViewById(R.id.loading);
        holder_no_elements = findViewById(R.id.holder_no_elements);

        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewInbox.setLayoutManager(llm);

        // connect_pusher must run before bind_pusher_events because it creates channel and sets
        // id_user_multi, which the thread request below also reads.
        connect_pusher();
        bind_pusher_events();

        // A thread is opened only when open_thread is set and id_experience is positive; every
        // other case just loads the inbox.
        if(open_thread){
            if(id_experience>0) {
                ParamsContactHostExperience data_contact = new ParamsContactHostExperience();
                data_contact.setId_experience(id_experience);
                data_contact.setId_purchase(id_purchase);
                data_contact.setId_prospect_user(id_user_multi);
                // Threads opened from this screen always send question as the reason.
                data_contact.setReason("question");

                OpenChatThreadTask task = new OpenChatThreadTask(data_contact);
                task.execute("");
            }else {
                RXChatInbox task = new RXChatInbox();
                task.executeJob();
            }
        }else{
            RXChatInbox task = new RXChatInbox();
            task.executeJob();
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes from the same channel name built in connect_pusher, then disconnects the
        // client.
        if (pusher != null) {
            pusher.unsubscribe(inbox_channel + id_user_multi);
            pusher.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Expects a logged-in user, since getUserInstance is read without a check. The HttpAuthorizer
     * points at the environment's auth webhook with the user's session id, so the backend
     * authorizes the private subscription for this session.
     */
    private void connect_pusher() {
        SessionCommonPref sessionCommon = new SessionCommonPref(this);
        String env_chat = sessionCommon.get_environment();

        init_session();
        HttpAuthorizer authorizer = new HttpAuthorizer(env_chat + "/webhooks/1/pusher/auth?token=YOUR_PUSHER_AUTH_TOKEN&id_session=" + getSessionDg().getUserInstance().getId_session());

        PusherOptions options = new PusherOptions().setAuthorizer(authorizer);
        options.setCluster("mt1");
        // The app key comes from UtilsDegusta, and the cluster is fixed to mt1.
        pusher = new Pusher(UtilsDegusta.getPusherAppKey(this), options);

        pusher.connect();

        init_session();
        id_user_multi = getSessionDg().getUserInstance().getUser_data().getId_user_multi();
        // This subscription listener only logs; refresh events are handled by the binding in
        // bind_pusher_events.
        channel = pusher.subscribePrivate(inbox_channel + id_user_multi, new PrivateChannelEventListener() {
            @Override
            public void onAuthenticationFailure(String s, Exception e) {
                Log.v("pusher", "fail autherization");
                e.printStackTrace();
            }

            @Override
            public void onSubscriptionSucceeded(String s) {
                Log.v("pusher", "sub success");
            }

            @Override
            public void onEvent(PusherEvent pusherEvent) {

            }
        });
    }

    private void bind_pusher_events() {
        // Every refresh event starts a new RXChatInbox load. The load switches to the io scheduler
        // itself, so it can be started straight from the Pusher callback.
        channel.bind("refresh", new PrivateChannelEventListener() {
            @Override
            public void onEvent(PusherEvent pusherEvent) {
                Log.v("pusher", "refresh-event");
                RXChatInbox task = new RXChatInbox();
                task.executeJob();
            }

            @Override
            public void onSubscriptionSucceeded(String s) {
                Log.v("pusher", "refresh-success-sub");
            }

            @Override
            public void onAuthenticationFailure(String s, Exception e) {
                Log.v("pusher", "refresh-fail");
            }
        });
    }

    /**
     * Loads chat threads on the io scheduler and handles results on the main thread. apiRequest is
     * kept on the instance so onNext can read the request code of the same call.
     */
    public class RXChatInbox {
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        public void executeJob() {
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    String result = null;
                    if (ChatInboxActivity.this != null) {
                        apiRequest = new ApiDegustaPrivate(ChatInboxActivity.this);
                        apiRequest.setShow_retry_banner(true);
                        apiRequest.setRx_java(true);

                        JSONObject response = apiRequest.get_chat_threads();

                        if (response != null) {
                            result = response.toString();
                        }
                    }

                    // Emits only while still subscribed. A null result means no data and
                    // only completes the stream.
                    if (!e.isDisposed()) {
                        if (result != null) {
                            e.onNext(result);
                        }
                        e.onComplete();
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String json) {
                    if (json != null) {
                        if (ChatInboxActivity.this != null) {
                            Log.v("chat", json);
                            // Only a 200 response is parsed; other codes leave the list unchanged.
                            if (apiRequest.getRequest_code() == 200) {
                                ChatThreads threads = gson.fromJson(json, ChatThreads.class);
                                if (threads != null) {
                                    populate_inbox(threads);
                                }
                            }
                        }
                    }

                    // Hidden after every delivered result, including non-200 ones.
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e("chat", "chat threads request failed", e);
                    // Errors only log and hide the loader, leaving the previous list in place.
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onComplete() {
                    // Also hides the loader when no result was emitted, which is the case for a
                    // null response.
                    loading.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Shows the list when there is at least one thread, otherwise the empty-state holder. A new
     * adapter replaces the old one on each refresh.
     */
    private void populate_inbox(ChatThreads threads) {
        if (threads != null && threads.getThreads().length > 0) {
            adapter = new ChatThreadsAdapter(this, threads.getThreads());
            recyclerViewInbox.setAdapter(adapter);
            recyclerViewInbox.setVisibility(View.VISIBLE);

            holder_no_elements.setVisibility(View.GONE);
        } else {
            holder_no_elements.setVisibility(View.VISIBLE);
            recyclerViewInbox.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a host-contact request built from params. On a 200 response with an ok status it opens
     * ChatActivity for the returned thread id, and it reloads the inbox whenever any response
     * arrived.
     */
    public class OpenChatThreadTask extends AsyncTask<String, Integer, String> {
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;
        ParamsContactHostExperience params;

        public OpenChatThreadTask(ParamsContactHostExperience params) {
            this.params =params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String json = null;
            if (actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ChatInboxActivity.this);
                try {
                    // params is serialized with Gson and reparsed into a JSONObject for
                    // contact_host_experience; a parse failure leaves json null.
                    JSONObject json_params = new JSONObject(gson.toJson(params));
                    JSONObject response = apiRequest.contact_host_experience(json_params);

                    if (response != null) {
                        json = response.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // A null json, from no response or a JSON error, skips both opening the thread and
            // reloading the inbox.
            if (json != null) {
                Log.v("r_contact", json);
                if (apiRequest.getRequest_code() == 200) {
                    SuccessModelContactHost successModel = gson.fromJson(json, SuccessModelContactHost.class);
                    if (successModel != null) {
                        if (successModel.getStatus() != null && successModel.getStatus().equalsIgnoreCase("ok")){
                            Intent intent = new Intent(ChatInboxActivity.this, ChatActivity.class);
                            intent.putExtra("id_thread", successModel.getId_thread());
                            startActivity(intent);
                        }
                    }
                }

                // The inbox reloads whether or not a thread was opened, so the list is current
                // when the user comes back from ChatActivity.
                RXChatInbox task = new RXChatInbox();
                task.executeJob();
            }
        }
    }
}
