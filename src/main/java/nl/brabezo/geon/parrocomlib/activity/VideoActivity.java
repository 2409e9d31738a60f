/*
 * Builds an ExoPlayer for the URI from the intent and renders it into a TextureView inside a
 * container. Remote http and https URIs are read through the video cache, and other URIs are read
 * directly. When the player reports the video size, fitVideo resizes the texture view to fit the
 * container. A framework MediaController, bound through the inner PlayerControl adapter, appears
 * when the container is tapped. The player is paused in onPause and released in onDestroy.
 */
package nl.brabezo.geon.parrocomlib.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.video.VideoSize;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.util.BitmapUtil;

/**
 * Plays a video attachment full screen ("video_uri", with "video_filename" as its title). The
 * preview it was opened from moves into place as a shared element ("VIDEO_PREVIEW_TRANSITION").
 */
public class VideoActivity extends AppCompatActivity {

    /**
     * Created in onCreate and driven by PlayerControl, and released in onDestroy, so it must not
     * be used after that.
     */
    private SimpleExoPlayer player;
    private FrameLayout videoContainer;
    private TextureView videoView;
    private MediaController mediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        videoContainer = findViewById(R.id.video_container);
        videoView = findViewById(R.id.video_view);
        ViewCompat.setTransitionName(videoContainer, getIntent().getStringExtra("VIDEO_PREVIEW_TRANSITION"));
        ((TextView) findViewById(R.id.video_title)).setText(getIntent().getStringExtra("video_filename"));

        // onCreate expects the "video_uri" extra to be present, as it is parsed directly.
        Uri videoUri = Uri.parse(getIntent().getStringExtra("video_uri"));
        // The default factory reads local, content and network URIs. For remote URIs it becomes
        // the upstream of the cache below.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this);
        if ("http".equals(videoUri.getScheme()) || "https".equals(videoUri.getScheme())) {
            // Downloaded videos are kept in the app's video cache, so watching one again needs no
            // new download.
            dataSourceFactory = new CacheDataSource.Factory()
                    .setCache(BitmapUtil.getSimpleCacheForVideo(this))
                    .setUpstreamDataSourceFactory(dataSourceFactory);
        }

        player = new SimpleExoPlayer.Builder(this).build();
        // Frames are drawn into the texture view, whose layout size fitVideo sets once the video
        // size is known.
        player.setVideoTextureView(videoView);
        player.addListener(new Player.Listener() {
            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                fitVideo(videoSize);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // A playback error only shows a toast, and the activity stays open.
                Toast.makeText(VideoActivity.this, Constants.getString(R.string.video_play_failed), Toast.LENGTH_LONG).show();
            }
        });
        player.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUri)));
        player.prepare();
        // Playback starts on its own once enough media is buffered.
        player.setPlayWhenReady(true);

        mediaController = new MediaController(this);
        mediaController.setMediaPlayer(new PlayerControl());
        // The controls are placed over the video container.
        mediaController.setAnchorView(videoContainer);
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controls stay hidden until the first tap, and MediaController hides them
                // again after its default timeout.
                mediaController.show();
            }
        });
    }

    /**
     * Scales the video to the largest size that fits the screen, keeping its proportions.
     */
    private void fitVideo(VideoSize videoSize) {
        // Skips an unknown video size and a container that is not laid out yet, either of which
        // would give a zero or infinite scale.
        if (videoSize.width == 0 || videoSize.height == 0 || videoContainer.getWidth() == 0) {
            return;
        }
        // The pixel aspect ratio turns the stored width into the display width, e.g. 720 wide at a
        // ratio of 1.4222 becomes 1024.
        float videoWidth = videoSize.width * videoSize.pixelWidthHeightRatio;
        // The smaller of the two ratios fits the whole video. For example, 1280x720 in a 1080x1920
        // container gives min(0.84375, 2.667) = 0.84375, so the view becomes 1080x608.
        float scale = Math.min(videoContainer.getWidth() / videoWidth, videoContainer.getHeight() / (float) videoSize.height);

        // This cast requires the video view to sit directly in a FrameLayout in the layout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = Math.round(videoWidth * scale);
        layoutParams.height = Math.round(videoSize.height * scale);
        videoView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is paused, not released, so its position is kept. No onResume restarts
        // playback, so the user resumes it with the controls.
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is hidden before the player it drives is released.
        mediaController.hide();
        player.release();
    }

    /**
     * Lets the standard media controls drive the player.
     */
    private class PlayerControl implements MediaController.MediaPlayerControl {

        @Override
        public void start() {
            player.play();
        }

        @Override
        public void pause() {
            player.pause();
        }

        @Override
        public int getDuration() {
            // Until the media is prepared, the player's duration is an unknown negative value,
            // which is reported here as 0.
            return (int) Math.max(player.getDuration(), 0);
        }

        @Override
        public int getCurrentPosition() {
            return (int) player.getCurrentPosition();
        }

        @Override
        public void seekTo(int position) {
            player.seekTo(position);
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return player.getBufferedPercentage();
        }

        @Override
        public boolean canPause() {
            // Every video is treated as pausable and as seekable in both directions.
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return player.getAudioSessionId();
        }
    }
}
