package com.melbenia.degusta.android.lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Receives the API's user messages from background threads (message 1, obj = text) and shows them
 * on the main thread: an accept dialog on the last given activity, or a toast when the context is
 * not a visible activity. arg1 == 20 closes that activity once the message is accepted.
 */
public class UIHandler extends Handler {

    private static final int SHOW_USER_MSG = 1;
    private static final int FINISH_FLAG = 20;

    private Context context;

    public UIHandler(Looper looper) {
        super(looper);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != SHOW_USER_MSG || msg.obj == null) {
            super.handleMessage(msg);
            return;
        }
        final String text = msg.obj.toString();
        final boolean finish = msg.arg1 == FINISH_FLAG;
        final Context ctx = context;
        if (ctx == null) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
                    final Activity activity = (Activity) ctx;
                    UtilsDegusta.show_accept_msg(activity, text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (finish) {
                                activity.finish();
                            }
                        }
                    });
                } else {
                    Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
