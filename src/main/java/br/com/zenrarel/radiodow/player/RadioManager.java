/*
 * Process-wide singleton wrapping one RadioPlayer that handles audio focus and turns ExoPlayer
 * state changes into EventBus events. prepareStream asks for focus before loading a URL; focus
 * loss pauses or releases playback and focus gain resumes it. release drops the player and the
 * singleton together.
 */
package br.com.zenrarel.radiodow.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;

import br.com.zenrarel.radiodow.Event.OnStreamErrorEvent;
import br.com.zenrarel.radiodow.Event.OnStreamFinishedEvent;
import br.com.zenrarel.radiodow.Event.OnStreamStartedEvent;
import br.com.zenrarel.radiodow.RDApplication;
import br.com.zenrarel.radiodow.model.Podcast;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;

import de.greenrobot.event.EventBus;

public class RadioManager implements ExoPlayer.Listener, AudioManager.OnAudioFocusChangeListener {

    public static final int RECEIVE_FIRST = 1;
    public static final int RECEIVE_SECOND = 0;
    private static final String PLAYER = "RADIO_PLAYER";
    private static RadioManager instance = null;

    private final AudioManager audioManager;
    private RadioPlayer radioPlayer = new RadioPlayer();

    /**
     * Registers as player listener up front so state changes and errors from the first stream are
     * seen.
     */
    private RadioManager() {
        radioPlayer.getExoplayer().addListener(this);
        Context context = RDApplication.getContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized RadioManager getInstance() {
        if (instance == null) instance = new RadioManager();
        return instance;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Ready and buffering both post a started event, so subscribers may get it several times
        // per stream; ending posts finished and gives focus back.
        switch (playbackState){
            case ExoPlayer.STATE_READY:
            case ExoPlayer.STATE_BUFFERING:
                EventBus.getDefault().post(new OnStreamStartedEvent());
                break;
            case ExoPlayer.STATE_ENDED:
                EventBus.getDefault().post(new OnStreamFinishedEvent());
                audioManager.abandonAudioFocus(this);
                break;
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        audioManager.abandonAudioFocus(this);
        EventBus.getDefault().post(new OnStreamErrorEvent(error));
    }

    @Override
    public void onAudioFocusChange(int state) {
        // Transient loss pauses only when playing and gain resumes only when paused, both through
        // togglePlayingState; permanent loss abandons focus and releases the player if still
        // playing.
        if (state == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){
            if(isPlaying()) togglePlayingState();
        } else if (state == AudioManager.AUDIOFOCUS_GAIN){
            if (!isPlaying()) togglePlayingState();
        } else if (state == AudioManager.AUDIOFOCUS_LOSS){
            audioManager.abandonAudioFocus(this);
            if (isPlaying()) release();
        }
    }

    public void release() {
        radioPlayer.release();
        radioPlayer = null;
        // Clearing instance makes the next getInstance build a new manager with its own player and
        // listener.
        instance = null;
    }

    public void prepareStream(String currentUrl) {
        if (radioPlayer == null) {
            radioPlayer = new RadioPlayer();
            radioPlayer.getExoplayer().addListener(this);
        }
        // The stream loads only when focus is granted; otherwise the call does nothing and posts
        // no event.
        int success = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (success == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            radioPlayer.prepareStream(currentUrl);
            Log.d(PLAYER, currentUrl);
        }
    }

    public boolean isCurrentlyLoaded(Podcast podcast) {
        return isCurrentlyLoaded(makePodcastUri(podcast));
    }

    public boolean isCurrentlyLoaded(Uri newSong) {
        // A podcast counts as loaded only when its URI equals the last prepared one exactly; null
        // on either side gives false.
        return (radioPlayer.getSongUri() != null && newSong != null &&
                radioPlayer.getSongUri().compareTo(newSong) == 0);
    }

    public boolean isPlaying() {
        // A player still flagged as playing after reaching the ended state does not count as
        // playing.
        return radioPlayer != null && radioPlayer.isPlaying() && radioPlayer.getExoplayer().getPlaybackState() != ExoPlayer.STATE_ENDED;
    }

    public void togglePlayingState(){
        radioPlayer.togglePlayingState(audioManager, this);
    }

    public boolean isOnEndedState() {
        return radioPlayer.getExoplayer().getPlaybackState() == ExoPlayer.STATE_ENDED;
    }

    public void stop() {
        if (radioPlayer != null) radioPlayer.stop();
    }

    public static Uri makePodcastUri(Podcast podcast) {
        // Returns null for a null podcast; otherwise parses the audio file's full API URL.
        return podcast == null ? null : Uri.parse(podcast.audioFile.getApiUrl());
    }

}
