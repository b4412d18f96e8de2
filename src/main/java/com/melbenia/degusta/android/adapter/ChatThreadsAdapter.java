/*
 * Shows the inbox's chat threads in a RecyclerView, one row per element of the given array, and
 * opens a thread's chat when its row is tapped. Each bind first styles the row by thread state. A
 * state of "locked" gets a gray background, gray text, a half-faded picture and a visible lock
 * label; any other state gets white, black text and full opacity. The bind then fills in the
 * title, subtitle, date, last-message preview, unread badge and picture. Every visual property is
 * set in both branches because RecyclerView reuses holders across positions.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ChatActivity;
import com.melbenia.degusta.android.activity.ChatInboxActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ChatThread;
import com.makeramen.roundedimageview.RoundedImageView;

public class ChatThreadsAdapter extends RecyclerView.Adapter<ChatThreadsAdapter.ViewHolder> {
    /**
     * The hosting activity supplies the context for colors, drawables and Picasso, and starts
     * ChatActivity on tap.
     */
    ChatInboxActivity activity;
    /**
     * The array reference passed to the constructor is held as is; its length is the item count
     * and positions index straight into it.
     */
    ChatThread[] chatThreads;
    private LayoutInflater  inflater;


    /**
     * Looks up the row's views once per inflated layout, so binding a recycled row needs no
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View mRootView;
        RoundedImageView riv_thread_img;
        TextView tw_title;
        TextView tw_date;
        TextView tw_subtitle;
        TextView tw_last_chat;
        TextView tw_icon_eye;
        TextView tw_no_read_chats;
        TextView tw_locked;

        public ViewHolder(final View mRootView) {
            super(mRootView);
            this.mRootView = mRootView;
            riv_thread_img = (RoundedImageView) mRootView.findViewById(R.id.riv_thread_img);

            tw_title = (TextView) mRootView.findViewById(R.id.tw_title);
            tw_date = (TextView) mRootView.findViewById(R.id.tw_date);
            tw_subtitle = (TextView) mRootView.findViewById(R.id.tw_subtitle);
            tw_last_chat = (TextView) mRootView.findViewById(R.id.tw_last_chat);
            tw_icon_eye = (TextView) mRootView.findViewById(R.id.tw_icon_eye);
            tw_no_read_chats = (TextView) mRootView.findViewById(R.id.tw_no_read_chats);
            tw_locked = (TextView) mRootView.findViewById(R.id.tw_locked);
        }
    }

    public ChatThreadsAdapter(ChatInboxActivity activity, ChatThread[] chatTHreads) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.chatThreads = chatTHreads;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = inflater.inflate(R.layout.layout_row_chat_thread, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return chatThreads.length;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ChatThread chatThread = chatThreads[position];

        // chat locked apply styles
        if (chatThread.getThread_state().equalsIgnoreCase("locked")) {
            holder.mRootView.setBackground(ContextCompat.getDrawable(activity, R.drawable.border_bottom_grisborde2_bg_gray));
            holder.tw_title.setTextColor(ContextCompat.getColor(activity, R.color.text_gray));
            holder.tw_subtitle.setTextColor(ContextCompat.getColor(activity, R.color.text_gray));

            holder.riv_thread_img.setAlpha(0.5f);
            holder.tw_icon_eye.setTextColor(ContextCompat.getColor(activity, R.color.text_gray));
            holder.tw_locked.setVisibility(View.VISIBLE);
        } else {
            // Unlocked rows reset every property the locked branch changed; without this a
            // recycled locked row would stay gray and faded.
            holder.mRootView.setBackground(ContextCompat.getDrawable(activity, R.drawable.border_bottom_grisborde2_bg_white));
            holder.tw_title.setTextColor(ContextCompat.getColor(activity, R.color.black));
            holder.tw_subtitle.setTextColor(ContextCompat.getColor(activity, R.color.black));

            holder.riv_thread_img.setAlpha(1f);
            holder.tw_icon_eye.setTextColor(Color.parseColor("#6da3ee"));
            holder.tw_locked.setVisibility(View.GONE);
        }

        holder.tw_title.setText(chatThread.getThread_title());

        holder.tw_subtitle.setText(chatThread.getThread_subtitle());

        // The thread's own date is the fallback. If last_chat has at least one entry, element 0
        // supplies both the date and the preview text; with an empty last_chat the row shows the
        // thread date and a blank preview.
        String tw_date = chatThread.getDate_formatted();
        // Cleared first so a recycled row never keeps the previous thread's preview.
        holder.tw_last_chat.setText("");
        if (chatThread.getLast_chat().length > 0) {
            tw_date = chatThread.getLast_chat()[0].getDate_formatted();
            holder.tw_last_chat.setText(chatThread.getLast_chat()[0].getMessage());
        }
        holder.tw_date.setText(tw_date);
        // The badge needs a positive count and a state equal to "unlocked" ignoring case. For
        // example, 3 unread on a locked thread shows no badge.
        if (chatThread.getNo_read_chats() > 0 && chatThread.getThread_state().equalsIgnoreCase("unlocked")) {
            // Appending "" turns the int into text; setText(int) would treat the number as a
            // string resource id.
            holder.tw_no_read_chats.setText(chatThread.getNo_read_chats()+"");
            holder.tw_no_read_chats.setVisibility(View.VISIBLE);
        } else {
            holder.tw_no_read_chats.setVisibility(View.GONE);
        }

        // An empty picture string cancels any pending load and clears the image. Other pictures
        // are resized to 200x200 and then center-cropped.
        if (!chatThread.getThread_picture().isEmpty()) PicassoCache.getPicassoInstance(activity).load(chatThread.getThread_picture()).resize(200, 200).centerCrop().into(holder.riv_thread_img);
        else {
            PicassoCache.getPicassoInstance(activity).cancelRequest(holder.riv_thread_img);
            holder.riv_thread_img.setImageDrawable(null);
        }

        // The listener is replaced on every bind so it captures the thread now at this position.
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity starts only when UtilsDegusta.isFirstClick() returns true.
                if (UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent(activity,ChatActivity.class);
                    // ChatActivity receives the thread id and title under the extras "id_thread"
                    // and "thread_title".
                    intent.putExtra("id_thread",chatThread.getId());
                    intent.putExtra("thread_title",chatThread.getThread_title());
                    activity.startActivity(intent);
                }

            }
        });
    }
}
