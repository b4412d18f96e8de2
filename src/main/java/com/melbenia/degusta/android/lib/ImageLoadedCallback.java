package com.melbenia.degusta.android.lib;

import android.view.View;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

/**
 * Picasso callback that hides the row's progress bar once the image is loaded. Subclasses
 * override onSuccess/onError and call super.onError to keep the bar hidden on failure.
 */
public class ImageLoadedCallback implements Callback {

    public ProgressBar progressBar;

    public ImageLoadedCallback(ProgressBar progBar) {
        progressBar = progBar;
    }

    @Override
    public void onSuccess() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(Exception e) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
