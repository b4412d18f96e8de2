/*
 * Shows one picture with a caption in a dialog that zooms in on open. The arguments supply the
 * caption, a picture URL and a large picture URL, each defaulting to empty. Each non-empty URL is
 * loaded through the shared Picasso instance into the same image view.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.lib.PicassoCache;

public class ExpandPictureDialog extends DialogFragment {

	String title_picture;
	String picture_url;
	String picture_url_large;
	View main_view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Without arguments all three fields stay null; the URL checks below cover null, and the
	    // caption is set as given.
	    if(getArguments() != null){
	    	title_picture = getArguments().getString("title_picture", "");
	    	picture_url = getArguments().getString("picture_url", "");
	    	picture_url_large = getArguments().getString("picture_url_large", "");
	    }
	}

	@Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 main_view = inflater.inflate(R.layout.dialog_fragment_expand_picture, container);
	     getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

	     ImageView iw_expand_picture = (ImageView) main_view.findViewById(R.id.iw_expand_picture);
	     TextView tw_title_picture = (TextView) main_view.findViewById(R.id.tw_title_picture);
	     tw_title_picture.setText(title_picture);
	     if(picture_url != null && !picture_url.isEmpty()){
	     	 PicassoCache.getPicassoInstance(getActivity()).load(picture_url)
				     .into(iw_expand_picture);
	     }

	     // The large URL is requested after the regular one into the same view, so when both are
	     // given the view ends up showing the large picture.
	     if(picture_url_large != null && !picture_url_large.isEmpty()){
	     	 PicassoCache.getPicassoInstance(getActivity()).load(picture_url_large)
				     .into(iw_expand_picture);
	     }

	     return main_view;
   }
	
	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() == null){
			return;
		}

		// The zoom animation is set in onStart, once the dialog window exists.
		getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_zoom);
	}

	
}
