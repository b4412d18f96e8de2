/*
 * Runs the screen where the user picks a saved card as the checkout payment method, or goes to add
 * a new one. onCreate registers a receiver, reads an optional preselected method from the extras
 * and starts an RXPayMethods fetch. The fetch runs on the io scheduler and hands its result on the
 * main thread to populate_methods, which rebuilds the card rows. Tapping a non-expired row
 * broadcasts that method as JSON to the app and closes the screen. An ACTION_NEW_METHOD broadcast
 * from inside the app hides the list and fetches it again.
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

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.MyPaymentMethods;
import com.melbenia.degusta.android.model.PaymentMethodModel;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class ExperienceAddPayMethodActivity extends DegustaBaseActivity {

    /**
     * Any broadcast carrying this action makes PayMethodsReceiver reload the list. Because the
     * receiver is registered as not exported, only broadcasts from within the app reach it.
     */
    public static final String ACTION_NEW_METHOD = "ExperienceAddPayMethodActivity.ACTION_NEW_METHOD";

    CardLoading loading;
    RelativeLayout holder_methods;
    LinearLayout ll_pay_methods;
    Button btn_add_credit_card;
    /**
     * Method passed in by the caller; it is used only to put the check mark on the row with the
     * same payment id. It stays null when no method was passed.
     */
    PaymentMethodModel selectedMethod;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays active while the activity
     * sits under the add-card screen.
     */
    PayMethodsReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_add_pay_method);

        baseCreate(savedInstanceState, "ExperienceAddPayMethodActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Agregar método de pago");
        alignTitleStart();
        activeDisplayBack();

        //REGISTRO DE RECEIVER
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NEW_METHOD);
        receiver = new PayMethodsReceiver();
        // Registered before the first fetch starts, so a new-method broadcast at any point in the
        // activity's life triggers a reload.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);


        //bundleo
        Bundle extras = getIntent().getExtras();
        Gson gson = new Gson();
        if (extras != null) {
            String json_selected_method = extras.getString("json_selected_method", null);
            // Parse only a non-empty string; otherwise selectedMethod stays null and no row gets
            // the check mark.
            if (json_selected_method != null && !json_selected_method.isEmpty()) {
                selectedMethod = gson.fromJson(json_selected_method, PaymentMethodModel.class);
            }
        }

        btn_add_credit_card = (Button) findViewById(R.id.btn_add_credit_card);
        loading = (CardLoading) findViewById(R.id.loading);
        holder_methods = (RelativeLayout) findViewById(R.id.holder_methods);
        ll_pay_methods = (LinearLayout) findViewById(R.id.ll_pay_methods);

        // This screen stays open under the add-card screen, and its list is refreshed only through
        // the ACTION_NEW_METHOD receiver.
        btn_add_credit_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent start = new Intent(ExperienceAddPayMethodActivity.this, ExperienceAddCardActivity.class);
                startActivity(start);
            }
        });

        // Initial load. The list holder becomes visible only once populate_methods or onError
        // runs.
        RXPayMethods payMethodsTask = new RXPayMethods();
        payMethodsTask.executeJob();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Clears every row before adding new ones, so a reload replaces the list rather than appending
     * to it. A null or empty method array leaves the list empty, but the holder is still shown.
     */
    public void populate_methods(MyPaymentMethods my_payment_methods) {
        LayoutInflater inflater = getLayoutInflater();
        ll_pay_methods.removeAllViews();
        if (my_payment_methods.getPayment_methods() != null && my_payment_methods.getPayment_methods().length > 0) {
            for (final PaymentMethodModel paymentMethodModel : my_payment_methods.getPayment_methods()) {
                // Only methods for this gateway whose status is enabled get a row; all others are
                // skipped without notice. Both comparisons ignore case.
                if (paymentMethodModel.getGateway().equalsIgnoreCase("cybersource") && paymentMethodModel.getStatus().equalsIgnoreCase("enabled")) {
                    final View convertView = inflater.inflate(R.layout.layout_pay_method_row, ll_pay_methods, false);

                    ImageView iw_credit_type = (ImageView) convertView.findViewById(R.id.iw_credit_type);
                    TextView tw_credit_num = (TextView) convertView.findViewById(R.id.tw_credit_num);
                    TextView tw_expire_date = (TextView) convertView.findViewById(R.id.tw_expire_date);
                    ImageView iw_ganchito = (ImageView) convertView.findViewById(R.id.iw_ganchito);

                    // Only the first credit card entry of each method is shown.
                    final PaymentMethodModel.CreditCard creditCard = paymentMethodModel.getCredit_card()[0];

                    // Starts with the gray icon and swaps it only for the two recognised brand
                    // ids, compared without regard to case. Any other brand keeps the gray icon.
                    Drawable dw_brand = ContextCompat.getDrawable(this, R.drawable.ic_credit_card_gray);
                    if (creditCard.getBrand_id().equalsIgnoreCase("visa")) {
                        dw_brand = ContextCompat.getDrawable(this, R.drawable.ic_credit_card_visa);
                    }

                    if (creditCard.getBrand_id().equalsIgnoreCase("mastercard")) {
                        dw_brand = ContextCompat.getDrawable(this, R.drawable.ic_credit_card_mastercard);
                    }

                    iw_credit_type.setImageDrawable(dw_brand);

                    tw_credit_num.setText("···· " + creditCard.getNumber_suffix());
                    // Expired cards still get a row, with a red expiry line and a gray number.
                    // Tapping one shows a message instead of selecting it.
                    if (creditCard.isIs_expired()) {
                        tw_expire_date.setText("Tarjeta Expirada el " +  creditCard.getExpiration_formatted());
                        tw_expire_date.setTextColor(Color.parseColor("#ff605c"));
                        tw_credit_num.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
                    } else {
                        tw_expire_date.setText("Expiración " + creditCard.getExpiration_formatted());
                        tw_expire_date.setTextColor(ContextCompat.getColor(this, R.color.text_gray2));
                        tw_credit_num.setTextColor(ContextCompat.getColor(this, R.color.black));
                    }

                    // The check mark appears only when a method was passed in and its payment id
                    // matches this row's id, ignoring case.
                    if (selectedMethod != null && selectedMethod.getPayment_id().equalsIgnoreCase(paymentMethodModel.getPayment_id())) {
                        iw_ganchito.setVisibility(View.VISIBLE);
                    } else {
                        iw_ganchito.setVisibility(View.GONE);
                    }

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (creditCard.isIs_expired()) {
                                UtilsDegusta.show_accept_msg(ExperienceAddPayMethodActivity.this, "Esta tarjeta esta expirada.");
                            } else {
                                // The whole model is serialized so the checkout screen receives
                                // the full selected method. The activity then finishes, returning
                                // the user to that screen.
                                Gson gson = new Gson();
                                String jsonSelectedMethod = gson.toJson(paymentMethodModel);
                                Intent intent = new Intent("ExperienceTicketCheckoutActivity.ACTION_CHANGE_SELECTED_METHOD");
                                intent.putExtra("json_selected_method", jsonSelectedMethod);
                                // Restricting the intent to this package keeps the selected method
                                // from being delivered to other apps.
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);

                                finish();
                            }

                        }
                    });

                    ll_pay_methods.addView(convertView);

                }
            }
        }

        // Shown even when no row was added, for example when every method was filtered out.
        holder_methods.setVisibility(View.VISIBLE);
    }

    class PayMethodsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against a null action before calling equals on it.
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(ACTION_NEW_METHOD)) {
                // Returns the screen to its loading state while the list is fetched again.
                holder_methods.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                RXPayMethods payMethodsTask = new RXPayMethods();
                payMethodsTask.executeJob();
            }
        }
    }


    /**
     * A single fetch. Each executeJob call builds a new Observable and subscribes to it, and the
     * Disposable is not kept.
     */
    public class RXPayMethods {

        Gson gson;
        ApiDegustaPrivate apiRequest;

        public RXPayMethods() {
            gson = new Gson();
        }

        public void executeJob() {
            Observable<MyPaymentMethods> observable = Observable.create(new ObservableOnSubscribe<MyPaymentMethods>() {
                @Override
                public void subscribe(ObservableEmitter<MyPaymentMethods> emitter) throws Exception {
                    MyPaymentMethods my_payment_methods = null;
                    // Built inside subscribe, so the request runs on the io thread chosen by
                    // subscribeOn below.
                    apiRequest = new ApiDegustaPrivate(ExperienceAddPayMethodActivity.this);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);
                    JSONObject mJsonReponse = apiRequest.get_my_payment_methods();
                    String mResponse = null;
                    if (mJsonReponse != null) {
                        mResponse = mJsonReponse.toString();
                    }
                    if (mResponse != null) {
                        Log.v("r_pay_methods", mResponse);

                        // The body is parsed only for a 200 code; any other code leaves
                        // my_payment_methods null.
                        if (apiRequest.getRequest_code() == 200) {
                            my_payment_methods = gson.fromJson(mResponse, MyPaymentMethods.class);
                        }
                    }

                    if (!emitter.isDisposed()) {
                        // RxJava 2 rejects null items. A null here, when there is no response or
                        // the code is not 200, therefore reaches the observer as onError instead
                        // of onNext.
                        emitter.onNext(my_payment_methods);
                    }
                }
            });
            // Network work runs on the io scheduler. Results are observed on the main thread
            // because populate_methods and the loader touch views.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<MyPaymentMethods>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(MyPaymentMethods my_payment_methods) {
                            loading.setVisibility(View.GONE);
                            populate_methods(my_payment_methods);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Shows the holder with whatever rows it already holds, which are none
                            // on the first load, together with the error message.
                            loading.setVisibility(View.GONE);
                            holder_methods.setVisibility(View.VISIBLE);
                            UtilsDegusta.show_accept_msg(ExperienceAddPayMethodActivity.this, "No se pudieron cargar los métodos de pago.");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
}
