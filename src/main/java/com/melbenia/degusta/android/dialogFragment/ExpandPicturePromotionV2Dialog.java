/*
 * Shows a promotion picture full screen, loaded from the "url_picture" argument, with a close icon
 * that dismisses the dialog.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.lib.PicassoCache;

public class ExpandPicturePromotionV2Dialog extends DialogFragment {

	DegustaBaseActivity mActivity;
    /**
     * Starts empty, so the isEmpty check holds when there are no arguments or the key is missing.
     */
    String url_picture = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
	    setHasOptionsMenu(true);
	    mActivity = (DegustaBaseActivity) getActivity();
	    if(getArguments() != null){
	         url_picture = getArguments().getString("url_picture", "");
	    }
	}

	@Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.dialog_fragment_expand_picture_promotion_v2, container);
	     
		 getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	     ImageView iw_promo = (ImageView) view.findViewById(R.id.iw_promo);
		 ImageView iw_close = (ImageView) view.findViewById(R.id.iw_close);
		 // No load is started for an empty URL, and the image view keeps its layout content.
		 if(!url_picture.isEmpty()){
			 PicassoCache.getPicassoInstance(mActivity).load(url_picture)
			 .into(iw_promo);
         }

		 iw_close.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				// Dismisses even if the host has already saved its state.
 				dismissAllowingStateLoss();
 			}
 		});
	     
	     return view;
   }
	
}
