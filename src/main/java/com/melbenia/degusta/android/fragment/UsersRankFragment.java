/*
 * Shows one user ranking tab: a podium for the first three entries, a highlighted block for the
 * signed-in user, and a full list of rows built by a background task. newInstance stores the list,
 * the current user and a type string ("general", "reviews" or "pictures"). That type picks the
 * counter, the suffix and the color everywhere in the tab. onCreateView inflates the layout, finds
 * the containers and calls load_adapter, which starts ProcessRow and then fills the podium and the
 * user block on the main thread. ProcessRow inflates one row per entry off the main thread, binds
 * and appends each row in onProgressUpdate, then hides the spinner and reveals ll_users in
 * onPostExecute. The setters must run before the view is created, because load_adapter reads the
 * fields only then.
 */
package com.melbenia.degusta.android.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.PerfilAjenoActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.ProgressDataRankRow;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.UserRankRow;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Fields are package-visible so the nested ProcessRow task can read the list, the type and the
 * containers through its fragment reference.
 */
public class UsersRankFragment extends FragmentDegusta{

    List<UserRankRow> userRankRows;
    UserRankRow currentUser;
    LinearLayout ll_users,ll_current_user_view;
    ProgressBar loading;
    Typeface awesomeFont;
    View main_view;
    /**
     * Any other value, or a null or empty one, yields an empty counter text and the summerred
     * color.
     */
    String type; //general, pictures, reviews

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        main_view = inflater.inflate(R.layout.layout_rank_user_tab, container, false);

        this.ll_users = (LinearLayout) main_view.findViewById(R.id.ll_users);
        this.ll_current_user_view = (LinearLayout) main_view.findViewById(R.id.ll_current_user_view);
        this.loading = (ProgressBar) main_view.findViewById(R.id.loading);

        awesomeFont = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Degusta.ttf");

        // Must follow the findViewById calls above, since load_adapter and its task use main_view,
        // ll_users and loading.
        load_adapter();
        return main_view;
    }

    /**
     * Sets the three inputs on a new instance; nothing is put into fragment arguments, so the
     * values live only in these fields.
     */
    public static UsersRankFragment newInstance(List<UserRankRow> userRankRows, UserRankRow currentUser, String type){
        UsersRankFragment fragment = new UsersRankFragment();
        fragment.setUserRankRows(userRankRows);
        fragment.setCurrentUser(currentUser);
        fragment.setType(type);

        return fragment;
    }

    public void setType(String type){
        this.type = type;
    }

    public void setUserRankRows(List<UserRankRow> userRankRows) {
        this.userRankRows = userRankRows;
    }

    public void setCurrentUser(UserRankRow currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Fills the tab from the stored fields. With a null or empty list it hides ll_main_users_rank
     * and starts no task. Otherwise the row task starts first and runs on the thread pool while
     * the podium and the current-user block are filled here on the main thread.
     */
    public void load_adapter(){


        if(userRankRows != null && userRankRows.size() > 0){

            new ProcessRow(mActivity, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            // The user block is filled only for a current user with a positive local id; otherwise
            // it is hidden.
            if(currentUser != null && currentUser.getId_user_local() > 0 ){
                RoundedImageView riv_user = main_view.findViewById(R.id.riv_user);
                TextView tw_user_name = main_view.findViewById(R.id.tw_user_name);
                TextView tw_lvl_name = main_view.findViewById(R.id.tw_lvl_name);
                TextView tw_points_left = main_view.findViewById(R.id.tw_points_left);
                View points_left_holder = main_view.findViewById(R.id.points_left_holder);

                ImageView icon_mf_title_perfil = (ImageView) main_view.findViewById(R.id.icon_mf_title_perfil);
                TextView tw_title_mf_perfil_break = main_view.findViewById(R.id.tw_title_mf_perfil_break);

                PicassoCache.getPicassoInstance(mActivity).load(currentUser.getPicture_url()).resize(200,200).centerCrop().into(riv_user);

                // Picks the counter and color by type. For example, type "reviews" with 3 reviews
                // gives "3 comentarios" in skyblue, and an unknown type gives empty text in
                // summerred. With a null or empty type the label keeps its layout text.
                if(this.type != null && !this.type.isEmpty()){
                    String points_show;
                    int background;

                    switch (this.type){
                        case "general":
                            points_show = currentUser.getPoints()+" pts.";
                            points_show = currentUser.getPoints() > 1 ? points_show : points_show;
                            background= R.color.summerred;
                            break;
                        case "reviews":
                            points_show = currentUser.getReviews()+" comentarios";
                            points_show = currentUser.getReviews() > 1 ? points_show : points_show;
                            background=R.color.skyblue;
                            break;
                        case "pictures":
                            points_show = currentUser.getPictures()+" fotos";
                            points_show = currentUser.getPictures() > 1 ? points_show : points_show;
                            background=R.color.skyblue;
                            break;
                        default:
                            points_show = "";
                            background=R.color.summerred;
                            break;
                    }

                    tw_title_mf_perfil_break.setTextColor(ContextCompat.getColor(mActivity,background));
                    tw_title_mf_perfil_break.setText(points_show);
                }


                // Badges start above level 4: level 5 shows the badge from get_user_badge, while
                // level 4 or below hides the icon.
                if(currentUser.getLevel()>4){

                    icon_mf_title_perfil.setImageDrawable(UtilsDegusta.get_user_badge(mActivity,currentUser.getLevel()));
                    icon_mf_title_perfil.setVisibility(View.VISIBLE);

                } else {

                    icon_mf_title_perfil.setVisibility(View.GONE);
                }


                tw_user_name.setText(currentUser.getDisplay_name());
                tw_lvl_name.setText(currentUser.getLevel_name_show());

                // A positive value means the user is counted in this ranking. The block is then
                // shown only while the user still needs more to enter it; with nothing remaining,
                // or no type, the whole block is hidden. A user outside the ranking sees the
                // not-participating message instead.
                if(currentUser.getBelongs_to_this_ranking()>0){

                    if(currentUser.getRemaining_to_rank() > 0 && (this.type != null && !this.type.isEmpty())) {

                        String text="";

                        // For example, 120 remaining in the general tab gives "Te faltan 120
                        // puntos para llegar al ranking". An unknown type leaves the text empty,
                        // yet the block is still shown below.
                        switch (this.type){
                            case "general":


                                text="Te faltan "+currentUser.getRemaining_to_rank()+" puntos para llegar al ranking";
                                break;
                            case "reviews":

                                text="Te faltan "+currentUser.getRemaining_to_rank()+" comentarios para llegar al ranking";
                                break;
                            case "pictures":

                                text="Te faltan "+currentUser.getRemaining_to_rank()+" fotos para llegar al ranking";
                                break;
                        }

                        tw_points_left.setText(text);


                        tw_points_left.setVisibility(View.VISIBLE);
                        points_left_holder.setVisibility(View.VISIBLE);

                        ll_current_user_view.setVisibility(View.VISIBLE);

                    } else {

                        tw_points_left.setVisibility(View.GONE);
                        points_left_holder.setVisibility(View.GONE);
                        ll_current_user_view.setVisibility(View.GONE);
                    }



                } else {

                    tw_points_left.setText("No estas participando en el ranking de este país");
                    tw_points_left.setVisibility(View.VISIBLE);
                    points_left_holder.setVisibility(View.VISIBLE);
                    ll_current_user_view.setVisibility(View.VISIBLE);
                }

            } else {

                ll_current_user_view.setVisibility(View.GONE);
            }

            // Podium slots 1 to 3 take the first three list entries in order. Each slot is shown
            // when the list reaches its position and hidden otherwise. The size check for slot 1
            // always passes, because the outer check already requires a non-empty list.
            final RoundedImageView riv_user_pos_1 = (RoundedImageView) main_view.findViewById(R.id.riv_user_pos_1);
            final TextView tw_user_name_pos_1 = (TextView) main_view.findViewById(R.id.tw_user_name_pos_1);


            if(userRankRows.size()>0){
                final UserRankRow userOne = userRankRows.get(0);
                // A null entry leaves the slot visible, but with its layout defaults and no click
                // action.
                if(userOne != null){
                    PicassoCache.getPicassoInstance(mActivity).load(userOne.getPicture_url()).resize(200,200).centerCrop().into(riv_user_pos_1);
                    tw_user_name_pos_1.setText(userOne.getDisplay_name());
                    riv_user_pos_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                                // The tap opens the other user's profile with their local id, and
                                // only when UtilsDegusta.isFirstClick() returns true.
                                if(UtilsDegusta.isFirstClick()){
                                    Intent i = new Intent(mActivity.getApplicationContext(), PerfilAjenoActivity.class);
                                    i.putExtra("id_user_local",userOne.getId_user_local());

                                    mActivity.startActivity(i);
                                }

                        }
                    });

                }

                riv_user_pos_1.setVisibility(View.VISIBLE);
                tw_user_name_pos_1.setVisibility(View.VISIBLE);

            } else {

                riv_user_pos_1.setVisibility(View.GONE);
                tw_user_name_pos_1.setVisibility(View.GONE);
            }

            final RoundedImageView riv_user_pos_2 = (RoundedImageView) main_view.findViewById(R.id.riv_user_pos_2);
            final TextView tw_user_name_pos_2 = (TextView) main_view.findViewById(R.id.tw_user_name_pos_2);

            // Same steps as slot 1; a list with a single entry hides both slots 2 and 3.
            if(userRankRows.size()>1){
                final UserRankRow userTwo = userRankRows.get(1);
                if(userTwo != null){
                    PicassoCache.getPicassoInstance(mActivity).load(userTwo.getPicture_url()).resize(200,200).centerCrop().into(riv_user_pos_2);
                    tw_user_name_pos_2.setText(userTwo.getDisplay_name());

                    riv_user_pos_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(UtilsDegusta.isFirstClick()){
                                Intent i = new Intent(mActivity.getApplicationContext(), PerfilAjenoActivity.class);
                                i.putExtra("id_user_local",userTwo.getId_user_local());

                                mActivity.startActivity(i);
                            }


                        }
                    });

                }



                riv_user_pos_2.setVisibility(View.VISIBLE);
                tw_user_name_pos_2.setVisibility(View.VISIBLE);

            } else {

                riv_user_pos_2.setVisibility(View.GONE);
                tw_user_name_pos_2.setVisibility(View.GONE);
            }

            final RoundedImageView riv_user_pos_3 = (RoundedImageView) main_view.findViewById(R.id.riv_user_pos_3);
            final TextView tw_user_name_pos_3 = (TextView) main_view.findViewById(R.id.tw_user_name_pos_3);

            // A list of exactly two entries hides only this slot.
            if(userRankRows.size()>2){
                final UserRankRow userTres = userRankRows.get(2);
                if(userTres != null){
                    PicassoCache.getPicassoInstance(mActivity).load(userTres.getPicture_url()).resize(200,200).centerCrop().into(riv_user_pos_3);
                    tw_user_name_pos_3.setText(userTres.getDisplay_name());
                    riv_user_pos_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(UtilsDegusta.isFirstClick()){
                                Intent i = new Intent(mActivity.getApplicationContext(), PerfilAjenoActivity.class);
                                i.putExtra("id_user_local",userTres.getId_user_local());

                                mActivity.startActivity(i);
                            }

                        }
                    });

                }

                riv_user_pos_3.setVisibility(View.VISIBLE);
                tw_user_name_pos_3.setVisibility(View.VISIBLE);

            } else {

                riv_user_pos_3.setVisibility(View.GONE);
                tw_user_name_pos_3.setVisibility(View.GONE);
            }

        } else {


            LinearLayout ll_main_users_rank = main_view.findViewById(R.id.ll_main_users_rank);
            ll_main_users_rank.setVisibility(View.GONE);

        }
    }

    /**
     * Removes the rows that ProcessRow appended to ll_users.
     */
    @Override
    public void onDestroy() {
        ll_users.removeAllViews();
        super.onDestroy();
    }

    /**
     * Builds the list rows for the fragment. doInBackground inflates one row per entry and
     * publishes it, onProgressUpdate binds and appends it on the main thread, and onPostExecute
     * reveals the list once every row has been counted. Rows are appended in publish order, which
     * is the list order.
     */
    public static class ProcessRow extends AsyncTask<String, ProgressDataRankRow, String> {
        DegustaBaseActivity mActivity;
        WeakReference<DegustaBaseActivity> weakReference;
        UsersRankFragment fragment;
        WeakReference<UsersRankFragment> weakReferenceF;
        LayoutInflater inflater;

        /**
         * i is the doInBackground loop index; shown and finalizo are changed only in main-thread
         * callbacks.
         */
        int i = 0;
        int shown = 0;
        boolean finalizo = false;


        /**
         * Resolves both weak references at once and keeps the activity and the fragment in fields
         * that every callback reads; the inflater is taken from the activity here.
         */
        ProcessRow(DegustaBaseActivity activity, UsersRankFragment frag) {
            weakReference = new WeakReference<>(activity);
            weakReferenceF = new WeakReference<>(frag);
            this.mActivity = weakReference.get();
            this.fragment = weakReferenceF.get();
            this.inflater = this.mActivity.getLayoutInflater();
        }

        /**
         * Gives the loop in doInBackground a named way to call publishProgress; each call queues
         * one onProgressUpdate on the main thread.
         */
        public void publishProgressDg(ProgressDataRankRow progress){
            this.publishProgress(progress);
        }


        @Override
        protected void onProgressUpdate(ProgressDataRankRow... values) {

            final View view = values[0].getRow_user();
            final UserRankRow userRow = values[0].getUserRankRow();

            TextView tw_position_rank = (TextView) view.findViewById(R.id.tw_position_rank);
            TextView tw_name_user = (TextView) view.findViewById(R.id.tw_name_user);
            TextView tw_lvl_name_show = (TextView) view.findViewById(R.id.tw_lvl_name_show);
            final TextView tw_points_user = (TextView) view.findViewById(R.id.tw_points_user);
            RoundedImageView riv_user_pic = (RoundedImageView) view.findViewById(R.id.riv_user_pic);
            ImageView iw_user_badge = (ImageView) view.findViewById(R.id.iw_user_badge);

            String text;
            int background;
            int drawable_points_txt=0;

            // The rank string is taken from the entry as given and shown in the position label.
            text = userRow.getRank();

            tw_position_rank.setText(""+text);
            tw_name_user.setText(userRow.getDisplay_name());
            tw_lvl_name_show.setText(userRow.getLevel_name_show());

            // Unlike the user block, "general" adds the "pts." suffix and no icon, while "reviews"
            // and "pictures" show the bare count with a trailing skyblue icon. drawable_points_txt
            // stays 0 when no icon applies.
            if(fragment.type != null && !fragment.type.isEmpty()) {
                switch (fragment.type) {
                    case "general":

                        text = "" + userRow.getPoints() + " pts.";
                        background = R.color.summerred;
                        break;
                    case "reviews":

                        text = "" + userRow.getReviews();
                        background = R.color.skyblue;
                        drawable_points_txt=R.drawable.ic_comment_rank_skyblue;
                        break;
                    case "pictures":

                        text = "" + userRow.getPictures();
                        background = R.color.skyblue;
                        drawable_points_txt=R.drawable.ic_photos_rank_skyblue;
                        break;
                    default:
                        text="";
                        background = R.color.summerred;
                        break;
                }
            } else {
                text="";
                background = R.color.summerred;
            }


            // The else branch clears the end drawable, so the text carries no icon.
            if(drawable_points_txt !=0){

                tw_points_user.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity,drawable_points_txt), null);
                // 4 dp of padding between text and icon, converted to pixels for the screen
                // density.
                tw_points_user.setCompoundDrawablePadding((int) UtilsDegusta.convertDpToPixel(4,mActivity));

            } else {
                tw_points_user.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            tw_points_user.setTextColor(ContextCompat.getColor(mActivity,background));
            tw_points_user.setText(text);

            // Same rule as the user block: only levels above 4 show a badge.
            if(userRow.getLevel()>4){


                iw_user_badge.setImageDrawable(UtilsDegusta.get_user_badge(mActivity,userRow.getLevel()));
                iw_user_badge.setVisibility(View.VISIBLE);


            } else {

                iw_user_badge.setVisibility(View.GONE);
            }

            final View row_user = view;

            // Tapping the signed-in user's own row does nothing; any other row opens that user's
            // profile, subject to isFirstClick.
            row_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(UtilsDegusta.isFirstClick()){

                        if(userRow.getCurrent_user()==0){

                            Intent i = new Intent(mActivity.getApplicationContext(), PerfilAjenoActivity.class);
                            i.putExtra("id_user_local",userRow.getId_user_local());

                            mActivity.startActivity(i);

                        }
                    }

                }
            });

            // Padding is read before the background change and restored after it, because
            // replacing a view's background can reset its padding from the new drawable.
            int left = row_user.getPaddingLeft();
            int top = row_user.getPaddingTop();
            int right = row_user.getPaddingRight();
            int bottom = row_user.getPaddingBottom();

            // The signed-in user's row gets the subtlegray background, and every other row gets
            // white.
            if(userRow.getCurrent_user()>0){

                UtilsDegusta.setBackgroundDrawable(row_user, ContextCompat.getDrawable(mActivity,R.color.subtlegray));
            } else {
                UtilsDegusta.setBackgroundDrawable(row_user, ContextCompat.getDrawable(mActivity,R.color.white));
            }
            row_user.setPadding(left, top, right, bottom);

            // With a null or empty picture URL no load starts and the image view keeps its layout
            // default. Otherwise a placeholder shows while Picasso loads a 200x200 center-cropped
            // image.
            if(userRow.getPicture_url() != null && !userRow.getPicture_url().isEmpty()){
                PicassoCache.getPicassoInstance(mActivity).load(userRow.getPicture_url()).placeholder(R.drawable.placeholder_gallery_wait).resize(200,200).centerCrop().into(riv_user_pic);
            }


            // shown counts the rows handled on the main thread. Once it equals the list size, the
            // last row has arrived, and this flag lets onPostExecute reveal the list.
            if(++shown==fragment.userRankRows.size()){

                finalizo = true;
            }

            // Appended on the main thread after binding, in the order the rows were published.
            fragment.ll_users.addView(row_user);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(this.fragment != null){
                fragment.ll_users.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String...args) {

            View view;

            // A null fragment or an empty list publishes nothing, which leaves finalizo false.
            if(this.fragment != null &&  this.fragment.userRankRows.size() >0){
                for(i=0;i< this.fragment.userRankRows.size();i++){
                    UserRankRow userRow =  this.fragment.userRankRows.get(i);

                    view = this.inflater.inflate(R.layout.layout_user_in_rank, this.fragment.ll_users, false);
                    ProgressDataRankRow progress_data = new ProgressDataRankRow();
                    progress_data.setRow_user(view);
                    progress_data.setUserRankRow(userRow);
                    publishProgressDg(progress_data);
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only when the last row has been counted does it hide the spinner and show the list;
            // while finalizo is false, both keep their current state.
            if(finalizo){
                if(this.fragment != null){
                    fragment.loading.setVisibility(View.GONE);
                    fragment.ll_users.setVisibility(View.VISIBLE);
                }

            }
        }
    }


}
