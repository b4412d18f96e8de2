/*
 * Pages through an experience's media in a ViewPager. Each page is either a Picasso-loaded image
 * or a looping ExoPlayer video. Pages whose type is "image" show the picture, and every other type
 * builds its own player that streams over HTTP. That player starts muted and has an icon that
 * toggles the volume. Only the page at position 0 starts playing as soon as it is created.
 * destroyItem releases a page's player before the pager removes the view, so each player lives
 * only as long as its page.
 */
package com.melbenia.degusta.android.adapter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ExperienceActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.model.ExperienceExtraInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

public class PicsExperienceAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private ExperienceActivity mActivity;
    /**
     * The array may be null, and getCount then reports zero pages.
     */
    ExperienceExtraInfo.ExperienceMedia[] arr_media;

    public PicsExperienceAdapter(ExperienceActivity context, ExperienceExtraInfo.ExperienceMedia[] arr_media) {
        this.inflater = LayoutInflater.from(context);
        mActivity = context;
        this.arr_media = arr_media;

    }

    @Override public int getCount() {
        if(arr_media!=null)
            return arr_media.length;
        else
            return 0;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        // Image pages also contain this view, so the null checks skip the release when no player
        // was attached.
        PlayerView vw_video = ((View) object).findViewById(R.id.vw_video);
        if (vw_video != null && vw_video.getPlayer() != null) {
            // The player is released and detached so its decoder and network resources are freed
            // with the page. Without this, every swiped-away video would keep its player alive.
            vw_video.getPlayer().release();
            vw_video.setPlayer(null);
        }
        container.removeView((View) object);
    }

    @Override public Object instantiateItem(ViewGroup pager, final int position) {
        View view = this.inflater.inflate(R.layout.layout_main_media_experience, pager, false);


        ImageView iw_picture = view.findViewById(R.id.iw_picture);
        PlayerView vw_video = view.findViewById(R.id.vw_video);
        RelativeLayout rl_holder = view.findViewById(R.id.holder_video);

        final ExperienceExtraInfo.ExperienceMedia mediaExperience = arr_media[position];

        // The type check ignores case. Any value other than "image" takes the video branch.
        if(mediaExperience.getType().equalsIgnoreCase("image")){
            PicassoCache.getPicassoInstance(mActivity).load(mediaExperience.getMedia_1x1())
                    .placeholder(R.drawable.placeholder_experiences)
                    .error(R.drawable.error_no_rest_picture)
                    .into(iw_picture);
            rl_holder.setVisibility(View.GONE);
            vw_video.setVisibility(View.GONE);
            iw_picture.setVisibility(View.VISIBLE);

        }else{

            rl_holder.setVisibility(View.VISIBLE);
            vw_video.setVisibility(View.VISIBLE);
            iw_picture.setVisibility(View.GONE);

            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Each video page gets its own player, which destroyItem releases.
            ExoPlayer player =  new ExoPlayer.Builder(mActivity).build();
            vw_video.setPlayer(player);

            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(Uri.parse(mediaExperience.getMedia_1x1()))
                    .build();

            DataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();

            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mediaItem);

            // Wrapping the source in LoopingMediaSource makes the video restart from the beginning
            // each time it ends.
            LoopingMediaSource loopingSource = new LoopingMediaSource(mediaSource);
            player.prepare(loopingSource);

            // Other video pages are prepared but stay paused, because the page at position 0 is
            // the only one told to play when ready.
            if(position ==0) {
                player.setPlayWhenReady(true);
            }


            // The lookup goes through the PlayerView's hierarchy, so the mute icon is part of that
            // view's layout.
            final ImageView iw_audio = vw_video.findViewById(R.id.iw_audio);

            // videos start muted
            if(player.getAudioComponent()!=null) {
                player.getAudioComponent().setVolume(0);
            }

            iw_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(player!=null && player.getAudioComponent() != null){
                       // A volume of 0 or less counts as muted. Because the page starts at 0, the
                       // first tap sets the volume to 1 and shows ic_audio_on, and the next tap
                       // sets it back to 0 with ic_audio_off.
                       if(player.getAudioComponent().getVolume()<= 0){
                            player.getAudioComponent().setVolume(1);
                            Drawable icon = ContextCompat.getDrawable(mActivity, R.drawable.ic_audio_on);
                            iw_audio.setImageDrawable(icon);
                        }else{
                            player.getAudioComponent().setVolume(0);
                            Drawable icon = ContextCompat.getDrawable(mActivity, R.drawable.ic_audio_off);
                            iw_audio.setImageDrawable(icon);
                        }
                    }
                }
            });

        }
       // The tag "view_media_" plus the position, for example "view_media_2", lets other code find
       // this page's view with findViewWithTag.
       view.setTag("view_media_" + position);
       pager.addView(view);
       return view;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a reference comparison is
        // enough.
        return view == object;
    }

}
