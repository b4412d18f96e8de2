/*
 * Shows a full-screen dialog telling the user a section is reserved for members, with a two-page
 * feature carousel and content that depends on login. Logged-in users see a level progress bar,
 * the points still missing and a button to the points screen. Everyone else sees a button that
 * opens the same screen with a login option and closes this dialog. The toolbar starts transparent
 * with a white back arrow and fades toward the environment color as the scroll view moves. On
 * detach it can broadcast a close request to the list screen, and it slides the host's main layout
 * back into place.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.PointSystemActivity;
import com.melbenia.degusta.android.adapter.PagerSeccionFoodie;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.SeccionFoodiePageModel;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ExclusiveSectionDialog extends DialogFragment {

	DegustaBaseActivity mActivity;
	TextView tw_title;
	TextView tw_foodie_left_points;
	ScrollView scrollView;
	ViewPager vp_features;
	Button btn_be_foodie;
	Button btn_win_points;
	ImageView iw_icon_foodie;
	RoundCornerProgressBar round_progress_bar;
	View holder_progress_division;
	View holder_progress;
	/**
	 * Read from the "close_list" argument and false when that is missing; onDetach uses it to
	 * decide whether to send the close broadcast.
	 */
	boolean close_list = false;
	/**
	 * Base toolbar color chosen by environment in onCreateView; the scroll listener applies it
	 * with varying alpha.
	 */
	int mToolbarBackgroundColor;
	/**
	 * Assigned in crear_toolbar at the end of onCreateView; the scroll listener and
	 * changeBackButtonColor both need it set.
	 */
	Toolbar toolbar_dialog;

	public void set_status_bar_color(int color){

		if (getDialog() == null){
			return;
		}

		Dialog dialog = getDialog();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// A positive value is treated as a color resource id with dark status bar icons; zero or
		// negative uses the environment-based default.
		if(color > 0){
			dialog.getWindow().getDecorView().setSystemUiVisibility(0);
			dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, color));
		}else{

			SessionCommonPref session = new SessionCommonPref(mActivity);
			// Below Android M the default branch only sets the two window flags above.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //If background light then set dark gray the status bar icons and info/number

				//Sandbox environment gets its own status bar color
				if(session.get_environment().equalsIgnoreCase("https://sandbox.foodguide.example/"))
					dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.tuscany_yellow));
				else
					dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.white));
			}
		}

	}
	
	/**
	 * Tints the standard back arrow drawable with the given color resource and makes it the
	 * toolbar's navigation icon; nothing changes if the drawable cannot be loaded.
	 */
	public void changeBackButtonColor(int colorId){
		 Drawable backArrow = ContextCompat.getDrawable(mActivity, R.drawable.abc_ic_ab_back_material);
		 if (null != backArrow) {
		     backArrow.setColorFilter(ContextCompat.getColor(mActivity, colorId), PorterDuff.Mode.SRC_ATOP);
		    toolbar_dialog.setNavigationIcon(backArrow);
		 }
	 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
	    setHasOptionsMenu(true);
	    mActivity = (DegustaBaseActivity) getActivity();
	    
	    if(getArguments() != null){
		    close_list = getArguments().getBoolean("close_list", false);
		}
	}
	
	@Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.dialog_fragment_exclusive_section, container);

		 getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		 scrollView = (ScrollView) view.findViewById(R.id.scrollview);
		 tw_foodie_left_points = (TextView) view.findViewById(R.id.tw_foodie_left_points);
		 tw_title = (TextView) view.findViewById(R.id.tw_title);
		 vp_features = (ViewPager) view.findViewById(R.id.vp_features);
		 // A 0 dp page margin keeps the pages edge to edge, with a transparent margin drawable.
		 vp_features.setPageMargin((int) UtilsDegusta.convertDpToPixel(0, mActivity));
		 vp_features.setPageMarginDrawable(android.R.color.transparent);
		 round_progress_bar = (RoundCornerProgressBar) view.findViewById(R.id.round_progress_bar);
		 btn_win_points = (Button) view.findViewById(R.id.btn_win_points);
		 btn_be_foodie = (Button) view.findViewById(R.id.btn_be_foodie);
		 holder_progress_division = view.findViewById(R.id.holder_progress_division);
		 holder_progress = view.findViewById(R.id.holder_progress);
		 iw_icon_foodie =  (ImageView) view.findViewById(R.id.iw_icon_foodie);
		 round_progress_bar.setProgressColor(Color.parseColor("#4388E8"));
		 CirclePageIndicator circleIndicator = (CirclePageIndicator) view.findViewById(R.id.circle_indicator);

		 // The two carousel pages are built in code, and their descriptions carry HTML strong tags
		 // that are handed to PagerSeccionFoodie as they are.
		 List<SeccionFoodiePageModel> itemsViewpager = new ArrayList<>();

		 SeccionFoodiePageModel item1 = new SeccionFoodiePageModel();
		 item1.setTitle("Descuentos Increibles");
		 item1.setDescription("Recibe descuentos \u00fanicos para <strong>Miembro Foodie</strong>");
		 item1.setPicture_background(R.drawable.bg_exclusivo_foodie_1);
		 itemsViewpager.add(item1);

		 SeccionFoodiePageModel item2 = new SeccionFoodiePageModel();
		 item2.setTitle("Foodie Meetup");
		 item2.setDescription("Asiste a degustaciones en los <strong>mejores restaurantes</strong>");
		 item2.setPicture_background(R.drawable.bg_exclusivo_foodie_2);
		 itemsViewpager.add(item2);

		 PagerSeccionFoodie pagerAdapter = new PagerSeccionFoodie(mActivity, itemsViewpager);
		 vp_features.setAdapter(pagerAdapter);
		 // The indicator is bound after the adapter is set, so it sees both pages.
		 circleIndicator.setViewPager(vp_features);

		 //COLOR TOOLBAR
		 SessionCommonPref session = new SessionCommonPref(mActivity);
		 // The sandbox environment gives a yellow opaque toolbar and any other environment a white
		 // one, matching set_status_bar_color.
		 if(session.get_environment().equalsIgnoreCase("https://sandbox.foodguide.example/"))
				mToolbarBackgroundColor = getResources().getColor(R.color.tuscany_yellow);
		 else
				mToolbarBackgroundColor = getResources().getColor(R.color.white);

		 tw_title.setText(Html.fromHtml("Para acceder a esta secci\u00f3n debes ser <strong>Miembro Foodie</strong>"));

		 // The session is initialised before it is read; the logged-in branch needs the session,
		 // user instance and user data all non-null, and isLoggedIn must be true.
		 mActivity.init_session();
		 if(mActivity.getSessionDg() != null && mActivity.getSessionDg().getUserInstance() != null && mActivity.getSessionDg().getUserInstance().getUser_data() != null && mActivity.getSessionDg().isLoggedIn()){
			 //Session
			 int left_points = 250 - mActivity.getSessionDg().getUserInstance().getUser_data().getPoints();
			 // Missing points are 250 minus the user's points, so 180 points leave 70. The bar
			 // runs from 0 to 4, and progress is level minus one plus the level percentage over
			 // 100: level 2 at 50 percent gives 1.5.
			 round_progress_bar.setMax(4);
			 double progress = 0;
			 progress = mActivity.getSessionDg().getUserInstance().getUser_data().getLevel() - 1 + ((double)mActivity.getSessionDg().getUserInstance().getUser_data().getCurrent_level_progress()/100);
			 round_progress_bar.setProgress((float)progress);

			 // When the missing points are zero or negative, the message is hidden.
			 if(left_points > 0){
				 tw_foodie_left_points.setText(Html.fromHtml("Te falt\u00e1n <strong>" + left_points + " puntos</strong> para disfrutar de <font color=#4388E8><strong>Beneficios exclusivos</strong></font>"));
				 tw_foodie_left_points.setVisibility(View.VISIBLE);
			 }else{
				 tw_foodie_left_points.setVisibility(View.GONE);
			 }

			 iw_icon_foodie.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_foodie_house));
			 btn_win_points.setVisibility(View.VISIBLE);
			 btn_be_foodie.setVisibility(View.GONE);
			 holder_progress.setVisibility(View.VISIBLE);
			 holder_progress_division.setVisibility(View.VISIBLE);
			 round_progress_bar.setVisibility(View.VISIBLE);

		 }else{
			 //No Session
			 iw_icon_foodie.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_vip_foodie));
			 // Without a session only the join button and its icon stay visible; the progress
			 // views and points text are hidden.
			 btn_win_points.setVisibility(View.GONE);
			 btn_be_foodie.setVisibility(View.VISIBLE);
			 holder_progress.setVisibility(View.GONE);
			 holder_progress_division.setVisibility(View.GONE);
			 round_progress_bar.setVisibility(View.GONE);
			 tw_foodie_left_points.setVisibility(View.GONE);
		 }

		 //SCROLLVIEW
		 if(scrollView != null){

			 final int top_riv = (int) UtilsDegusta.convertDpToPixel(80, mActivity); //Scroll distance at which the toolbar becomes fully opaque
			 final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener(){
				 @Override
				 public void onScrollChanged() {
					 final int scrollY = scrollView.getScrollY(); // For ScrollView
					 // At or beyond the threshold the toolbar is fully opaque and the arrow is
					 // black.
					 if(scrollY >= top_riv){
						 UtilsDegusta.setBackgroundAlpha(toolbar_dialog, 1, mToolbarBackgroundColor);
						 changeBackButtonColor(R.color.black);
					 }else{
						 // Alpha is scrollY as a fraction of the threshold: with a 240 px
						 // threshold and scrollY 60, 60*100/240 = 25, then /100 gives 0.25.
						 float alpha = ((float)scrollY*100/(float)top_riv)/100;
						 if(alpha > 0){
							 UtilsDegusta.setBackgroundAlpha(toolbar_dialog, alpha, mToolbarBackgroundColor);
							 changeBackButtonColor(R.color.black);
						 }else{
							 // At scrollY 0 the toolbar is fully transparent and the arrow returns
							 // to white.
							 UtilsDegusta.setBackgroundAlpha(toolbar_dialog, 0, mToolbarBackgroundColor);
							 changeBackButtonColor(R.color.white);
						 }
					 }
				 }
			 };
			 // The scroll listener is attached on touch rather than up front; removing it before
			 // adding keeps a single registration however many touch events arrive.
			 scrollView.setOnTouchListener(new View.OnTouchListener() {

				 @Override
				 public boolean onTouch(View v, MotionEvent event) {
					 scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
					 scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
					 // Returning false leaves the touch to the scroll view, so scrolling still
					 // works.
					 return false;
				 }
			 });
		 }

		 btn_win_points.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 if(UtilsDegusta.isFirstClick()){
					 // Opens the points screen without closing this dialog.
					 Intent points = new Intent(mActivity, PointSystemActivity.class);
					 startActivity(points);
				 }
			 }
		 });

		 btn_be_foodie.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 if(UtilsDegusta.isFirstClick()){
					 Intent points = new Intent(mActivity, PointSystemActivity.class);
					 // The extra asks the points screen to show its login button; this dialog is
					 // then dismissed, allowing state loss so the dismissal can go through after
					 // the host has saved its state.
					 points.putExtra("show_login_btn", true);
					 startActivity(points);
					 dismissAllowingStateLoss();
				 }
			 }
		 });

	     // The toolbar title is blank; tw_title and the carousel carry the message.
	     set_title(view, "");
	     crear_toolbar(view);
	     
	     return view;
   }

	
	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() == null){
			return;
		}
	
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setLayout(width, height);
		getDialog().getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);
		set_status_bar_color(0);
	}

	
	@Override
	public void onDetach() {
		
		// The broadcast uses the action "ListaActivity.ACTION_CLOSE" and is limited to this app's
		// package.
		if(close_list){
			Intent i = new Intent("ListaActivity.ACTION_CLOSE");
			i.setPackage(mActivity.getPackageName());                                                  
			mActivity.sendBroadcast(i);
		}
		
		//ANIMATE THE MAIN LAYOUT
		View mainLayout = getActivity().findViewById(R.id.main);
		
		// Slides the host's main layout back to zero vertical translation over 400 ms.
		mainLayout.animate()
		.translationY(0)
		.setDuration(400)
		    .setListener(new AnimatorListenerAdapter() {
		      @Override
		      public void onAnimationEnd(Animator animation) {
		        super.onAnimationEnd(animation);
		      }

		      @Override
		      public void onAnimationStart(Animator animation) {
		        super.onAnimationStart(animation);
		      }
		    });
		
		// super.onDetach runs last, so mActivity and getActivity are used while the fragment is
		// still attached.
		super.onDetach();
	}
	
	public void set_title(View view, String title){
	    TextView toolbar_title = (TextView) view.findViewById(R.id.toolbar_title_dialog);
	    toolbar_title.setText(title);
	 }
	
	 public void crear_toolbar(View view){
		 
		// Stores the toolbar for later scroll updates; the first arrow is tinted white to match
		// the transparent toolbar at scroll zero.
		toolbar_dialog = (Toolbar) view.findViewById(R.id.toolbar_degusta_dialog);
		Drawable backArrow = ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_back);
		backArrow.setColorFilter(ContextCompat.getColor(mActivity, R.color.white), PorterDuff.Mode.SRC_ATOP);
		toolbar_dialog.setNavigationIcon(backArrow);
		toolbar_dialog.setNavigationOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	         dismiss();
	      }
	    });
	    
	 }

	 
	
}
