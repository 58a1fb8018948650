/*
 * Wraps one ExoPlayer built for a single renderer and remembers the URI of the last prepared
 * stream. prepareStream stops the player, builds a fresh audio renderer fed by an OkHttp-backed
 * extractor source, starts playback once ready and makes a new PlayerControl. Pause and resume go
 * through PlayerControl, paired with abandoning or requesting audio focus.
 */
package br.com.zenrarel.radiodow.player;

import android.media.AudioManager;
import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.util.PlayerControl;
import com.squareup.okhttp.OkHttpClient;

public class RadioPlayer {

    /**
     * 64 KiB segments; 256 of them give a 16 MiB buffer limit for the sample source.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private ExoPlayer player;
    private PlayerControl playerControl;
    private Uri songUri;

    public RadioPlayer() {
        // One renderer, needing 1000 ms buffered to start and 5000 ms after a rebuffer.
        player = ExoPlayer.Factory.newInstance(1 , 1000, 5000);
        playerControl = new PlayerControl(player);
    }

    public void prepareStream(String url) {
        // Stopping and rewinding first keeps the previous stream from playing on while the new one
        // loads.
        player.stop();
        player.seekTo(0);
        // Must be set before makeAudioTrackRenderer, which reads songUri.
        songUri = Uri.parse(url);
        player.prepare(makeAudioTrackRenderer());
        player.setPlayWhenReady(true);
        playerControl = new PlayerControl(player);
    }

    private TrackRenderer makeAudioTrackRenderer() {
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        DataSource dataSource = new OkHttpDataSource(new OkHttpClient(), "title", null);
        ExtractorSampleSource audioSampleSource = new ExtractorSampleSource(songUri, dataSource, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
        return new MediaCodecAudioTrackRenderer(audioSampleSource, MediaCodecSelector.DEFAULT);
    }

    public void stop() {
        player.stop();
    }

    public void togglePlayingState(AudioManager audioManager, AudioManager.OnAudioFocusChangeListener audioFocusChangeListener) {
        if(playerControl.isPlaying()){
            playerControl.pause();
            audioManager.abandonAudioFocus(audioFocusChangeListener);
        } else {
            // Resumes only when focus is granted; a refused request leaves the player paused.
            int success = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (success == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) playerControl.start();
        }
    }

    public ExoPlayer getExoplayer() {
        return player;
    }

    public boolean isPlaying() {
        return playerControl.isPlaying();
    }

    public int getTrackDuration() {
        return playerControl.getDuration();
    }

    public void release() {
        player.release();
    }

    public Uri getSongUri() {
        return songUri;
    }
}
