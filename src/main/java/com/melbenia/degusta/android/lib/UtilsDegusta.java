/*
 * Static helpers used across the app's screens, with a small amount of process-wide state kept in
 * static fields: the last accepted tap time, the ping flag, the current loading and message
 * dialogs, and the last reservation flow variant, all cleared together by reset_process_state.
 * Dialog helpers share that state: show_loading_dialog hides any earlier loading dialog before
 * creating one, and show_accept_msg replaces the session_dialog reference that
 * destroySessionDialog later closes. A predefined search becomes a request in one path:
 * location_of reads the GPS fix, build_search_params fills the request and its filter model,
 * count_filters counts the active filters, and predefined_search_to_search_bundle stores the
 * result as the current filters and packs it into a Bundle. Card data goes through encryptMsg2 and
 * decryptMsg2, which share the same key and IV-prefix layout.
 */
package com.melbenia.degusta.android.lib;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.melbenia.degusta.android.AsyncTask.CommonLikeTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ReservaOneActivity;
import com.melbenia.degusta.android.activity.ReservaOneActivity2;
import com.melbenia.degusta.android.activity.ReservaOneActivity3;
import com.melbenia.degusta.android.degustaSDK.ParamsFiltersModel;
import com.melbenia.degusta.android.degustaSDK.ParamsLocationModel;
import com.melbenia.degusta.android.degustaSDK.ParamsPriceRange;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchFilters;
import com.melbenia.degusta.android.degustaSDK.ParamsTargetCircle;
import com.melbenia.degusta.android.model.CommentRestaurant;
import com.melbenia.degusta.android.model.DegustaGlobalConfig;
import com.melbenia.degusta.android.model.Paises;
import com.melbenia.degusta.android.model.PredefinedSearch;
import com.melbenia.degusta.android.model.RV2_RestaurantDiscountBenefit;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.SpinnerFolderModel;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared helpers of the app: dialogs and toasts, the double-tap guard, dates in the city's time
 * zone, card checks and the card-data encoding sent to the server, images, analytics events, the
 * reservation entry point and the conversion of a predefined search into a search request.
 */
public class UtilsDegusta {

    // Taps closer than this to the last accepted one are ignored.
    private static final long MIN_CLICK_INTERVAL = 1000;
    /**
     * Time of the last accepted tap on the SystemClock.elapsedRealtime scale, in milliseconds; -1
     * means no tap has been accepted yet in this process.
     */
    private static long last_click_time = -1;

    /**
     * Plain flag read and written only through isExecuting_ping and setExecuting_ping; nothing
     * else in this class changes it apart from reset_process_state.
     */
    private static boolean executing_ping = false;

    /**
     * The single loading dialog; show_loading_dialog replaces it and hide_loading_dialog clears
     * it.
     */
    private static ProgressDialog loading_dialog;
    /**
     * Last dialog created by show_accept_msg, kept so destroySessionDialog can close it.
     */
    private static AlertDialog session_dialog;

    /**
     * Either "" or "pasos", written by every call of getIntentReservation and read through
     * getFlujoVariantReservas.
     */
    private static String flujo_variant_reservas = "";

    /**
     * Card data travels AES-encoded (AES/CBC/PKCS5Padding, this 16-byte key, a random IV): the
     * result is Base64 of IV followed by the cipher text. The server uses the same key to read it
     * and to encode the merchant secret it sends back.
     */
    private static final String MSG2_KEY = "degusta.msg2.key";

    /**
     * SharedPreferences file holding the blocked user ids, stored under KEY_BLOCKED_USERS as a
     * string set.
     */
    private static final String PREF_BLOCKED_USERS = "DegustaBlockedUsersPref";
    private static final String KEY_BLOCKED_USERS = "blocked_users";

    /**
     * Appended to the CDN base from the global config; the icon name and a suffix follow it.
     */
    private static final String DISCOUNTS_ICONS_PATH = "custom/img/discounts_icons/xxxhdpi/";
    /**
     * The three %s take the country id, the city id and the comment id, in that order.
     */
    private static final String SHARE_COMMENT_URL = "https://share.app.example/c-%s-%s-%s";

    /**
     * Clears what lives only as long as the process: the tap guard, the ping flag and the dialogs
     * kept here. Called when the application starts.
     */
    static void reset_process_state() {
        // -1 makes the next isFirstClick accept the tap whatever the clock reads.
        last_click_time = -1;
        executing_ping = false;
        loading_dialog = null;
        session_dialog = null;
        flujo_variant_reservas = "";
    }

    // ---------------------------------------------------------------- taps, ping flag

    /**
     * True for a tap that should be handled: false when it comes less than a second after the
     * last one accepted, so a double tap opens a screen or sends a request only once.
     */
    public static boolean isFirstClick() {
        // elapsedRealtime counts from boot and is not moved by changes to the wall clock, so a
        // user changing the device time cannot open or close the window.
        long now = SystemClock.elapsedRealtime();
        // Example: last accepted tap at 5000 ms, a tap at 5600 gives 600 < 1000 and is rejected; a
        // tap at 6000 gives exactly 1000 and is accepted. A time earlier than the stored one is
        // treated as a new tap.
        if (last_click_time >= 0 && now >= last_click_time && now - last_click_time < MIN_CLICK_INTERVAL) {
            return false;
        }
        // Only accepted taps move the window, so taps at 0, 600 and 1100 ms are accepted, rejected
        // and accepted: the third is measured from 0, not from 600.
        last_click_time = now;
        return true;
    }

    public static boolean isExecuting_ping() {
        return executing_ping;
    }

    public static void setExecuting_ping(boolean executing) {
        executing_ping = executing;
    }

    // ---------------------------------------------------------------- dialogs, toasts

    public static void show_accept_msg(Activity activity, String msg) {
        // Same dialog without a title; the button only dismisses it.
        show_accept_msg(activity, null, msg, null);
    }

    public static void show_accept_msg(Activity activity, String msg, DialogInterface.OnClickListener listener) {
        // Without a title; the given listener replaces the default dismiss.
        show_accept_msg(activity, null, msg, listener);
    }

    /**
     * Message with one "Aceptar" button; the listener (or a plain dismiss) runs on accept. The
     * dialog stays referenced until destroySessionDialog or the next message.
     */
    public static void show_accept_msg(Activity activity, String title, String msg, DialogInterface.OnClickListener listener) {
        // A null or finishing activity shows nothing, so the listener never runs in that case and
        // anything it would do, such as finishing a screen, does not happen.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A null or empty title leaves the dialog without a title bar.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        // Not cancelable: back and outside taps do nothing, so the button is the only way out and
        // its listener always runs once the dialog is closed by the user.
        builder.setCancelable(false);
        // A supplied listener is responsible for dismissing the dialog itself; the default one
        // only dismisses.
        builder.setPositiveButton("Aceptar", listener != null ? listener : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The previous reference is overwritten without being dismissed, so destroySessionDialog
        // only reaches the newest message dialog.
        session_dialog = builder.create();
        session_dialog.show();
    }

    /**
     * Closes the last message dialog if it is still showing.
     */
    public static void destroySessionDialog() {
        if (session_dialog != null) {
            // dismiss can throw IllegalArgumentException when the dialog's window was already
            // detached with its activity; the error is logged and the reference is still cleared.
            try {
                if (session_dialog.isShowing()) {
                    session_dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            session_dialog = null;
        }
    }

    /**
     * Blocking progress dialog with the given text; one at a time.
     */
    public static void show_loading_dialog(Activity activity, String msg) {
        // Same guard as the message dialog: nothing is shown for a null or finishing activity, and
        // the previous loading dialog is left as it was.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Closes any earlier loading dialog first, so at most one is kept and a new call never
        // leaves an older dialog unreachable.
        hide_loading_dialog();
        loading_dialog = new ProgressDialog(activity);
        loading_dialog.setMessage(msg);
        loading_dialog.setCancelable(false);
        // Indeterminate and not cancelable, so only hide_loading_dialog closes it.
        loading_dialog.setIndeterminate(true);
        loading_dialog.show();
    }

    public static void hide_loading_dialog() {
        // Taken into a final local and the field cleared at once, so a show_loading_dialog call
        // made before the posted dismiss runs keeps its new dialog.
        final ProgressDialog dialog = loading_dialog;
        loading_dialog = null;
        if (dialog == null) {
            return;
        }
        Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                    // its window is already gone
                    e.printStackTrace();
                }
            }
        };
        // Views must be touched on the main thread: on it the dismiss runs now, from any other
        // thread it is posted to the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dismiss);
        }
    }

    public static void showToast(Context context, String message) {
        // Uses the given context directly; callers on background threads need a looper, as
        // Toast.makeText requires one.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast for the points earned with an uploaded photo: longer and centred on the screen.
     */
    public static void showToastPhotoPoints(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // ---------------------------------------------------------------- views

    public static float convertDpToPixel(float dp, Context context) {
        // Scales by densityDpi / 160: on a 480 dpi screen the factor is 3, so 16 dp gives 48 px.
        // The result is not rounded.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Paints the view with the colour at the given opacity (0 transparent, 1 opaque).
     */
    public static void setBackgroundAlpha(View view, float alpha, int baseColor) {
        if (view == null) {
            return;
        }
        // Alpha is clamped to 0..1 and the colour's own alpha byte is dropped. Example: alpha 0.5
        // gives (int) 127.5 = 127 = 0x7F, so base 0xFF336699 becomes 0x7F336699; alpha 2 is
        // treated as 1, giving 0xFF.
        float a = Math.max(0f, Math.min(1f, alpha));
        int color = ((int) (a * 255) << 24) | (baseColor & 0x00FFFFFF);
        view.setBackgroundColor(color);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // Replaces the whole background; a null drawable removes it.
        view.setBackground(drawable);
    }

    /**
     * Detaches background callbacks, clears image bitmaps and empties the groups of a view tree
     * that is going away; a null view is ignored.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        // Clearing the callback breaks the link from the drawable back to the view, so a drawable
        // shared elsewhere no longer refers to this view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // Drops the image drawable so its bitmap is no longer held by the view.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are handled depth-first before their parent group is emptied, so every view
            // in the tree gets the same treatment.
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            // AdapterView does not support removeAllViews and throws if asked, so adapter-backed
            // lists keep their children.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    /**
     * Gives a ListView inside a scroll view the height of all its rows.
     */
    public static void justifyListViewHeightBasedOnChildren(ListView listView) {
        // Without an adapter the height is left unchanged.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rows are measured at most as wide as the list is now; their height is left unconstrained
        // so each reports its full height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row is inflated fresh with no view to reuse, so the cost grows with the
            // adapter's count and the rows are not kept.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows only, count minus one of them. Example: 3 rows of 100 px with
        // 2 px dividers give 300 + 2 × 2 = 304 px; an empty adapter gives height 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Shows "N Me gusta" under a review, or hides the count row when nobody liked it.
     */
    public static void like_comment_count_view_controller(CommentRestaurant.Like like, TextView tw_megusta, View ll_likes_count_holder) {
        // A missing like or missing meGusta counts as 0, which hides both views.
        int count = (like != null && like.getMeGusta() != null) ? like.getMeGusta().getCount() : 0;
        if (tw_megusta != null) {
            // The text is set even for 0, so the view reads "0 Me gusta" while it is hidden.
            tw_megusta.setText(count + " Me gusta");
            tw_megusta.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
        if (ll_likes_count_holder != null) {
            ll_likes_count_holder.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Badge of a user level: none below 5, foodie 5-7, degustador 8, then 9, 10, 11 and 12+.
     */
    public static Drawable get_user_badge(Context context, int level) {
        // Levels below 5 have no badge; callers get null and must handle it.
        if (level < 5) {
            return null;
        }
        // The checks run in order and the last matching one wins: 5, 6 and 7 keep the foodie
        // badge, 8 is degustador, 9 to 11 have their own, and anything from 12 up shares the last
        // one.
        int res = R.drawable.ic_svg_badge_foodie;
        if (level == 8) res = R.drawable.ic_svg_badge_degustador;
        if (level == 9) res = R.drawable.ic_svg_badge_d_9;
        if (level == 10) res = R.drawable.ic_svg_badge_d_10;
        if (level == 11) res = R.drawable.ic_svg_badge_d_11;
        if (level > 11) res = R.drawable.ic_svg_badge_d_12;
        return AppCompatResources.getDrawable(context, res);
    }

    /**
     * Colour of a level's name: gray below 5, foodie blue 5-7, degustador gold 8, red above.
     */
    public static int get_user_badge_color(Context context, int level) {
        // Later lines override earlier ones: level 9 first becomes foodie blue at the second line,
        // then red at the last, while level 8 stops at the degustador colour because it is not
        // above 8.
        int res = R.color.text_gray;
        if (level >= 5) res = R.color.foodieblue;
        if (level == 8) res = R.color.progress_degustador;
        if (level > 8) res = R.color.rojo;
        return ContextCompat.getColor(context, res);
    }

    /**
     * Flag drawable of a country (drawable "bandera_" + id), or 0 when the app has none.
     */
    public static int get_bandera_resource(int id_country) {
        try {
            // Looks the resource up by field name through reflection: id 7 reads the field
            // bandera_7. A country without such a drawable gives 0, which is never a valid
            // resource id, so callers can test for it.
            return R.drawable.class.getField("bandera_" + id_country).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- text

    public static String ucFirst(String text) {
        // Null and empty text come back unchanged; only the first character is uppercased, in the
        // default locale, and the rest stays as given.
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static int countWords(String text) {
        // Runs of whitespace count as one separator: "  a  b " trims to "a  b" and gives 2; null,
        // empty or blank text gives 0.
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        return text.trim().split("\\s+").length;
    }

    public static boolean isEmailValid(String email) {
        // The address is trimmed before matching, so surrounding spaces pass; null is invalid.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isJSONValid(String text) {
        // Tries an object first and an array second: "[1,2]" fails as an object and passes as an
        // array, while a bare number or string fails both.
        try {
            new JSONObject(text);
        } catch (JSONException ex) {
            try {
                new JSONArray(text);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Card number check: 13 to 19 digits passing the Luhn checksum.
     */
    public static boolean isValidCreditCard(String number) {
        if (number == null) {
            return false;
        }
        // Only whitespace is removed, so "4111 1111 1111 1111" passes this step but a number with
        // dashes fails the digit check.
        String digits = number.replaceAll("\\s+", "");
        // Exactly 13 to 19 digits and nothing else.
        if (!digits.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        // Walks from the rightmost digit and doubles every second one. Example "4111111111111111":
        // eight undoubled 1s give 8, seven doubled 1s give 14 and the leading 4 doubles to 8, so
        // the sum is 30 and the number passes.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubleIt) {
                d *= 2;
                // Subtracting 9 equals summing the digits of the doubled value: 7 doubles to 14,
                // and 14 − 9 = 5 = 1 + 4.
                if (d > 9) d -= 9;
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /**
     * Lowercase hex of the UTF-8 bytes, always 32 characters; "" only if the MD5 algorithm is
     * unavailable, and null text throws.
     */
    public static String MD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes from printing as a sign-extended value,
                // so each byte is exactly two hex digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Decodes URL-safe Base64 (padding optional) into UTF-8 text.
     */
    public static String url64decode(String text) {
        // Turns standard Base64 characters into their URL-safe forms ("+" to "-", "/" to "_") and
        // removes "=" padding, so text in either alphabet, padded or not, decodes; any other
        // invalid character makes the decoder throw IllegalArgumentException.
        String urlSafe = text.trim().replace('+', '-').replace('/', '_').replace("=", "");
        return new String(Base64.getUrlDecoder().decode(urlSafe), StandardCharsets.UTF_8);
    }

    public static String encryptMsg2(String message) throws Exception {
        // A fresh random IV for every call, so the same message gives a different result each
        // time.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key string's UTF-8 bytes are used directly as the AES key; decryptMsg2 builds it the
        // same way.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MSG2_KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
        // Layout is IV then cipher text. Example: a 10-byte message pads to one 16-byte block, so
        // 16 + 16 = 32 bytes, which Base64 turns into 44 characters.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decryptMsg2(String encoded) throws Exception {
        // Standard Base64, not URL-safe; the text is trimmed first so surrounding whitespace or a
        // trailing newline is accepted.
        byte[] data = Base64.getDecoder().decode(encoded.trim());
        // Sixteen bytes or fewer can only be an IV with no cipher text, so they are rejected
        // before decryption.
        if (data.length <= 16) {
            throw new IllegalArgumentException("message too short");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is read from the first 16 bytes, matching what encryptMsg2 writes.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MSG2_KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(data, 0, 16));
        // Only the bytes after the IV are decrypted; damaged text or text made with another key
        // usually fails the padding check and throws.
        byte[] plain = cipher.doFinal(data, 16, data.length - 16);
        return new String(plain, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- dates

    /**
     * Unix time in seconds, as the API's open-at filters take it.
     */
    public static long date_to_timestamp(Date date) {
        // Truncates the milliseconds: 1700000000999 ms gives 1700000000 s.
        return date.getTime() / 1000L;
    }

    /**
     * Now, in milliseconds since the epoch (the unit of every expiry kept by the app).
     */
    public static long get_actual_timestamp() {
        // Wall-clock time, so unlike isFirstClick's clock it moves when the device time is
        // changed.
        return System.currentTimeMillis();
    }

    /**
     * Whole days between two times in milliseconds.
     */
    public static int getDaysBetween(long start_ms, long end_ms) {
        // toDays truncates toward zero: 36 hours gives 1, and an end 36 hours before the start
        // gives −1.
        return (int) TimeUnit.MILLISECONDS.toDays(end_ms - start_ms);
    }

    public static Calendar get_local_calendar(String timezone) {
        // A null or empty zone means the device zone; an id TimeZone does not know resolves to
        // GMT.
        TimeZone tz = (timezone != null && !timezone.isEmpty()) ? TimeZone.getTimeZone(timezone) : TimeZone.getDefault();
        return Calendar.getInstance(tz);
    }

    /**
     * 24-hour "HH:mm" in the city's time zone and language.
     */
    public static SimpleDateFormat get_local_date_format(String timezone, String locale) {
        // A locale written as "es_PE" becomes the language tag "es-PE"; null or empty uses the
        // device locale.
        Locale loc = (locale != null && !locale.isEmpty()) ? Locale.forLanguageTag(locale.replace('_', '-')) : Locale.getDefault();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", loc);
        // Takes the zone from get_local_calendar so both helpers fall back the same way.
        format.setTimeZone(get_local_calendar(timezone).getTimeZone());
        return format;
    }

    /**
     * Calendar of a date text in the given pattern; today when the text does not parse.
     */
    public static Calendar getCalendarFromDateString(String date, String pattern) {
        // The fallback is the current moment in the device zone; it is returned as is for null
        // text or text that fails to parse.
        Calendar calendar = Calendar.getInstance();
        if (date == null) {
            return calendar;
        }
        try {
            // Parsed with Locale.US, so month names in the pattern must be English;
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing.
            Date parsed = new SimpleDateFormat(pattern, Locale.US).parse(date);
            if (parsed != null) {
                calendar.setTime(parsed);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * True when the day (yyyy-MM-dd...) is within start and stop, both days included.
     */
    public static boolean is_date_between(String date, String start, String stop) {
        // Only the first ten characters of each value count. Example: "2025-03-10T20:00" with
        // start "2025-03-01" and stop "2025-03-10" is true, since both ends are included; any
        // unreadable value gives false.
        Date d = parse_day(date), s = parse_day(start), e = parse_day(stop);
        if (d == null || s == null || e == null) {
            return false;
        }
        return !d.before(s) && !d.after(e);
    }

    private static Date parse_day(String text) {
        // Text shorter than a full yyyy-MM-dd day cannot be compared, so is_date_between returns
        // false for it.
        if (text == null || text.length() < 10) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text.substring(0, 10));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "Hace un momento", "Hace 5 minutos", "Hace 3 horas", "Ayer", "Hace 4 días" or the date, for
     * a UTC time such as 2025-03-03T15:00:00Z or 2025-03-03 15:00:00.
     */
    public static String create_publish_date_text(Context context, String create_at_utc) {
        if (create_at_utc == null || create_at_utc.isEmpty()) {
            return "";
        }
        Date date = null;
        // Tried in order, most specific first; parse stops at the end of the pattern and ignores
        // trailing text, so "2025-03-03 15:00:00" fails the two T patterns on the literal T and
        // matches the third.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Every pattern is read as UTC, so the difference to the current time does not depend
            // on the device zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                date = format.parse(create_at_utc);
                break;
            } catch (ParseException e) {
                // next pattern
            }
        }
        if (date == null) {
            // Text no pattern accepts is shown as it came.
            return create_at_utc;
        }

        // A time in the future gives a negative difference, which falls under one minute and reads
        // "Hace un momento".
        long diff = System.currentTimeMillis() - date.getTime();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        long hours = TimeUnit.MILLISECONDS.toHours(diff);
        long days = TimeUnit.MILLISECONDS.toDays(diff);

        // Example: 90 minutes gives hours 1, so "Hace 1 hora"; 30 hours gives days 1, so "Ayer"; 6
        // days gives "Hace 6 días"; from 7 days on the date itself is shown.
        if (minutes < 1) return "Hace un momento";
        if (minutes < 60) return minutes == 1 ? "Hace 1 minuto" : "Hace " + minutes + " minutos";
        if (hours < 24) return hours == 1 ? "Hace 1 hora" : "Hace " + hours + " horas";
        if (days == 1) return "Ayer";
        if (days < 7) return "Hace " + days + " días";
        // Formatted in Spanish and in the device zone, since this formatter has no zone set.
        return new SimpleDateFormat("d MMM yyyy", new Locale("es")).format(date);
    }

    // ---------------------------------------------------------------- device, app

    public static String getDeviceString() {
        // Maker, model, Android release and API level in one readable line.
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ", API " + Build.VERSION.SDK_INT + ")";
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From Android P the long version code is read and cast to int, keeping only its low
            // 32 bits; older systems use the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 when the app's own package cannot be found.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Any package info found counts as installed; NameNotFoundException means it is not.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Pusher key of the chat for the API environment in use (production or sandbox).
     */
    public static String getPusherAppKey(Context context) {
        // Any environment name containing "sandbox", in any case, picks the sandbox key; a null
        // environment or any other name gets the production one.
        String environment = new SessionCommonPref(context).get_environment();
        if (environment != null && environment.toLowerCase().contains("sandbox")) {
            return "YOUR_PUSHER_APP_KEY_SANDBOX";
        }
        return "YOUR_PUSHER_APP_KEY";
    }

    // ---------------------------------------------------------------- phone, sms

    /**
     * Opens the dialer with the number typed in.
     */
    public static void make_dial(Activity activity, String phone) {
        // Null or empty numbers do nothing; the number goes into the tel: URI as given.
        if (phone == null || phone.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        try {
            // A device with no dialer only logs the error.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the number; without the call permission the dialer opens with it instead.
     */
    public static void make_call(Activity activity, String phone) {
        if (phone == null || phone.isEmpty()) {
            return;
        }
        // Starting ACTION_CALL without CALL_PHONE throws SecurityException, so without the
        // permission the dialer opens instead and the user places the call.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            make_dial(activity, phone);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void sendSMS(String phone, String message) {
        SmsManager sms = SmsManager.getDefault();
        // divideMessage splits text longer than one SMS into parts sent as one multipart message;
        // the null intents mean no sent or delivered report comes back.
        ArrayList<String> parts = sms.divideMessage(message);
        sms.sendMultipartTextMessage(phone, null, parts, null, null);
    }

    // ---------------------------------------------------------------- blocked users

    public static void add_user_blocked(Context context, int id_user_multi) {
        // The set returned by getStringSet must not be modified, so a copy is changed and saved; a
        // repeated id leaves the set as it was.
        Set<String> blocked = new HashSet<>(context.getSharedPreferences(PREF_BLOCKED_USERS, Context.MODE_PRIVATE)
                .getStringSet(KEY_BLOCKED_USERS, new HashSet<String>()));
        blocked.add(String.valueOf(id_user_multi));
        // commit writes synchronously and is done when it returns.
        context.getSharedPreferences(PREF_BLOCKED_USERS, Context.MODE_PRIVATE).edit()
                .putStringSet(KEY_BLOCKED_USERS, blocked).commit();
    }

    public static boolean is_user_blocked(Context context, int id_user_multi) {
        // Ids are stored as decimal strings, so user 42 is looked up as "42"; no saved set means
        // no one is blocked.
        Set<String> blocked = context.getSharedPreferences(PREF_BLOCKED_USERS, Context.MODE_PRIVATE)
                .getStringSet(KEY_BLOCKED_USERS, null);
        return blocked != null && blocked.contains(String.valueOf(id_user_multi));
    }

    // ---------------------------------------------------------------- likes queue

    /**
     * True when more than one queued like task is for the same object.
     */
    public static boolean more_than_one_element_cola_like(List<CommonLikeTask> cola, int id_object) {
        // A null queue counts as no duplicates; two tasks for the same id are enough to return
        // true.
        if (cola == null) {
            return false;
        }
        int count = 0;
        for (CommonLikeTask task : cola) {
            if (task.getId_object() == id_object) {
                count++;
            }
        }
        return count > 1;
    }

    // ---------------------------------------------------------------- images, files

    public static String encodeFileToBase64Binary(String fileName) throws IOException {
        File file = new File(fileName);
        // The size is read before opening and cast to int, so the buffer matches the file as it
        // was at that moment.
        byte[] bytes = new byte[(int) file.length()];
        InputStream is = new FileInputStream(file);
        try {
            int offset = 0;
            int read;
            // read may return fewer bytes than asked, so it loops until the buffer is full or the
            // stream ends.
            while (offset < bytes.length && (read = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += read;
            }
            // A file that got shorter while being read ends the stream early and is reported;
            // extra bytes of a file that grew are not read.
            if (offset < bytes.length) {
                throw new IOException("Could not read all of " + file.getName());
            }
        } finally {
            is.close();
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Adds a saved picture to the device gallery.
     */
    public static void addImageToGallery(File file, Context context) {
        // Every file is announced as JPEG and no completion callback is given.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A bitmap drawable returns its own bitmap; every other drawable is drawn into a new one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report −1, such as a plain colour, so they get a 1×1
        // bitmap instead of a failed createBitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap rotateBitmapAngle(Bitmap source, float angle) {
        // Null and multiples of 360 come back as given: 720 and −360 return the source itself,
        // while −90 rotates.
        if (source == null || angle % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Creates a new filtered bitmap; the source is left as it was.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * A picture file read at about the screen width and turned upright by its EXIF orientation.
     */
    public static Bitmap getBitmap(Activity activity, String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first decode reads only the image size, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        int target = activity.getResources().getDisplayMetrics().widthPixels;
        int sample = 1;
        // Doubles the sample size while halving again keeps both sides at or above the screen
        // width. Example: 4000×3000 with a 1080 px screen: 2000×1500 still fits so sample becomes
        // 2, 1000×750 does not, so the picture decodes at 2000×1500.
        while (bounds.outWidth / (sample * 2) >= target && bounds.outHeight / (sample * 2) >= target) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An unreadable file decodes to null; the size pass then left outWidth at 0, so the sample
        // stayed 1.
        if (bitmap == null) {
            return null;
        }

        int angle = 0;
        try {
            // Only the three rotations are handled; mirrored and other orientations are left
            // unrotated, as is a file whose EXIF cannot be read.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) angle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) angle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) angle = 270;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotateBitmapAngle(bitmap, angle);
    }

    public static Drawable get_assets_drawable(Context context, String path) {
        try {
            // Each call opens the asset and closes it in finally; a missing asset logs and returns
            // null.
            InputStream is = context.getAssets().open(path);
            try {
                return Drawable.createFromStream(is, null);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows an image of the assets folder: as a bitmap ("bitmap") or as a drawable.
     */
    public static void set_assets_to_iw(Context context, ImageView imageView, String asset, String mode) {
        try {
            InputStream is = context.getAssets().open(asset);
            try {
                // "bitmap" in any case decodes a bitmap; any other mode, null included, builds a
                // drawable. A missing asset leaves the view unchanged.
                if ("bitmap".equalsIgnoreCase(mode)) {
                    imageView.setImageBitmap(BitmapFactory.decodeStream(is));
                } else {
                    imageView.setImageDrawable(Drawable.createFromStream(is, null));
                }
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Folders of the shared storage that hold pictures, by name, for the gallery's folder picker.
     */
    public static List<SpinnerFolderModel> get_list_of_folders_img() {
        List<SpinnerFolderModel> folders = new ArrayList<>();
        List<File> found = new ArrayList<>();
        // Starts at the root of shared storage at depth 0.
        collect_image_folders(Environment.getExternalStorageDirectory(), found, 0);
        // Sorted by folder name ignoring case; folders with the same name under different paths
        // are all kept.
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File dir : found) {
            SpinnerFolderModel model = new SpinnerFolderModel();
            model.setName(dir.getName());
            model.setAbsolute_path(dir.getAbsolutePath());
            folders.add(model);
        }
        return folders;
    }

    private static void collect_image_folders(File dir, List<File> found, int depth) {
        // Stops below depth 6, so folders up to six levels under the storage root are scanned.
        if (dir == null || depth > 6) {
            return;
        }
        // listFiles gives null for a folder that cannot be read, which is skipped.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        boolean hasImages = false;
        for (File f : files) {
            if (f.isDirectory()) {
                // Hidden folders, those whose names start with a dot, and everything under them
                // are skipped.
                if (!f.getName().startsWith(".")) {
                    collect_image_folders(f, found, depth + 1);
                }
            } else if (!hasImages) {
                String name = f.getName().toLowerCase(Locale.US);
                // Names are lowercased first, so ".JPG" and ".Png" count.
                hasImages = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp");
            }
        }
        // A folder is added after its subfolders, so the raw order is bottom-up; the sort in
        // get_list_of_folders_img sets the final order.
        if (hasImages) {
            found.add(dir);
        }
    }

    // ---------------------------------------------------------------- discount icons

    private static String core_cdn(Context context) {
        DegustaGlobalConfig config = new SessionCommonPref(context).get_degusta_global_config();
        // Without a global config or CDN value the base is "", leaving only the relative path in
        // the URL.
        return (config != null && config.getCore_cdn() != null) ? config.getCore_cdn() : "";
    }

    public static String getUrlDiscountXXXHDPI(Context context, String name) {
        // Icon name "2x1" gives CDN base, icon path, then "2x1.png"; the two methods below add
        // ".alt.png" and ".large.png" instead.
        return core_cdn(context) + DISCOUNTS_ICONS_PATH + name + ".png";
    }

    public static String getUrlAltDiscountXXXHDPI(Context context, String name) {
        return core_cdn(context) + DISCOUNTS_ICONS_PATH + name + ".alt.png";
    }

    public static String getUrlDiscountXXXHDPILarge(Context context, String name) {
        return core_cdn(context) + DISCOUNTS_ICONS_PATH + name + ".large.png";
    }

    /**
     * True when the restaurant's first discount is one of Degusta's own (degusta_...).
     */
    public static boolean is_degusta_discount_found(RV2_RestaurantDiscountBenefit[] discounts) {
        // Only the first discount is checked, with a case-insensitive prefix test on its type.
        return discounts != null && discounts.length > 0 && discounts[0] != null
                && discounts[0].getDiscount_type() != null
                && discounts[0].getDiscount_type().toLowerCase().startsWith("degusta");
    }

    // ---------------------------------------------------------------- reservations

    public static Intent getIntentReservation(Context context, int id_restaurant, String name_rest, String plan, Restaurant restaurant, String origen) {
        // No preferred discount type is passed on.
        return getIntentReservation(context, id_restaurant, name_rest, plan, restaurant, origen, "");
    }

    /**
     * First screen of a reservation, chosen by the global reservations_system_version: up to 1 the
     * older system (ReservaOneActivity); above 1 the current one, ReservaOneActivity2, or from 3 on
     * its step-by-step variant ReservaOneActivity3. An empty origin means the main button.
     */
    public static Intent getIntentReservation(Context context, int id_restaurant, String name_rest, String plan, Restaurant restaurant, String origen, String preferred_discount_type) {
        DegustaGlobalConfig config = new SessionCommonPref(context).get_degusta_global_config();
        // Without a global config the version counts as 0, which opens the older screen.
        double version = config != null ? config.getReservations_system_version() : 0;

        Intent intent;
        // Example: version 1 opens ReservaOneActivity, 1.5 and 2.9 open ReservaOneActivity2, 3 and
        // above open ReservaOneActivity3.
        if (version <= 1) {
            intent = new Intent(context, ReservaOneActivity.class);
            // Set on every call, so getFlujoVariantReservas reports the last intent built, whether
            // or not it was started.
            flujo_variant_reservas = "";
        } else if (version >= 3) {
            intent = new Intent(context, ReservaOneActivity3.class);
            flujo_variant_reservas = "pasos";
        } else {
            intent = new Intent(context, ReservaOneActivity2.class);
            flujo_variant_reservas = "";
        }

        intent.putExtra("id_restaurant", id_restaurant);
        intent.putExtra("name_rest", name_rest);
        // A null plan is sent as "".
        intent.putExtra("plan", plan != null ? plan : "");
        // The origin extra is left out when null or empty.
        if (origen != null && !origen.isEmpty()) {
            intent.putExtra("origen_open", origen);
        }
        if (restaurant != null) {
            // The whole restaurant travels as Gson JSON.
            intent.putExtra("json_rest", new Gson().toJson(restaurant));
        }
        // only the current system's screens read the preferred discount
        if (version > 1 && preferred_discount_type != null && !preferred_discount_type.isEmpty()) {
            intent.putExtra("preferred_discount_type", preferred_discount_type);
        }
        return intent;
    }

    /**
     * Variant of the reservation flow last opened ("pasos" for the step-by-step screen), or "".
     */
    public static String getFlujoVariantReservas() {
        return flujo_variant_reservas;
    }

    // ---------------------------------------------------------------- predefined searches

    /**
     * Arguments of ResultSearchFragment for a predefined search, with its filters stored as the
     * current ones. Null when the search needs the user's position and the fix reads 0.0 (the user
     * is told).
     */
    public static Bundle predefined_search_to_search_bundle(PredefinedSearch predefinedSearch, Activity activity) {
        // A new GPSTracker is made on each call and read again inside location_of.
        GPSTracker gpsTracker = new GPSTracker(activity);
        // Stops only when the search uses the user's position, location is available and one
        // coordinate reads 0.0; when location is not available at all the search goes on without a
        // position.
        if (predefinedSearch.getUser_location() > 0 && gpsTracker.canGetLocation()
                && (gpsTracker.getLatitude() == 0.0 || gpsTracker.getLongitude() == 0.0)) {
            show_accept_msg(activity, "Hubo un error al obtener tu posición actual por favor inténtalo mas tarde.");
            return null;
        }

        // The cached filters are cleared before building; build_search_params may save a matching
        // price button meanwhile.
        ParamsFiltersModel.delete_cache_filter();
        ParamsSearchFilters paramsSearchFilters = build_search_params(predefinedSearch, activity, location_of(gpsTracker));
        // Counted from the filters just built, before they are stored.
        int number_filters = count_filters(predefinedSearch, paramsSearchFilters.getParamsFiltersModel());

        // Stored as the current filters and sort, so the search screen opened with this bundle
        // starts from them.
        ParamsFiltersModel.save_cache_filter(paramsSearchFilters.getParamsFiltersModel());
        ParamsSearchFilters.save_sort(paramsSearchFilters.getSort());

        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        bundle.putString("search_json", gson.toJson(paramsSearchFilters));
        bundle.putString("search_type", "filter_search");
        bundle.putString("search_title", predefinedSearch.getSearch_name());
        // Lets the results screen show how many filters are on.
        bundle.putInt("selected_filter_count", number_filters);
        bundle.putBoolean("user_location", predefinedSearch.getUser_location() > 0);
        bundle.putString("json_predefined_search", gson.toJson(predefinedSearch));
        // The fallback is added only when the search defines a non-empty one.
        if (predefinedSearch.getNo_result_fallback() != null && !predefinedSearch.getNo_result_fallback().isEmpty()) {
            bundle.putString("no_result_fallback", predefinedSearch.getNo_result_fallback());
        }
        return bundle;
    }

    /**
     * The search request of a predefined search, with the user's position when one is known.
     */
    public static ParamsSearchFilters predefined_search_to_search_params(PredefinedSearch predefinedSearch, Activity activity) {
        // Unlike the bundle path, a bad fix shows no message and the cached filters are left as
        // they were.
        return build_search_params(predefinedSearch, activity, location_of(new GPSTracker(activity)));
    }

    /**
     * Filters a predefined search turns on: one per non-empty type, zone or cuisine list, plus the
     * active flags (open time included).
     */
    public static int predefined_search_to_search_filters_count(PredefinedSearch predefinedSearch, Activity activity) {
        // Passes no location, so no GPS reading is needed to count; the price button may still be
        // saved by build_search_params.
        ParamsSearchFilters params = build_search_params(predefinedSearch, activity, null);
        return count_filters(predefinedSearch, params.getParamsFiltersModel());
    }

    private static ParamsLocationModel location_of(GPSTracker gpsTracker) {
        if (!gpsTracker.canGetLocation()) {
            return null;
        }
        // Coordinates are passed on as the text of the doubles, so a zero fix reads "0.0" and
        // means no usable position.
        String latitude = "" + gpsTracker.getLatitude();
        String longitude = "" + gpsTracker.getLongitude();
        if (latitude.equals("0.0") || longitude.equals("0.0")) {
            return null;
        }
        return new ParamsLocationModel(latitude, longitude);
    }

    private static int count_filters(PredefinedSearch predefinedSearch, ParamsFiltersModel filters) {
        int number_filters = 0;
        // Each non-empty list counts once however many items it holds: types [1,2] and cuisines
        // [5] add 2, to which the model's own count of active filters is added.
        if (predefinedSearch.getTypes() != null && predefinedSearch.getTypes().length > 0) number_filters++;
        if (predefinedSearch.getNeighborhoods() != null && predefinedSearch.getNeighborhoods().length > 0) number_filters++;
        if (predefinedSearch.getCuisines() != null && predefinedSearch.getCuisines().length > 0) number_filters++;
        return number_filters + filters.actives_filters_count();
    }

    private static ParamsSearchFilters build_search_params(PredefinedSearch predefinedSearch, Activity activity, ParamsLocationModel location) {
        SessionCiudad sessionCiudad = new SessionCiudad(activity);
        // The city may be null; price labels, time zone and locale then fall back as written
        // below.
        Paises.Countries.Cities city = sessionCiudad.getCiudadInstance();

        ParamsSearchFilters paramsSearchFilters = new ParamsSearchFilters();
        ParamsFiltersModel paramsFiltersModel = new ParamsFiltersModel();
        // Every predefined search asks for 10 results at a time.
        paramsSearchFilters.setLimit(10);
        paramsSearchFilters.setSearch_type(predefinedSearch.getSearch_type());
        // q is set only when non-empty.
        if (predefinedSearch.getQ() != null && !predefinedSearch.getQ().isEmpty()) {
            paramsSearchFilters.setQ(predefinedSearch.getQ());
        }
        paramsSearchFilters.setSort(predefinedSearch.getSort());

        // A range is sent when either bound is above 0: min 0 with max 50 still sends a range.
        if (predefinedSearch.getPrice_min() > 0 || predefinedSearch.getPrice_max() > 0) {
            ParamsPriceRange paramsPriceRange = new ParamsPriceRange(predefinedSearch.getPrice_min(), predefinedSearch.getPrice_max());
            if (city != null && city.getButtons_prices() != null) {
                for (Paises.Countries.Cities.ButtonPrices buttonPrices : city.getButtons_prices()) {
                    // A city button matches only when both bounds are equal; it supplies the price
                    // label and is saved as the selected one. If several buttons match, each is
                    // saved and the last one's label stays.
                    if (buttonPrices.getMax() == predefinedSearch.getPrice_max() && buttonPrices.getMin() == predefinedSearch.getPrice_min()) {
                        paramsPriceRange.setPrice_formatted(buttonPrices.getPrice_formatted());
                        ParamsSearchFilters.save_price_range(buttonPrices);
                    }
                }
            }
            paramsSearchFilters.setPrice_range(paramsPriceRange);
        }
        if (predefinedSearch.getScore_range() != null) {
            paramsSearchFilters.setScore_range(predefinedSearch.getScore_range());
        }

        // Each flag counts as on for any value above 0.
        paramsFiltersModel.setParking(predefinedSearch.getParking() > 0);
        paramsFiltersModel.setExecutive(predefinedSearch.getExecutive() > 0);
        paramsFiltersModel.setDogfriendly(predefinedSearch.getDogfriendly() > 0);
        paramsFiltersModel.setWifi(predefinedSearch.getWifi() > 0);
        paramsFiltersModel.setDelivery(predefinedSearch.getDelivery() > 0);
        paramsFiltersModel.setKosher(predefinedSearch.getKosher() > 0);
        paramsFiltersModel.setBuffet(predefinedSearch.getBuffet() > 0);
        paramsFiltersModel.setWheelchair(predefinedSearch.getWheelchair() > 0);
        paramsFiltersModel.setOnline_reservation(predefinedSearch.getOnline_reservation() > 0);
        paramsFiltersModel.setReservation_discount(predefinedSearch.getReservation_discount() > 0);
        paramsFiltersModel.setFoodie_discount(predefinedSearch.getFoodie_discount() > 0);
        paramsFiltersModel.setVale(predefinedSearch.getVale() > 0);

        // An open-at time (dinner, lunch) or "open now", in the city's time zone.
        String timezone = city != null ? city.getTimezone() : null;
        String locale = city != null ? city.getLocale() : null;
        // A fixed open time in seconds takes precedence over the open-now flag; it is multiplied
        // by 1000 only to build the Date for the label.
        if (predefinedSearch.getOpen_timestamp() > 0) {
            paramsFiltersModel.setOpen("" + predefinedSearch.getOpen_timestamp());
            // The label is the hour in the city's zone: a time that is 01:00 UTC shows "20:00" in
            // a city five hours behind.
            paramsFiltersModel.setFormat_hour(get_local_date_format(timezone, locale).format(new Date(predefinedSearch.getOpen_timestamp() * 1000L)));
        } else if (predefinedSearch.getOpen() > 0) {
            // Open now uses the current time, sent in seconds with its hour label.
            Calendar calendar = get_local_calendar(timezone);
            paramsFiltersModel.setOpen("" + date_to_timestamp(calendar.getTime()));
            paramsFiltersModel.setFormat_hour(get_local_date_format(timezone, locale).format(calendar.getTime()));
        }

        // Each list is copied into the model only when it has items, matching how count_filters
        // counts them.
        if (predefinedSearch.getTypes() != null && predefinedSearch.getTypes().length > 0) {
            paramsFiltersModel.setType(predefinedSearch.getTypes());
        }
        if (predefinedSearch.getNeighborhoods() != null && predefinedSearch.getNeighborhoods().length > 0) {
            paramsFiltersModel.setNeighborhood(predefinedSearch.getNeighborhoods());
        }
        if (predefinedSearch.getCuisines() != null && predefinedSearch.getCuisines().length > 0) {
            paramsFiltersModel.setCuisine(predefinedSearch.getCuisines());
        }

        // With a position the request carries it, and a target-circle search is centred on it.
        if (location != null) {
            paramsSearchFilters.setUser_location(location);
            if (predefinedSearch.getTarget_circle()) {
                paramsSearchFilters.setTarget_circle(new ParamsTargetCircle(location.getLat(), location.getLon()));
            }
        } else if (predefinedSearch.getSort() != null && predefinedSearch.getSort().equalsIgnoreCase("distance")) {
            // Without a position, distance order falls back to the best food.
            paramsSearchFilters.setSort("food");
        }

        // The filter model is attached last, after all its fields are set.
        paramsSearchFilters.setParamsFiltersModel(paramsFiltersModel);
        return paramsSearchFilters;
    }

    // ---------------------------------------------------------------- sharing, analytics

    private static Properties city_properties(Context context) {
        // Without a current city the properties stay empty; the country is added only when a city
        // is known.
        Properties properties = new Properties();
        SessionCiudad sessionCiudad = new SessionCiudad(context);
        if (sessionCiudad.getCiudadInstance() != null) {
            properties.putValue("ciudad", sessionCiudad.getCiudadInstance().getName())
                    .putValue("ciudad_id_ext", "" + sessionCiudad.getCiudadInstance().getId())
                    .putValue("ciudad_id_int", "" + sessionCiudad.getCiudadInstance().getId_city_int());
            if (sessionCiudad.getPaisInstance() != null) {
                properties.putValue("pais", sessionCiudad.getPaisInstance().getName())
                        .putValue("pais_id", "" + sessionCiudad.getPaisInstance().getId());
            }
        }
        return properties;
    }

    /**
     * Share button of a review: sends the review's link through the system chooser and records
     * where it was shared from.
     */
    public static View.OnClickListener compartirComentario(final Activity activity, final CommentRestaurant comment, final String origen) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFirstClick runs first, so a tap on a null comment still uses up the one-second
                // window.
                if (!isFirstClick() || comment == null) {
                    return;
                }
                SessionCiudad sessionCiudad = new SessionCiudad(activity);
                // A missing city or country puts 0 in the link.
                int id_ciudad = sessionCiudad.getCiudadInstance() != null ? sessionCiudad.getCiudadInstance().getId() : 0;
                int id_pais = sessionCiudad.getPaisInstance() != null ? sessionCiudad.getPaisInstance().getId() : 0;
                String url = String.format(SHARE_COMMENT_URL, id_pais, id_ciudad, comment.getId());

                String name_rest = "";
                // Name of the first restaurant, or "" when the comment has none.
                if (comment.getRestaurant() != null && comment.getRestaurant().length > 0) {
                    name_rest = comment.getRestaurant()[0].getName();
                }
                String author = "";
                if (comment.getBasic_user_data() != null && comment.getBasic_user_data().length > 0) {
                    author = comment.getBasic_user_data()[0].getDisplay_name();
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Degusta - " + name_rest);
                share.putExtra(Intent.EXTRA_TEXT, "Reseña de " + author + " sobre " + name_rest + " " + url);
                try {
                    // A device with no share target only logs the error.
                    activity.startActivity(Intent.createChooser(share, "Compartir en"));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                // The event is tracked even when no share screen could be opened.
                Analytics.with(activity).track("Comentario Compartido", city_properties(activity)
                        .putValue("origen", origen)
                        .putValue("id_comentario", "" + comment.getId())
                        .putValue("nombre_restaurante", name_rest));
            }
        };
    }

    /**
     * Records a like given to a review ("meGusta").
     */
    public static void track_like_comment(Activity activity, CommentRestaurant comment, String tipo) {
        // Unlike the share button, comment must not be null here, since its id is read at once.
        Properties properties = city_properties(activity)
                .putValue("tipo", tipo)
                .putValue("id_comentario", "" + comment.getId());
        if (comment.getRestaurant() != null && comment.getRestaurant().length > 0) {
            properties.putValue("id_rest", "" + comment.getRestaurant()[0].getId())
                    .putValue("nombre_restaurante", comment.getRestaurant()[0].getName());
        }
        Analytics.with(activity).track("Comentario Gustado", properties);
    }

    /**
     * Records a tap on one of the home's explore buttons (Cena, Almuerzo, Cocina, Zona ...).
     */
    public static void track_explora_btn(String boton, Context context) {
        // The button name goes with the city properties.
        Analytics.with(context).track("Explora Seleccionado", city_properties(context).putValue("boton", boton));
    }
}
