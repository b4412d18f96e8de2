/*
 * Shows user rankings for the session's city as swipeable tabs, one page per ranking list.
 * onCreate reads the launch flag and resolves the city and user ids. It then styles the tab strip
 * and starts GetRankTask. The task serves a cached ResultUsersRank keyed by city and user while it
 * is unexpired, and otherwise requests it from the network. On the main thread it caches fresh
 * results and passes them to updateRank, which fills five row lists and five current-user rows and
 * builds the pager adapter. A separate thread sends a screen event to Segment analytics.
 */
package com.melbenia.degusta.android.activity;

import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.RankinUsersPagerAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.SlidingTabLayout;
import com.melbenia.degusta.android.model.ResultUsersRank;
import com.melbenia.degusta.android.model.UserRankRow;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RankingUsersActivity extends DegustaBaseActivity{
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	/**
	 * Hidden by GetRankTask.onPostExecute once the task returns to a live activity, whether or not
	 * data arrived.
	 */
	ProgressBar loading;
	/**
	 * Stays 0 when there is no session city. It is part of the cache key, so every visit without a
	 * city shares one cache entry.
	 */
	int id_ciudad;
	
	/**
	 * Replaced with fresh empty lists on each updateRank call and handed to the pager adapter.
	 */
	List<UserRankRow> userRankRows;
	List<UserRankRow> userRankRows30;
	List<UserRankRow> userRankRowsReviews;
	List<UserRankRow> userRankRowsPictures;
	List<UserRankRow> userRankYear;
	/**
	 * Single rows describing the viewer in each ranking. updateRank resets one to null only when
	 * its section has a non-empty ranking.
	 */
	UserRankRow currentUser;
	UserRankRow currentUser30;
	UserRankRow currentUserReviews;
	UserRankRow currentUserPictures;
	UserRankRow currentUserYear;
	
	/**
	 * Stays 0 for anonymous users, so they share the "_0" cache key suffix for a city.
	 */
	int id_user_multi;
	/**
	 * When true, updateRank opens the pager on page index 1 instead of page 0.
	 */
	boolean flag_alltime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_users);
		
		baseCreate(savedInstanceState, "RankingUsersActivity");
		
		Bundle extras = getIntent().getExtras();
		// Without extras the flag keeps its default false.
		if(extras != null){
			flag_alltime = extras.getBoolean("flag_alltime", false);
		}
		
		login_city();
		// Falls back to 0 when either the session city or its city instance is missing.
		id_ciudad = (getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null)? getSessionCiudad().getCiudadInstance().getId() : 0;
		// With no session city, pais is empty and the title becomes "Ranking " with only a
		// trailing space.
		String pais = (getSessionCiudad() != null)? getSessionCiudad().getPaisInstance().getName() : "";
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
		}
		
		setActionbarTitle("Ranking "+pais);
		
		alignTitleStart();
		activeDisplayBack();
		
		init_session();
		// Only a logged-in session supplies id_user_multi; otherwise the field keeps 0.
		if(getSessionDg().isLoggedIn()){
			id_user_multi = getSessionDg().getUserInstance().getUser_data().getId_user_multi();
		}
		
		loading = (ProgressBar)findViewById(R.id.firstTimeLoading);
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		
		// Reads the display size in pixels so narrow screens, 480 px wide or less, get smaller tab
		// padding.
		final Display display = getWindowManager().getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);
		final int width = size.x;
		final int height = size.y;
		
		if(width <=  480) {
			mSlidingTabLayout.setPadding(5);
			mSlidingTabLayout.setTextSize(16);
			mSlidingTabLayout.invalidate();
		}
		
		// Keeps two pages on each side of the current one alive, so swiping between nearby ranking
		// tabs does not rebuild their fragments.
		mViewPager.setOffscreenPageLimit(2);
		
		mSlidingTabLayout.setTextSize(15);
		mSlidingTabLayout.setTypeFace("OpenSans-Semibold.ttf");
		mSlidingTabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        mSlidingTabLayout.setmColorLabelsActive(R.color.skyblue);
        mSlidingTabLayout.setmColorLabelsOff(R.color.text_gray);
		
        // The same indicator colour is returned for every tab position, and dividers are made
        // transparent so no separator lines show.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.skyblue);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(android.R.color.transparent);
            }

        });
		
		// Started only after the pager and tab strip are bound, because onPostExecute uses them
		// through updateRank. The string argument is ignored by doInBackground.
		new GetRankTask(this).execute("");
		
		screen_rank_users();
	}
	

	/**
	 * Static, and holds the activity only weakly, so a slow request does not keep a closed
	 * activity in memory.
	 */
	public static class GetRankTask extends AsyncTask<String, Integer, String>{
		WeakReference<RankingUsersActivity> weakReference;
        ApiDegustaPrivate apiRequest;
        
        /**
         * Used in both directions: a cached object is serialized back to JSON so cached and
         * network results share one parse path in onPostExecute.
         */
        Gson gson = new Gson();
        
        /**
         * Set in doInBackground and read in onPostExecute. It decides whether the HTTP code is
         * checked and whether the result is written back to cache.
         */
        boolean cached_user_rank = false;
        String key_cache_user_rank;
        
        GetRankTask(RankingUsersActivity rankingUsersActivity){
			weakReference = new WeakReference<RankingUsersActivity>(rankingUsersActivity);
		}
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            // Remains null when the activity is gone or the network call returns null;
            // onPostExecute then does nothing but hide the spinner.
            String jsonResponse = null;
            RankingUsersActivity rankingUsersActivity = weakReference.get();

            if (rankingUsersActivity != null) {
                apiRequest = new ApiDegustaPrivate(rankingUsersActivity);
                
                // Example: city 12 and user 345 give the USERS_RANK_CACHE value followed by
                // "_12_345". A different city or user never reads another's entry.
                key_cache_user_rank = CacheKeys.USERS_RANK_CACHE+"_"+rankingUsersActivity.id_ciudad+"_"+rankingUsersActivity.id_user_multi;
                
                // Exceptions drive the fallback: a missing entry, an expired entry, or any
                // Reservoir read error all end in the catch block, which requests the network.
                try {
	                ResultUsersRank results = Reservoir.get(key_cache_user_rank, ResultUsersRank.class);
	                
	                if(results == null){
		                throw new Exception();
	                } else {
	                	// An unexpired entry is used as is and marked as cached, so it is not
	                	// stored again with a new expiry.
	                	if(!CacheKeys.is_expire(results.getExpire_time())){
	                		jsonResponse = gson.toJson(results);
	                		cached_user_rank = true;
	                	} else {
	                		// An expired entry is removed before the refetch, so a failed request
	                		// does not leave it to be found again.
	                		Reservoir.delete(key_cache_user_rank);
	                		throw new Exception();
	                	}
	                }
                } catch (Exception e) {
    	            // This call also records the request code that onPostExecute checks.
    	            JSONObject response = apiRequest.get_users_ranking();

    	            if (response != null) {
    	                jsonResponse = response.toString();
    	            }
                }
            }

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            super.onPostExecute(jsonResponse);
            RankingUsersActivity rankingUsersActivity = weakReference.get();
            // Stops early when the activity was collected, is finishing or is destroyed, because
            // changing its views or fragments then would fail.
            if (rankingUsersActivity == null || rankingUsersActivity.isFinishing()
                    || rankingUsersActivity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }

            if (rankingUsersActivity.loading != null) {
                rankingUsersActivity.loading.setVisibility(View.GONE);
            }

            if (jsonResponse != null) {
                Log.d("r_users_rank", jsonResponse);
                // apiRequest is never null here, since a non-null response means doInBackground
                // created it. A cached result made no request, so its code is not checked and the
                // cache flag admits it instead.
                if(apiRequest.getRequest_code() == 200 || cached_user_rank) {
                    ResultUsersRank rank = gson.fromJson(jsonResponse, ResultUsersRank.class);
                    
                    // A failed cache write is only printed. The rank is still shown and the next
                    // visit requests the network again.
                    if (rank != null && !cached_user_rank) {
	                	try {
	                		// A result fetched from the network is stored with a new two-minute
	                		// expiry. A result read from cache keeps its original expiry.
	                		Long time_long = CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES);
	                		rank.setExpire_time(time_long);
		                	Reservoir.put(key_cache_user_rank, rank);
	                	} catch (Exception e){
	                		e.printStackTrace();
	                	}
                	}
                    
                    // An IllegalStateException while building the pages is printed instead of
                    // crashing the activity.
                    try {
                    	rankingUsersActivity.updateRank(rank);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

	/**
	 * Rebuilds every list from scratch, so a later call replaces earlier data rather than adding
	 * to it. A null result changes nothing.
	 */
	public void updateRank(ResultUsersRank currentRank) {
		if (currentRank != null) {
			userRankYear = new ArrayList<UserRankRow>();
			userRankRows30 = new ArrayList<UserRankRow>();
			userRankRows = new ArrayList<UserRankRow>();
			userRankRowsReviews = new ArrayList<UserRankRow>();
			userRankRowsPictures = new ArrayList<UserRankRow>();

			init_session();
			if (sessionDg.isLoggedIn()) {
				sessionDg.getUserInstance().getUser_data().getId_user_local();
			}

			// Each section is read only when it is present and its ranking is non-empty. Otherwise
			// its list stays empty and its current-user row keeps its earlier value.
			if (currentRank.getPoints() != null && currentRank.getPoints().getCurrent_year() != null) {

				if (currentRank.getPoints().getCurrent_year().getRanking().length > 0) {
					// Cleared first so a section with no current_user ends with a null row rather
					// than one from an earlier call.
					currentUserYear = null;

					for (UserRankRow row : currentRank.getPoints().getCurrent_year().getRanking()) {
						userRankYear.add(row);
					}

					if (currentRank.getPoints().getCurrent_year().getCurrent_user() != null) {
						// Copies the viewer's entry field by field into a new row marked with
						// current_user 1. Unlike the reviews and pictures sections, it copies no
						// review or picture counts.
						currentUserYear = new UserRankRow();
						currentUserYear.setCurrent_user(1);
						currentUserYear.setDisplay_name(currentRank.getPoints().getCurrent_year().getCurrent_user().getDisplay_name());
						currentUserYear.setRank(currentRank.getPoints().getCurrent_year().getCurrent_user().getRank());
						currentUserYear.setId_user_local(currentRank.getPoints().getCurrent_year().getCurrent_user().getId_user_local());
						currentUserYear.setPoints(currentRank.getPoints().getCurrent_year().getCurrent_user().getPoints());
						currentUserYear.setLevel_name_show(currentRank.getPoints().getCurrent_year().getCurrent_user().getLevel_name_show());
						currentUserYear.setLevel(currentRank.getPoints().getCurrent_year().getCurrent_user().getLevel());
						currentUserYear.setPicture_url(currentRank.getPoints().getCurrent_year().getCurrent_user().getPicture_url());
						currentUserYear.setPicture_url_large(currentRank.getPoints().getCurrent_year().getCurrent_user().getPicture_url_large());
						currentUserYear.setId_main_country(currentRank.getPoints().getCurrent_year().getCurrent_user().getId_main_country());
						currentUserYear.setRemaining_to_rank(currentRank.getPoints().getCurrent_year().getCurrent_user().getRemaining_to_rank());
						currentUserYear.setBelongs_to_this_ranking(currentRank.getPoints().getCurrent_year().getCurrent_user().getBelongs_to_this_ranking());
					}
				}
			}

			// The partial points section feeds userRankRows30 and currentUser30.
			if (currentRank.getPoints() != null && currentRank.getPoints().getPartial() != null) {

				if (currentRank.getPoints().getPartial().getRanking().length > 0) {
					currentUser30 = null;

					for (UserRankRow row : currentRank.getPoints().getPartial().getRanking()) {
						userRankRows30.add(row);
					}

					if (currentRank.getPoints().getPartial().getCurrent_user() != null) {
						currentUser30 = new UserRankRow();
						currentUser30.setCurrent_user(1);
						currentUser30.setDisplay_name(currentRank.getPoints().getPartial().getCurrent_user().getDisplay_name());
						currentUser30.setRank(currentRank.getPoints().getPartial().getCurrent_user().getRank());
						currentUser30.setId_user_local(currentRank.getPoints().getPartial().getCurrent_user().getId_user_local());
						currentUser30.setPoints(currentRank.getPoints().getPartial().getCurrent_user().getPoints());
						currentUser30.setLevel_name_show(currentRank.getPoints().getPartial().getCurrent_user().getLevel_name_show());
						currentUser30.setLevel(currentRank.getPoints().getPartial().getCurrent_user().getLevel());
						currentUser30.setPicture_url(currentRank.getPoints().getPartial().getCurrent_user().getPicture_url());
						currentUser30.setPicture_url_large(currentRank.getPoints().getPartial().getCurrent_user().getPicture_url_large());
						currentUser30.setId_main_country(currentRank.getPoints().getPartial().getCurrent_user().getId_main_country());
						currentUser30.setRemaining_to_rank(currentRank.getPoints().getPartial().getCurrent_user().getRemaining_to_rank());
						currentUser30.setBelongs_to_this_ranking(currentRank.getPoints().getPartial().getCurrent_user().getBelongs_to_this_ranking());
					}
				}
			}

			// The all_time points section feeds userRankRows and currentUser.
			if (currentRank.getPoints() != null && currentRank.getPoints().getAll_time() != null) {

				if (currentRank.getPoints().getAll_time().getRanking().length > 0) {
					currentUser = null;

					for (UserRankRow row : currentRank.getPoints().getAll_time().getRanking()) {
						userRankRows.add(row);
					}

					if (currentRank.getPoints().getAll_time().getCurrent_user() != null) {
						currentUser = new UserRankRow();
						currentUser.setCurrent_user(1);
						currentUser.setDisplay_name(currentRank.getPoints().getAll_time().getCurrent_user().getDisplay_name());
						currentUser.setRank(currentRank.getPoints().getAll_time().getCurrent_user().getRank());
						currentUser.setId_user_local(currentRank.getPoints().getAll_time().getCurrent_user().getId_user_local());
						currentUser.setPoints(currentRank.getPoints().getAll_time().getCurrent_user().getPoints());
						currentUser.setLevel_name_show(currentRank.getPoints().getAll_time().getCurrent_user().getLevel_name_show());
						currentUser.setLevel(currentRank.getPoints().getAll_time().getCurrent_user().getLevel());
						currentUser.setPicture_url(currentRank.getPoints().getAll_time().getCurrent_user().getPicture_url());
						currentUser.setPicture_url_large(currentRank.getPoints().getAll_time().getCurrent_user().getPicture_url_large());
						currentUser.setId_main_country(currentRank.getPoints().getAll_time().getCurrent_user().getId_main_country());
						currentUser.setRemaining_to_rank(currentRank.getPoints().getAll_time().getCurrent_user().getRemaining_to_rank());
						currentUser.setBelongs_to_this_ranking(currentRank.getPoints().getAll_time().getCurrent_user().getBelongs_to_this_ranking());
					}
				}
			}

			// The reviews section also copies the viewer's review count, which the points sections
			// do not.
			if (currentRank.getReviews() != null && currentRank.getReviews().getAll_time() != null) {

				if (currentRank.getReviews().getAll_time().getRanking().length > 0) {
					currentUserReviews = null;

					for (UserRankRow row : currentRank.getReviews().getAll_time().getRanking()) {
						userRankRowsReviews.add(row);
					}

					if (currentRank.getReviews().getAll_time().getCurrent_user() != null) {
						currentUserReviews = new UserRankRow();
						currentUserReviews.setCurrent_user(1);
						currentUserReviews.setDisplay_name(currentRank.getReviews().getAll_time().getCurrent_user().getDisplay_name());
						currentUserReviews.setRank(currentRank.getReviews().getAll_time().getCurrent_user().getRank());
						currentUserReviews.setId_user_local(currentRank.getReviews().getAll_time().getCurrent_user().getId_user_local());
						currentUserReviews.setPoints(currentRank.getReviews().getAll_time().getCurrent_user().getPoints());
						currentUserReviews.setLevel_name_show(currentRank.getReviews().getAll_time().getCurrent_user().getLevel_name_show());
						currentUserReviews.setLevel(currentRank.getReviews().getAll_time().getCurrent_user().getLevel());
						currentUserReviews.setPicture_url(currentRank.getReviews().getAll_time().getCurrent_user().getPicture_url());
						currentUserReviews.setPicture_url_large(currentRank.getReviews().getAll_time().getCurrent_user().getPicture_url_large());
						currentUserReviews.setId_main_country(currentRank.getReviews().getAll_time().getCurrent_user().getId_main_country());
						currentUserReviews.setRemaining_to_rank(currentRank.getReviews().getAll_time().getCurrent_user().getRemaining_to_rank());
						currentUserReviews.setReviews(currentRank.getReviews().getAll_time().getCurrent_user().getReviews());
						currentUserReviews.setBelongs_to_this_ranking(currentRank.getReviews().getAll_time().getCurrent_user().getBelongs_to_this_ranking());
					}
				}
			}

			// The pictures section also copies the viewer's picture count.
			if (currentRank.getPictures() != null && currentRank.getPictures().getAll_time() != null) {

				if (currentRank.getPictures().getAll_time().getRanking().length > 0) {
					currentUserPictures = null;

					for (UserRankRow row : currentRank.getPictures().getAll_time().getRanking()) {
						userRankRowsPictures.add(row);
					}

					if (currentRank.getPictures().getAll_time().getCurrent_user() != null) {
						currentUserPictures = new UserRankRow();
						currentUserPictures.setCurrent_user(1);
						currentUserPictures.setDisplay_name(currentRank.getPictures().getAll_time().getCurrent_user().getDisplay_name());
						currentUserPictures.setRank(currentRank.getPictures().getAll_time().getCurrent_user().getRank());
						currentUserPictures.setId_user_local(currentRank.getPictures().getAll_time().getCurrent_user().getId_user_local());
						currentUserPictures.setPoints(currentRank.getPictures().getAll_time().getCurrent_user().getPoints());
						currentUserPictures.setLevel_name_show(currentRank.getPictures().getAll_time().getCurrent_user().getLevel_name_show());
						currentUserPictures.setLevel(currentRank.getPictures().getAll_time().getCurrent_user().getLevel());
						currentUserPictures.setPicture_url(currentRank.getPictures().getAll_time().getCurrent_user().getPicture_url());
						currentUserPictures.setPicture_url_large(currentRank.getPictures().getAll_time().getCurrent_user().getPicture_url_large());
						currentUserPictures.setId_main_country(currentRank.getPictures().getAll_time().getCurrent_user().getId_main_country());
						currentUserPictures.setRemaining_to_rank(currentRank.getPictures().getAll_time().getCurrent_user().getRemaining_to_rank());
						currentUserPictures.setPictures(currentRank.getPictures().getAll_time().getCurrent_user().getPictures());
						currentUserPictures.setBelongs_to_this_ranking(currentRank.getPictures().getAll_time().getCurrent_user().getBelongs_to_this_ranking());
					}
				}
			}

			// All four lists were assigned at the top of this method, so this check always passes.
			// userRankYear is not checked but is also never null here.
			if (userRankRows30 != null && userRankRows != null && userRankRowsReviews != null && userRankRowsPictures != null) {
				// The lists come in the order partial, all-time points, reviews, pictures, year,
				// and the current-user rows follow in that same order.
				RankinUsersPagerAdapter adapter = new RankinUsersPagerAdapter(getSupportFragmentManager(), userRankRows30, userRankRows, userRankRowsReviews, userRankRowsPictures, userRankYear, currentUser30, currentUser, currentUserReviews, currentUserPictures, currentUserYear);

				mViewPager.setAdapter(adapter);
				// The tab strip is bound only after the pager has its adapter.
				mSlidingTabLayout.setViewPager(mViewPager);
				
				if (flag_alltime) {
					// Page indexes start at 0, so index 1 is the second page built by the adapter.
					mViewPager.setCurrentItem(1);
				}
			}
		}
	}
	
	/**
	 * Runs on its own thread so the session lookups and the analytics call stay off the main
	 * thread.
	 */
	public void screen_rank_users(){
		Thread t = new Thread(new Runnable() {
			public void run() {
				login_city();

				// The event is sent only when the city session reports logged in. The ids are
				// passed as strings by joining them with an empty string.
				if(getSessionCiudad().isLoggedIn()){		
					Analytics.with(RankingUsersActivity.this).screen("", "Ranking Usuarios", 
							new Properties()
					       .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
					       .putValue("ciudad_id_ext", ""+ getSessionCiudad().getCiudadInstance().getId())
					       .putValue("ciudad_id_int", ""+ getSessionCiudad().getCiudadInstance().getId_city_int())
					       .putValue("pais", getSessionCiudad().getPaisInstance().getName())
					       .putValue("pais_id", ""+ getSessionCiudad().getPaisInstance().getId()));
				}
			}
		});
		// Started and not joined, so onCreate returns at once and the event is sent whenever the
		// thread runs.
		t.start();
	}
}
