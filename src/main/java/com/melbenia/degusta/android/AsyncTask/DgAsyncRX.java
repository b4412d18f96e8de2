package com.melbenia.degusta.android.AsyncTask;

import android.util.Log;

import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * An AsyncTask-style base on RxJava. Subclasses supply doInBackground and may override the pre and
 * post hooks.
 */
public abstract class DgAsyncRX {
    ApiDegustaPrivate apiRequest;
    Scheduler scheduler;
    /**
     * Set by cancel on the main thread; a result or error delivered after it is dropped. The
     * subscription is not disposed, since an error of the still-running work would then go to
     * RxJava's global handler, which crashes the app.
     */
    boolean cancelled = false;

    protected abstract String doInBackground(String... strArr);

    /**
     * Valid only after execute, since scheduler is assigned there. The abort runs on a separate
     * thread so the caller does not wait for it.
     */
    public void cancel() {
        this.scheduler.shutdown();
        this.cancelled = true;
        if (this.apiRequest != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.v("cancel", "true");
                        DgAsyncRX.this.apiRequest.abort();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    // Runs doInBackground on a new thread and delivers its result on the main thread
    public void execute(String str) {
        // Runs synchronously on the caller's thread before the background work starts.
        onPreExecute();
        // A new scheduler for each run, so cancel shuts down only this task's thread.
        this.scheduler = Schedulers.newThread();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // The argument given to execute is never passed on; doInBackground always receives
                // "".
                String res = DgAsyncRX.this.doInBackground("");
                if (!e.isDisposed()) {
                    // After disposal the result is dropped. RxJava 2 turns a null passed to onNext
                    // into an error, so a null result reaches onError, which passes null to onPostExecute.
                    e.onNext(res);
                }
            }
        }).subscribeOn(this.scheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
                if (!DgAsyncRX.this.cancelled) {
                    DgAsyncRX.this.onPostExecute(null);
                }
            }

            @Override
            public void onNext(String result) {
                if (!DgAsyncRX.this.cancelled) {
                    DgAsyncRX.this.onPostExecute(result);
                }
            }
        });
    }

    protected void onPreExecute() {
    }

    protected void onPostExecute(String json) {
    }
}
