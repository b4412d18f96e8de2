/*
 * Shows who liked a picture. onCreate reads the picture id and title from the intent, styles the
 * tab strip and starts GetObjectLikesUserTask when the id is positive. The task fetches the likes
 * JSON for the "pictures" object type in the background. Back on the main thread, on a 200
 * response, it parses the JSON with Gson and hands it to populate_viewpage, which sets the like
 * count as the title and attaches the pager adapter.
 */
package com.melbenia.degusta.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.PagerLikesDetailsPhoto;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.SlidingTabLayout;
import com.melbenia.degusta.android.model.ModelObjectLikes;
import com.google.gson.Gson;

import org.json.JSONObject;

public class LikesPhotoDetailsActivity extends DegustaBaseActivity {


    int id_picture;
    String picture_title;

    ProgressBar loading;
    ViewPager viewPagerLikes;
    SlidingTabLayout slidingTabLayout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_likes_details_photo);
        baseCreate(savedInstanceState,"LikesPhotoDetailsActivity");


        Bundle extras = getIntent().getExtras();
        if (extras != null){
            // getInt returns 0 when the key is missing, and 0 skips the fetch below.
            id_picture = extras.getInt("id_picture");
            picture_title = extras.getString("picture_title","");
        }

        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle(picture_title);
        alignTitleStart();
        activeDisplayBack();
        loading = (ProgressBar)findViewById(R.id.firstTimeLoading);
        viewPagerLikes = (ViewPager)findViewById(R.id.viewpagerLikes);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // The tab strip is hidden, though its font and colors are still set: a red indicator and a
        // transparent divider.
        slidingTabLayout.setVisibility(View.GONE);
        slidingTabLayout.setTypeFace("Degusta.ttf");

        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(LikesPhotoDetailsActivity.this, R.color.rojo);
            }

            @Override
            public int getDividerColor(int position) {
                return ContextCompat.getColor(LikesPhotoDetailsActivity.this, android.R.color.transparent);
            }

        });

        if(id_picture > 0){
            new GetObjectLikesUserTask(id_picture).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
        }

    }




    /**
     * The title comes from the first like entry's MeGusta count; for example, 12 gives "12 Me
     * gusta". Otherwise the picture title stays. The adapter receives the whole object.
     */
    public void populate_viewpage(ModelObjectLikes objectLikes){

        if(objectLikes != null){


            if(objectLikes.getLikes().length > 0 && objectLikes.getLikes()[0].getMeGusta() != null){
                setActionbarTitle(objectLikes.getLikes()[0].getMeGusta().getCount()+" Me gusta");
            }

            PagerLikesDetailsPhoto pagerLikesDetails = new PagerLikesDetailsPhoto(this,objectLikes);
            viewPagerLikes.setAdapter(pagerLikesDetails);
        }
    }


    /**
     * Holds the object id from its constructor. The String argument passed to executeOnExecutor is
     * never read.
     */
    public class GetObjectLikesUserTask extends AsyncTask <String,Integer,String> {
        int id_object;
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        GetObjectLikesUserTask( int id_object){
            this.id_object = id_object;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            // Returns null without making a request when actual_activity is null.
            if(actual_activity != null){
                apiRequest = new ApiDegustaPrivate(LikesPhotoDetailsActivity.this);
                JSONObject calendar_obj = apiRequest.get_object_likes_detail_2(id_object,"pictures");
                if (calendar_obj != null) {
                    return calendar_obj.toString();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The spinner is hidden in every case. The pager stays empty when the result is null
            // or the code is not 200.
            loading.setVisibility(View.GONE);
            if(result != null){

                Log.v("r_likes_detail",result);

                // apiRequest is always set here, because doInBackground returns text only after
                // creating it.
                int code = apiRequest.getRequest_code();
                if(code == 200){

                    ModelObjectLikes objectLikes = gson.fromJson(result,ModelObjectLikes.class);
                    populate_viewpage(objectLikes);
                }

            }
        }
    }






}
