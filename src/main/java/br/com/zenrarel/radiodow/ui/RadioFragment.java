/*
 * Plays a radio stream and shows what it is playing. When the view is made, it fetches the station
 * list to pick a stream URL, and it ties the volume seek bar to the music stream volume. It also
 * starts a timer that refreshes the stream's song metadata while the player plays. The play button
 * starts or pauses the stream through the RadioManager singleton, and the change-station screen's
 * result replaces the URL. radioStatus holds the fragment's own idea of playback; radioIsOn
 * combines it with whether RadioManager has currentUrl loaded. EventBus events for stream start,
 * stream error and podcast start update the dialog, labels and button.
 */
package br.com.zenrarel.radiodow.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenrarel.radiodow.Event.OnStreamErrorEvent;
import br.com.zenrarel.radiodow.Event.OnStreamStartedEvent;
import br.com.zenrarel.radiodow.Event.PodcastStartedEvent;
import br.com.zenrarel.radiodow.Event.RadioStartedEvent;
import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.RDApplication;
import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.model.RadioStation;
import br.com.zenrarel.radiodow.model.User;
import br.com.zenrarel.radiodow.player.RadioManager;
import br.com.zenrarel.radiodow.util.DialogUtils;
import br.com.zenrarel.radiodow.util.IcyStreamMeta;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RadioFragment extends Fragment implements IcyStreamMeta.MetadataCallback {

    /**
     * Request code matched in onActivityResult to recognise the change-station screen's result.
     */
    public static final int CHANGE_RADIO_STATION_CODE = 69;
    AudioManager audioManager;
    @Bind(R.id.play_pause_button)
    ImageButton playButton;
    @Bind(R.id.artistName)
    TextView artistName;
    @Bind(R.id.musicName)
    TextView musicName;
    @Bind(R.id.volume_seek_bar)
    SeekBar volumeSeekBar;
    @Bind(R.id.now_on_radio)
    TextView nowOnRadioTextView;
    @Bind(R.id.player_background_imageview)
    ImageView playerBackgroundImageView;
    /**
     * The fragment's own view of playback, separate from RadioManager's. It is set by
     * configurePlayer, toggleRadioStationState and PodcastStartedEvent.
     */
    RadioStatus radioStatus = RadioStatus.PAUSED;
    IcyStreamMeta icyStreamMeta;
    private RadioManager radioManager;
    private String currentUrl;
    private ProgressDialog progressDialog;
    /**
     * Created fresh with each view; cancelled in onDestroy.
     */
    private Timer metadataTimer;

    public static RadioFragment newInstance() {
        RadioFragment radioFragment = new RadioFragment();

        Bundle args = new Bundle();

        radioFragment.setArguments(args);

        return radioFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_radio, container, false);
        ButterKnife.bind(this, rootView);

        // Adds menu_radio's change-station item to the action bar.
        setHasOptionsMenu(true);

        // Built before getRadioStations, which shows it at once.
        progressDialog = DialogUtils.buildWaitDialog(rootView.getContext());

        getRadioStations();

        audioManager = (AudioManager) RDApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        // The seek bar range equals the music stream's volume index range. With a maximum of 15,
        // for example, the bar runs from 0 to 15 and its position is the volume index.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(curVolume);

        // The listener is attached after setProgress, so setting the initial position does not
        // write the volume back.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Flags of 0 change the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, 0);
            }
        });

        // The view may be made again for the same fragment, which is then already registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        TimerTask metadataTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer's thread. radioManager is checked for null because the
                // task is scheduled before radioManager is assigned below.
                if (radioManager != null && radioManager.isPlaying()) {
                    Log.d("RADIOPLAYER", "executando timer");
                    renewMetadata();
                }
            }
        };
        // Cancelled in onDestroy, or here when the view is made again.
        if (metadataTimer != null) metadataTimer.cancel();
        metadataTimer = new Timer("METADATAREFRESH");
        // First refresh after 5 seconds, then every 30 seconds, measured from the end of each run.
        metadataTimer.schedule(metadataTask, 5000, 30000);

        radioManager = RadioManager.getInstance();

        setupRadioUi();


        return rootView;
    }

    @Override
    public void onStop() {
        // Dismissing here keeps a wait dialog from outliving the visible fragment, for example
        // while a stream is still starting.
        progressDialog.dismiss();

        super.onStop();
    }

    private void setupRadioUi() {
        User user = User.getCurrent();

        // Without a user or a selected country, the label and background keep their layout
        // defaults.
        if (user != null && user.selectedCountry != null) {
            nowOnRadioTextView.setText(getString(R.string.fragment_radio_now_on_dow, user.selectedCountry.name));

            // With no background URL for the country, the bundled img_radio drawable is loaded
            // instead.
            if (user.selectedCountry.getRadioImageBackgroundUrl() != null) {
                Picasso.with(getContext()).load(user.selectedCountry.getRadioImageBackgroundUrl()).into(playerBackgroundImageView);
            } else {
                Picasso.with(getContext()).load(R.drawable.img_radio).into(playerBackgroundImageView);
            }
        }

    }

    private boolean radioIsOn() {
        // All three conditions must hold. For example, after the station picker sets currentUrl to
        // B while stream A is loaded, the radio counts as off.
        return currentUrl != null && RadioManager.getInstance().isCurrentlyLoaded(Uri.parse(currentUrl)) && radioStatus == RadioStatus.PLAYING;
    }

    /**
     * Builds a URL from currentUrl and starts IcyStreamMeta with this fragment as its callback,
     * which later receives onMetadataCallback.
     */
    private void renewMetadata(){
        URL streamUrl = null;
        try {
            streamUrl = new URL(currentUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        icyStreamMeta = new IcyStreamMeta(streamUrl,this);
        icyStreamMeta.execute();
    }

    private void getRadioStations() {
        progressDialog.show();
        // Every path dismisses the dialog. An empty list or a failure leaves currentUrl null, so
        // the play button shows the no-stations toast.
        APIClient.getServices().getRadios(new Callback<ArrayList<RadioStation>>() {
            @Override
            public void success(ArrayList<RadioStation> radioStations, Response response) {
                if (radioStations == null || radioStations.size() == 0) {
                    progressDialog.dismiss();
                    return;
                }
                RadioStation radioStation = selectMobileStream(radioStations);
                currentUrl = radioStation.url;
                progressDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
            }
        });
    }

    // Prefers the AAC+ stream, otherwise falls back to the first station
    private RadioStation selectMobileStream(ArrayList<RadioStation> radioStations) {
        RadioStation radioStation = null;

        for (RadioStation radio : radioStations) {
            // Case-insensitive suffix match, so "Radio (AAC+)" qualifies. Stations with empty
            // names are skipped, and the first match wins.
            if (!TextUtils.isEmpty(radio.name) && radio.name.toLowerCase().endsWith("(aac+)")) {
                radioStation = radio;
                break;
            }
        }

        if (radioStation == null) {
            // Needs a non-empty list, which getRadioStations checks before calling.
            radioStation = radioStations.get(0);
        }

        return radioStation;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_radio, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.change_radio_station:
                ChangeRadioStationActivity.start(this, CHANGE_RADIO_STATION_CODE);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHANGE_RADIO_STATION_CODE && resultCode == Activity.RESULT_OK) {
            // An empty selection is ignored, and the current URL stays.
            if (!data.getStringExtra(ChangeRadioStationActivity.SELECTED_URL).isEmpty()) {
                // The chosen station is played from now on; a radio that is on switches to it.
                boolean radioWasOn = radioIsOn();
                currentUrl = data.getStringExtra(ChangeRadioStationActivity.SELECTED_URL);
                if (radioWasOn) {
                    startRadioStation();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the metadata refreshes and event delivery to this fragment.
        metadataTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes the dialog that startRadioStation opened, but only while this fragment's station is
     * the one playing.
     */
    public void onEvent(OnStreamStartedEvent event) {
        if (radioIsOn()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the event's message and closes the wait dialog, only while this fragment's station is
     * on.
     */
    public void onEvent(OnStreamErrorEvent errorEvent) {
        if (radioIsOn()) {
            Toast.makeText(getActivity(), errorEvent.getErrorMessage(getContext()), Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches metadata at once rather than waiting for the next timer run, then marks the radio as
     * playing.
     */
    private void configurePlayer() {
        renewMetadata();
        radioStatus = RadioStatus.PLAYING;
    }

    @OnClick(R.id.play_pause_button)
    protected void changePlayerState() {
        // currentUrl is null until a station list loads or the station picker supplies one.
        if (currentUrl == null) {
            Toast.makeText(getActivity(), R.string.fragment_radio_no_stations_available, Toast.LENGTH_LONG).show();
        } else {
            // If the radio is on, the toggle pauses it. Otherwise the stream is prepared from
            // currentUrl, which also covers a paused radio or one whose loaded stream no longer
            // matches.
            if (radioIsOn()) {
                toggleRadioStationState();
            } else {
                startRadioStation();
            }
            // The icon is updated after the state change so it reflects the new radioStatus.
            changeButtonState();
        }
    }

    private void startRadioStation() {
        // The dialog stays up until a stream start or stream error event dismisses it, or onStop
        // does.
        RadioManager.getInstance().prepareStream(currentUrl);
        Log.d("RADIOPLAYER", "STARTING");
        progressDialog.show();
        configurePlayer();
        // Announces the start to other EventBus subscribers.
        EventBus.getDefault().post(new RadioStartedEvent());
    }

    private void toggleRadioStationState() {
        // Pausing clears the labels and stops RadioManager. Resuming first restores the last
        // metadata received, then restarts the stream.
        if (radioStatus == RadioStatus.PLAYING) {
            Log.d("RADIOPLAYER", "PAUSING");
            radioStatus = RadioStatus.PAUSED;
            artistName.setText("");
            musicName.setText("");
            RadioManager.getInstance().stop();
        } else {
            radioStatus = RadioStatus.PLAYING;
            Log.d("RADIOPLAYER", "RESUMING");
            artistName.setText(currentArtist);
            musicName.setText(currentMusic);
            startRadioStation();
        }
    }

    /**
     * Another player started a podcast: the fragment marks itself paused and resets the icon and
     * labels. It does not call RadioManager here.
     */
    public void onEvent(PodcastStartedEvent event) {
        radioStatus = RadioStatus.PAUSED;
        changeButtonState();
        artistName.setText("");
        musicName.setText("");
    }

    private void changeButtonState() {
        // A paused radio shows the play icon; a playing one shows the pause icon.
        if (radioStatus.equals(RadioStatus.PAUSED)) {
            playButton.setImageResource(R.drawable.ic_radio_play);
        } else {
            playButton.setImageResource(R.drawable.ic_radio_pause);
        }
    }

    enum RadioStatus {PLAYING, PAUSED}

    /**
     * The last metadata received, cached so the labels can be restored when the radio resumes.
     */
    private String currentMusic;
    private String currentArtist;

    @Override
    public void onMetadataCallback(String title, String artist) {
        // The values are cached on every callback but shown only while this fragment's station is
        // on.
        currentArtist = artist;
        currentMusic = title;
        if (radioIsOn()) {
            Log.d("RADIOPLAYER", "NEW VALUES");
            artistName.setText(artist);
            musicName.setText(title);
        }
        Log.d("RADIOPLAYER", title);
        Log.d("RADIOPLAYER", artist);
    }
}
