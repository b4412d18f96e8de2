/*
 * Shows a chat thread in a RecyclerView as one row per date group (MessageDate); each row rebuilds
 * its messages inside a LinearLayout. The adapter also supplies a header through
 * HeaderFooterRecyclerViewAdapter.HeaderRecyclerView. That header shows the review when id_comment
 * is positive, otherwise the first experience purchase when one exists, and is hidden when there
 * is neither. New messages go through addNew_message, which appends to the matching date group or
 * to a new "Hoy" group and then calls back into ChatActivity to refresh, scroll and store the
 * groups; update_ChatMessage changes the id and status of a message already shown.
 */
package com.melbenia.degusta.android.adapter;

import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ChatActivity;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.RatingBarProm;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.model.ChatMessage;
import com.melbenia.degusta.android.model.ChatThread;
import com.melbenia.degusta.android.model.MessageDate;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> implements HeaderFooterRecyclerViewAdapter.HeaderRecyclerView {

    LayoutInflater inflater;
    ChatActivity mActivity;
    SessionManager sessionDg;
    SessionCommonPref sessionCommonPref;
    List<MessageDate> list_messages_dates;
    /**
     * The current user's id, read once in the constructor; a message whose sender matches it is
     * drawn with the sent layout.
     */
    int id_user_multi;
    ChatThread chatThread;

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        /* inflate your layout and pass it to view holder */

        if(this.chatThread.getId_comment()>0) {

            // The order of these checks has to match onBindHeaderView: the holder looks up only
            // the views of the layout it was built for, so binding a different kind would reach
            // null fields.
            View headerView = inflater.inflate(R.layout.layout_header_chat_comment, parent, false);
            headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderViewHolder(headerView, false, false);
        }

        if(this.chatThread.getExperience_purchase()!=null && this.chatThread.getExperience_purchase().length>0) {

            View headerView = inflater.inflate(R.layout.layout_header_chat_experience_purchase, parent, false);
            headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderViewHolder(headerView, true, false);
        }

        View headerView = inflater.inflate(R.layout.layout_header_chat_experience_empty, parent, false);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // isEmpty makes the holder look up no child views; onBindHeaderView hides this header with
        // GONE.
        return new HeaderViewHolder(headerView, false,true);
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {

        HeaderViewHolder header= (HeaderViewHolder) holder;

        if(header!=null){

            // A review header takes priority over a purchase header, the same as in
            // onCreateHeaderViewHolder, so the review fields filled here are the ones that were
            // looked up.
            if(chatThread.getId_comment()>0) {

                header.tw_review.setText(chatThread.getReview());
                header.tw_publish_date.setText(chatThread.getReview_date_formatted());

                header.rb_user_comment_food.setRating(chatThread.getFood());
                header.rb_user_comment_service.setRating(chatThread.getService());
                header.rb_user_comment_decor.setRating(chatThread.getDecor());

                header.header_view.setVisibility(View.VISIBLE);
                return;
            }

            if(chatThread.getExperience_purchase()!=null && chatThread.getExperience_purchase().length>0) {

                // Only the first purchase in the array is shown.
                ChatThread.ChatExperiencePurchase experiencePurchase= chatThread.getExperience_purchase()[0];

                // The title changes only when a status message is present; otherwise it keeps its
                // layout text and colour.
                if(!experiencePurchase.getConfirmation_status_message().isEmpty()){

                    // A status equal to "rechazada" (case ignored) gets a fixed hex colour; any
                    // other status uses the azul_chillon2 colour resource.
                    if(experiencePurchase.getConfirmation_status().equalsIgnoreCase("rechazada")) {
                        header.tw_title_purchase.setTextColor(Color.parseColor("#e8272a"));
                    }else{
                        header.tw_title_purchase.setTextColor(ContextCompat.getColor(mActivity, R.color.azul_chillon2));
                    }

                    header.tw_title_purchase.setText(experiencePurchase.getConfirmation_status_message());
                }

                header.tw_experience_name.setText(experiencePurchase.getExperience_name());
                header.tw_experience_date.setText(experiencePurchase.getDate_formatted());
                header.tw_experience_hour.setText(experiencePurchase.getDuration_formatted());
                // The guest count is joined to " personas", so 4 gives "4 personas".
                header.tw_experience_guests.setText(experiencePurchase.getGuests_count()+" personas");

                PicassoCache.getPicassoInstance(mActivity).load(experiencePurchase.getExperience_picture()).resize(200, 200).centerCrop().into(header.riv_experience);

                header.header_view.setVisibility(View.VISIBLE);
                return;
            }

            // With no review and no purchase, the empty header is hidden.
            header.header_view.setVisibility(View.GONE);

        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public View header_view;

        public RoundedImageView riv_experience;
        public TextView tw_experience_name;
        public TextView tw_experience_date;
        public TextView tw_experience_hour;
        public TextView tw_experience_guests;
        public TextView tw_title_purchase;
        public TextView tw_review;
        public TextView tw_publish_date;

        public RatingBarProm rb_user_comment_food;
        public RatingBarProm rb_user_comment_service;
        public RatingBarProm rb_user_comment_decor;
        boolean purchase;

        /**
         * Only the views of the chosen layout are looked up; the other set of fields stays null,
         * and all of them stay null when isEmpty is true.
         */
        public HeaderViewHolder(View v, boolean experience_purchase, boolean isEmpty) {
            super(v);

            this.purchase= experience_purchase;
            this.header_view= v;

            if(!isEmpty) {

                if (experience_purchase) {

                    riv_experience = (RoundedImageView) v.findViewById(R.id.riv_experience);
                    tw_experience_name = (TextView) v.findViewById(R.id.tw_experience_name);
                    tw_experience_date = (TextView) v.findViewById(R.id.tw_experience_date);
                    tw_experience_hour = (TextView) v.findViewById(R.id.tw_experience_hour);
                    tw_experience_guests = (TextView) v.findViewById(R.id.tw_experience_guests);
                    tw_title_purchase = (TextView) v.findViewById(R.id.tw_title_purchase);

                } else {

                    tw_review = (TextView) v.findViewById(R.id.tw_review);
                    tw_publish_date = (TextView) v.findViewById(R.id.tw_publish_date);

                    rb_user_comment_food = (RatingBarProm) v.findViewById(R.id.rb_user_comment_food);
                    rb_user_comment_service = (RatingBarProm) v.findViewById(R.id.rb_user_comment_service);
                    rb_user_comment_decor = (RatingBarProm) v.findViewById(R.id.rb_user_comment_decor);

                }
            }
        }
    }

    public ChatAdapter(ChatActivity mActivity, ChatThread chatThread, List<MessageDate> list_messages_dates) {

        this.inflater = LayoutInflater.from(mActivity);
        this.mActivity = mActivity;
        this.sessionCommonPref= new SessionCommonPref(mActivity);
        this.sessionDg= new SessionManager(mActivity);

        this.list_messages_dates = list_messages_dates;
        this.id_user_multi= sessionDg.getUserInstance().getUser_data().getId_user_multi();
        this.chatThread = chatThread;
    }


    /**
     * Agrega un mensaje al grupo de su fecha, o crea un grupo nuevo si no existe
     * @param message
     */
    public void addNew_message(ChatMessage message) {

        // Messages are kept per date as an array, so a matching group's array is copied into a
        // list, extended and written back as a new array.
        List<ChatMessage> list_messages=null;
        int index_date=0;
        boolean inserted= false;

        for (int i=0;i<list_messages_dates.size();++i){

            MessageDate msg_date= list_messages_dates.get(i);
            // Dates are compared ignoring case, and the first matching group wins.
            if(msg_date.getDate().equalsIgnoreCase(message.getDate())){

                list_messages= new ArrayList<>(Arrays.asList(msg_date.getMessages()));
                list_messages.add(message);
                index_date=i;
                inserted=true;
                break;

            }
        }

        if(inserted && list_messages!=null){

            ChatMessage[] array= new ChatMessage[list_messages.size()];
            list_messages.toArray(array);
            Log.v("mensaje","add");

            list_messages_dates.get(index_date).setMessages(array);

            // The refresh goes through ChatActivity.notifyChange and not through this adapter's
            // own notify methods.
            mActivity.notifyChange();
            mActivity.scroll_down_chat();

        }else{

            Log.v("mensaje","add2");

            MessageDate message_group= new MessageDate();
            message_group.setDate(message.getDate());
            // A new group is always labelled "Hoy", whatever its date, and is added after every
            // existing group.
            message_group.setDate_formatted("Hoy");
            message_group.setMessages(new ChatMessage[]{message});

            list_messages_dates.add(message_group);

            mActivity.notifyChange();
            mActivity.scroll_down_chat();
        }

        // Whichever branch ran, the whole group list is passed to
        // ChatActivity.update_chat_thread_m as an array.
        MessageDate[] array= new MessageDate[list_messages_dates.size()];
        list_messages_dates.toArray(array);
        mActivity.update_chat_thread_m(array);
    }

    public void update_ChatMessage( int position_group, int position, ChatMessage message){

        // The checks cover a null group and an empty message array, but position must still lie
        // inside the group's message array.
        if(list_messages_dates.get(position_group)!=null && list_messages_dates.get(position_group).getMessages().length>0
                && list_messages_dates.get(position_group).getMessages()[position]!=null){

            // Only the id and status are copied into the existing message; its text, sender and
            // date stay as they are.
            list_messages_dates.get(position_group).getMessages()[position].setId(message.getId());
            list_messages_dates.get(position_group).getMessages()[position].setStatus(message.getStatus());
            mActivity.notifyChange();
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        final View view = inflater.inflate(R.layout.layout_chat_group,viewGroup, false);
        final ViewHolder mViewholder= new ViewHolder(view);
        return mViewholder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        MessageDate message_group= list_messages_dates.get(position);
        viewHolder.tw_group_date.setText(message_group.getDate_formatted());

        // Each bind clears and rebuilds every message view of the group, so a recycled row never
        // shows another group's messages.
        viewHolder.ll_messages.removeAllViews();

        for (ChatMessage message: message_group.getMessages()){

            // Messages from the restaurant or experience host are shown as sent when the user owns it
            boolean message_host= message.getType().equalsIgnoreCase("restaurante") && chatThread.getOwner_restaurant()>0;

            // The host_experience test runs only when the message was not already marked as a
            // restaurant host message.
            if(!message_host){
                message_host= message.getType().equalsIgnoreCase("host_experience") && chatThread.getOwner_experience()>0;
            }

            View item_view;

            // The layout is chosen in this order: "sistema" messages use the system layout whoever
            // sent them, then own or host messages use the sent layout, and all the rest use the
            // received layout.
            if(message.getType().equalsIgnoreCase("sistema")){

                item_view = inflater.inflate(R.layout.layout_chat_system,viewHolder.ll_messages, false);

            }else if(message.getId_user_multi_sender()==id_user_multi || message_host){

                item_view = inflater.inflate(R.layout.layout_chat_sended,viewHolder.ll_messages, false);

            } else{

                item_view = inflater.inflate(R.layout.layout_chat_received,viewHolder.ll_messages, false);
            }

            // All three message layouts must contain these ids, because the views are used without
            // null checks.
            TextView tw_message= (TextView) item_view.findViewById(R.id.tw_message);
            TextView tw_publish_date= (TextView) item_view.findViewById(R.id.tw_publish_date);
            TextView tw_icon_eye= (TextView) item_view.findViewById(R.id.tw_icon_eye);
            RoundedImageView riv_user= (RoundedImageView) item_view.findViewById(R.id.riv_user);


            tw_message.setText(message.getMessage());
            tw_publish_date.setText(message.getHour_format());

            // A status of "enviando" (case ignored) shows one icon glyph and any other status
            // shows the other; each glyph is an XML character reference, unescaped and then
            // rendered through Html.fromHtml.
            if(message.getStatus().equalsIgnoreCase("enviando")){
                tw_icon_eye.setText(Html.fromHtml(StringEscapeUtils.unescapeXml("&#xf017")));
            }else{
                tw_icon_eye.setText(Html.fromHtml(StringEscapeUtils.unescapeXml("&#xf06e")));
            }

            // The avatar is loaded from the first user entry, only when one exists; otherwise the
            // freshly inflated view keeps its default image.
            if(message.getUser()!=null && message.getUser().length>0){
                PicassoCache.getPicassoInstance(mActivity).load(message.getUser()[0].getUser_picture_url()).resize(200, 200).centerCrop().into(riv_user);
            }

            viewHolder.ll_messages.addView(item_view);
        }

    }

    @Override
    public int getItemCount() {
        // The item count is the number of date groups, not the number of messages.
        return list_messages_dates.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView tw_group_date;
        LinearLayout ll_messages;
        protected View root_view;

        public ViewHolder(View v) {
            super(v);
            this.root_view= v;

            tw_group_date = (TextView) v.findViewById(R.id.tw_group_date);
            ll_messages= (LinearLayout) v.findViewById(R.id.ll_messages);
        }
    }
}
