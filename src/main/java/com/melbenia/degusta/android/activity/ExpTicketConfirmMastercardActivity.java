/*
 * Plays a full-screen success video from the app's assets, then forwards the purchase data to
 * ExperienceTicketConfirmationActivity. onCreate reads the four extras into fields, builds an
 * ExoPlayer with a progressive media source for the local file, starts playback and attaches it to
 * the PlayerView. A listener waits for the ended state, passes the same four values on, and
 * finishes this screen. onDestroy releases the player.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melbenia.degusta.android.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExpTicketConfirmMastercardActivity extends DegustaBaseActivity {

  String json_purchase;
  String json_experience;
  String json_params;
  double subtotal;
  private ExoPlayer player;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_experience_ticket_confirmation_mastercard);
    baseCreate(savedInstanceState, "ExpTicketConfirmMastercardActivity");

    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle("");
    }
    hideActionBar();
    set_status_bar_transparent();
    Bundle bundle = getIntent().getExtras();
    // If there are no extras, the fields keep their defaults: null for the strings and 0.0 for
    // subtotal.
    if (bundle != null) {
      // A missing key gives "" for purchase and experience but null for json_params, and that
      // value is forwarded unchanged.
      json_purchase = bundle.getString("json_purchase", "");
      json_experience = bundle.getString("json_experience", "");
      json_params = bundle.getString("json_params", null);
      subtotal = bundle.getDouble("subtotal", 0.0);
    }

    // The action bar is hidden and the status bar made transparent above, so the video can fill
    // the screen.
    PlayerView vw_video = findViewById(R.id.vw_video);

    player = new ExoPlayer.Builder(this).build();

    MediaItem mediaItem = new MediaItem.Builder()
        .setUri(Uri.parse("file:///android_asset/videos/mastercard_success_800x1280.mp4"))
        .build();

    // A progressive source suits a single plain MP4 file; the user agent is built from the
    // "Degusta" label and matters only for network requests.
    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
        new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Degusta"),
            new DefaultBandwidthMeter.Builder(this).build()))
        .createMediaSource(mediaItem);

    player.setPlayWhenReady(true);
    player.prepare(mediaSource);
    // Al terminar el video, continuar a la confirmación del ticket
    player.addListener(new Player.Listener() {
      @Override
      public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
        // Only the ended state acts; idle, buffering and ready changes pass through to the default
        // implementation.
        if (playbackState == Player.STATE_ENDED) {
          Intent intent = new Intent(ExpTicketConfirmMastercardActivity.this,
              ExperienceTicketConfirmationActivity.class);
          intent.putExtra("json_purchase", json_purchase);
          intent.putExtra("json_experience", json_experience);
          intent.putExtra("subtotal", subtotal);
          intent.putExtra("json_params", json_params);
          startActivity(intent);
          // Finishing here means back from the confirmation screen does not return to the video.
          finish();
        }
      }
    });
    vw_video.setPlayer(player);
  }

  @Override
  protected void onDestroy() {
    // Releasing before super.onDestroy() frees the decoder resources; setting the field to null
    // prevents a second release.
    if (player != null) {
      player.release();
      player = null;
    }
    super.onDestroy();
  }
}
