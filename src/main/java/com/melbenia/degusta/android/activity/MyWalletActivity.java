/*
 * Shows the user's credit balance and the list of saved card payment methods, each row opening an
 * edit screen. onCreate registers a receiver, binds views and starts RXMyCredits; whether that
 * request succeeds or fails, it then starts RXPayMethods, whose result goes to populate_methods to
 * rebuild the rows. An ACTION_NEW_METHOD broadcast swaps the list for the spinner and fetches
 * payment methods again, without fetching credits. Both requests do their network work on the io
 * scheduler, deliver results on the main thread and add their subscriptions to one
 * CompositeDisposable. onDestroy disposes that container and unregisters the receiver.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.model.MyCredits;
import com.melbenia.degusta.android.model.MyPaymentMethods;
import com.melbenia.degusta.android.model.PaymentMethodModel;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class MyWalletActivity extends DegustaBaseActivity {
    //actions broadcast
    public static final String ACTION_NEW_METHOD = "MyWalletActivity.ACTION_NEW_METHOD";

    //layouts
    Button btn_add_credit_card;
    /**
     * Shows the formatted available credits; it is written only in populate_methods, so it changes
     * only after the payment methods load.
     */
    TextView tw_credits;
    /**
     * Spinner shown while payment methods load; both RXPayMethods callbacks hide it, and
     * WalletReceiver shows it again on a refresh.
     */
    CardLoading loading;
    /**
     * Wraps the payment rows; it is hidden during a refresh and made visible once the request
     * ends, on success or failure.
     */
    RelativeLayout holder_methods;
    /**
     * Holds one inflated row per displayed card and is cleared before each rebuild.
     */
    LinearLayout ll_pay_methods;
    /**
     * Credits section, made visible only for users whose data says they had credits before.
     */
    LinearLayout credits_holder;
    //data
    MyCredits myCredits;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only while
     * this screen exists.
     */
    WalletReceiver receiver; //wallet receiver
    /**
     * Collects every request subscription, including repeat requests started by broadcasts;
     * disposing it makes the isDisposed checks in the subscribe blocks skip emitting, so no
     * callback touches views after onDestroy.
     */
    CompositeDisposable disposables = new CompositeDisposable(); //requests en curso

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        baseCreate(savedInstanceState, "MyWalletActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NEW_METHOD);
        receiver = new WalletReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //layouts
        btn_add_credit_card = findViewById(R.id.btn_add_credit_card);
        loading = findViewById(R.id.loading);
        holder_methods = findViewById(R.id.holder_methods);
        ll_pay_methods = findViewById(R.id.ll_pay_methods);
        tw_credits = findViewById(R.id.tw_credits);
        credits_holder = findViewById(R.id.credits_holder);

        //add new credit card
        btn_add_credit_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing here reloads the list when this screen returns; the list is refreshed
                // only by an ACTION_NEW_METHOD broadcast.
                Intent intent = new Intent(MyWalletActivity.this, WalletAddCardActivity.class);
                startActivity(intent);
            }
        });

        //iniciar session
        init_session();

        // A logged-out user leaves the credits section at the visibility set in the layout.
        if (getSessionDg().isLoggedIn()) {
            if (getSessionDg().getUserInstance().getUser_data().isHad_credits_before()) {
                credits_holder.setVisibility(View.VISIBLE);
            } else {
                credits_holder.setVisibility(View.GONE);
            }
        }

        //request
        new RXMyCredits().executeJob();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; disposing afterwards stops pending request
        // callbacks from reaching destroyed views.
        unregisterReceiver(receiver); //do unregistrar receiver
        disposables.dispose();
    }

    /**
     * Metodos de payments
     */

    public void populate_methods(MyPaymentMethods paymentMethods) {
        // Reads myCredits, which RXMyCredits assigns before it starts RXPayMethods. A failed
        // credits request leaves it null, and the credits text is then left as it is.
        LayoutInflater mInflater = getLayoutInflater();
        if (myCredits != null) {
            tw_credits.setText(myCredits.getCredits_available_formatted());
        }
        // Cleared so a refresh after a broadcast replaces the rows instead of adding them after
        // the old ones.
        ll_pay_methods.removeAllViews();

        // A null or empty array leaves the list empty, but the holder is still shown below.
        if (paymentMethods.getPayment_methods() != null && paymentMethods.getPayment_methods().length > 0) {
            for (final PaymentMethodModel paymentMethodModel : paymentMethods.getPayment_methods()) {
                // Only methods whose gateway is "cybersource" and whose status is "enabled"
                // (case-insensitive) get a row; all others are skipped without notice.
                if (paymentMethodModel.getGateway().equalsIgnoreCase("cybersource")) {
                    if (paymentMethodModel.getStatus().equalsIgnoreCase("enabled")) {
                        View row = mInflater.inflate(R.layout.layout_pay_method_row, ll_pay_methods, false);
                        ImageView iw_credit_type = row.findViewById(R.id.iw_credit_type);
                        TextView tw_credit_num = row.findViewById(R.id.tw_credit_num);
                        TextView tw_expire_date = row.findViewById(R.id.tw_expire_date);
                        ImageView iw_ganchito = row.findViewById(R.id.iw_ganchito);

                        //obtener credit card model
                        PaymentMethodModel.CreditCard creditCard = paymentMethodModel.getCredit_card()[0];

                        // Starts from the gray generic icon and swaps it only for brand ids
                        // matching "visa" or "mastercard" case-insensitively; any other brand
                        // keeps the gray icon.
                        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_credit_card_gray);
                        if (creditCard.getBrand_id().equalsIgnoreCase("visa")) {
                            drawable = ContextCompat.getDrawable(this, R.drawable.ic_credit_card_visa);
                        }
                        if (creditCard.getBrand_id().equalsIgnoreCase("mastercard")) {
                            drawable = ContextCompat.getDrawable(this, R.drawable.ic_credit_card_mastercard);
                        }

                        //set credit icon
                        iw_credit_type.setImageDrawable(drawable);

                        //tw_credit_num
                        tw_credit_num.setText(new StringBuilder().append("···· ").append(creditCard.getNumber_suffix()).toString());

                        //tw_expire_date
                        if (creditCard.isIs_expired()) {
                            // An expired card gets "Tarjeta Expirada el " plus its formatted date
                            // in a fixed hex color, and its number is dimmed to text_gray; a valid
                            // card shows "Expiración " plus the date in text_gray2 with the number
                            // in black.
                            tw_expire_date.setText(new StringBuilder().append("Tarjeta Expirada el ").append(creditCard.getExpiration_formatted()).toString());
                            tw_expire_date.setTextColor(Color.parseColor("#ff605c"));

                            //numero a gris oscuro
                            tw_credit_num.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
                        } else {
                            tw_expire_date.setText(new StringBuilder().append("Expiración ").append(creditCard.getExpiration_formatted()).toString());
                            tw_expire_date.setTextColor(ContextCompat.getColor(this, R.color.text_gray2));
                            tw_credit_num.setTextColor(ContextCompat.getColor(this, R.color.black));
                        }

                        //item ganchito
                        if (paymentMethodModel.isIs_default()) {
                            iw_ganchito.setVisibility(View.VISIBLE);
                        } else {
                            iw_ganchito.setVisibility(View.GONE);
                        }

                        // The whole method model is serialized with Gson into the "json_method"
                        // extra, so the edit screen receives this row's data and not just an id.
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Gson gson = new Gson();
                                Intent intent = new Intent(MyWalletActivity.this, WalletModifyCardActivity.class);
                                intent.putExtra("json_method", gson.toJson(paymentMethodModel));
                                startActivity(intent);
                            }
                        });

                        ll_pay_methods.addView(row);
                    }
                }
            }
        }

        // Shown even when no row qualified, which leaves a visible but empty list.
        holder_methods.setVisibility(View.VISIBLE);
    }

    /**
     * Reacts only to ACTION_NEW_METHOD; it reloads payment methods but not credits, so
     * populate_methods shows the myCredits value from the first load.
     */
    class WalletReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ACTION_NEW_METHOD)) {
                    holder_methods.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    new RXPayMethods().executeJob();
                }
            }
        }
    }

    /**
     * Metodos de request
     */

    public class RXMyCredits {
        /**
         * Created anew inside each subscribe call, on the io thread.
         */
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        public void executeJob() {
            Observable.create(new ObservableOnSubscribe<MyCredits>() {
                @Override
                public void subscribe(ObservableEmitter<MyCredits> emitter) throws Exception {
                    apiRequest = new ApiDegustaPrivate(MyWalletActivity.this);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);

                    MyCredits myCredits = null;
                    String serverResult = null;

                    // Blocking call, which is why this body runs on Schedulers.io().
                    JSONObject jsonObject = apiRequest.get_my_credits();

                    if (jsonObject != null) {
                        serverResult = jsonObject.toString();
                    }

                    // The body is parsed only if the JSON is non-null and the request code is
                    // exactly 200; with a null body or any other code, e.g. 401, myCredits stays
                    // null and onError fires.
                    if (serverResult != null) {
                        Log.v("r_my_credits", serverResult);
                        if (apiRequest.getRequest_code() == 200) {
                            myCredits = gson.fromJson(serverResult, MyCredits.class);
                        }
                    }

                    // After disposal nothing is emitted; the stream sends either one onNext or one
                    // onError and never onComplete.
                    if (!emitter.isDisposed()) {
                        if (myCredits != null) {
                            emitter.onNext(myCredits);
                        } else {
                            emitter.onError(new Exception("my credits not available"));
                        }
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<MyCredits>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(MyCredits value) {
                            // The credits are stored before payment methods are requested, so
                            // populate_methods can read them when it runs.
                            myCredits = value;
                            new RXPayMethods().executeJob();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("r_my_credits", "error", e);
                            Toast.makeText(MyWalletActivity.this, "No se pudo cargar la billetera", Toast.LENGTH_SHORT).show();
                            // Payment methods are still requested without credits.
                            new RXPayMethods().executeJob();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Same request pattern as RXMyCredits, but its callbacks end the chain by rendering the rows
     * or showing an error.
     */
    public class RXPayMethods {
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        public void executeJob() {
            Observable.create(new ObservableOnSubscribe<MyPaymentMethods>() {
                @Override
                public void subscribe(ObservableEmitter<MyPaymentMethods> emitter) throws Exception {
                    apiRequest = new ApiDegustaPrivate(MyWalletActivity.this);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);

                    MyPaymentMethods myPaymentMethods = null;
                    String serverResult = null;

                    JSONObject jsonObject = apiRequest.get_my_payment_methods();
                    if (jsonObject != null) {
                        serverResult = jsonObject.toString();
                    }

                    if (serverResult != null) {
                        Log.v("r_pay_methods", serverResult);
                        if (apiRequest.getRequest_code() == 200) {
                            myPaymentMethods = gson.fromJson(serverResult, MyPaymentMethods.class);
                        }
                    }

                    if (!emitter.isDisposed()) {
                        if (myPaymentMethods != null) {
                            emitter.onNext(myPaymentMethods);
                        } else {
                            emitter.onError(new Exception("payment methods not available"));
                        }
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<MyPaymentMethods>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(MyPaymentMethods value) {
                            // The spinner is hidden before the rows are rebuilt.
                            loading.setVisibility(View.GONE);
                            populate_methods(value);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("r_pay_methods", "error", e);
                            loading.setVisibility(View.GONE);
                            // On error the holder is shown with whatever rows an earlier load
                            // left, which is none on the first load.
                            holder_methods.setVisibility(View.VISIBLE);
                            Toast.makeText(MyWalletActivity.this, "No se pudo cargar los métodos de pago", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
}
