/*
 * Plays a given list of podcasts one after another and keeps its controls in step with the player.
 * The list travels through PreferencesUtils under PODCASTS_KEY: start saves it, onCreate reads and
 * then removes it, and onSaveInstanceState writes it back. ShuffledPodcastAdapter receives the
 * list and the shuffle mode, and the buttons ask it to toggle play, go back or skip forward.
 * EventBus events from the player refresh the title, the background image and the play/pause icon,
 * and a finished or failed stream moves on to the next podcast.
 */
package br.com.zenrarel.radiodow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenrarel.radiodow.Event.OnStreamErrorEvent;
import br.com.zenrarel.radiodow.Event.OnStreamFinishedEvent;
import br.com.zenrarel.radiodow.Event.OnStreamStartedEvent;
import br.com.zenrarel.radiodow.Event.ShuffledPodcastDestroyedEvent;
import br.com.zenrarel.radiodow.Event.StartedPlayingEvent;
import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.model.Constants;
import br.com.zenrarel.radiodow.model.Podcast;
import br.com.zenrarel.radiodow.player.RadioManager;
import br.com.zenrarel.radiodow.ui.Adapter.BasePodcastAdapter;
import br.com.zenrarel.radiodow.ui.Adapter.ShuffledPodcastAdapter;
import br.com.zenrarel.radiodow.ui.Base.BaseActivity;
import br.com.zenrarel.radiodow.util.ApplicationUtils;
import br.com.zenrarel.radiodow.util.PreferencesUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ShuffledPodcastActivity extends BaseActivity implements BasePodcastAdapter.PodcastActionListener{

    /**
     * The preferences key for the list. The intent itself carries only the shuffle mode.
     */
    private static final String PODCASTS_KEY = "PODCASTS_KEY";
    private static final String SHUFFLE_MODE = "SHUFFLE_MODE";

    @Bind(R.id.button_play) public ImageButton playButton;
    @Bind(R.id.text_podcast_title) public TextView podcastTitleTextView;
    @Bind(R.id.player_background) public ImageView playerBackground;
    @Bind(R.id.podcasts_recycler_view) public RecyclerView podcastsRecyclerView;
    ShuffledPodcastAdapter shuffledPodcastAdapter;
    ArrayList<Podcast> shuffledPodcasts;
    private int shuffleMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuffled_podcast);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without a stored list nothing below runs: no adapter is set and no events are received.
        if (getIntent() != null && PreferencesUtils.hasKey(this, PODCASTS_KEY)) {
            // When SHUFFLE_MODE is missing, the mode defaults to random, which selects the random
            // title. Any other value uses the chronological title.
            shuffleMode = getIntent().getIntExtra(SHUFFLE_MODE, Constants.SHUFFLE_MODE_RANDOM);
            setTitle(shuffleMode == Constants.SHUFFLE_MODE_RANDOM ? R.string.activity_shuffled_podcast_random_title : R.string.activity_shuffled_podcast_chrono_title);
            shuffledPodcasts = PreferencesUtils.get(this, PODCASTS_KEY, new TypeToken<ArrayList<Podcast>>() {}.getType());
            // The list is removed once read. onSaveInstanceState writes it back whenever the
            // activity's state is saved.
            PreferencesUtils.clear(this, PODCASTS_KEY);
            configureViews();
            // The second argument is the EventBus subscriber priority, taken from RadioManager.
            EventBus.getDefault().register(this, RadioManager.RECEIVE_SECOND);
        }
    }

    @Override
    protected void onDestroy() {
        // Posted first, then the activity unregisters itself from the bus.
        EventBus.getDefault().post(new ShuffledPodcastDestroyedEvent());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored again, so that an activity made anew, as after a rotation, reads the same list.
        PreferencesUtils.set(this, PODCASTS_KEY, shuffledPodcasts);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.button_previous)
    public void onPreviousButtonClick() {
        playPrevious();
    }

    @OnClick(R.id.button_next)
    public void onNextButtonClick() {
        playNext();
    }

    @OnClick(R.id.button_play)
    public void onPlayPauseButtonClick() {
        // The title and image are refreshed here. The play/pause icon is updated by the player
        // event handlers.
        shuffledPodcastAdapter.togglePlayingState();
        updatePodcastInfo(shuffledPodcastAdapter.getCurrentPodcast());
    }

    private void playPrevious() {
        shuffledPodcastAdapter.playPrevious();
    }

    private void playNext() {
        shuffledPodcastAdapter.playNext();
    }

    private void configureViews() {
        ApplicationUtils.configureRecyclerViewLinearLayout(this, podcastsRecyclerView);
        shuffledPodcastAdapter = new ShuffledPodcastAdapter(this, shuffledPodcasts, this, shuffleMode);
        podcastsRecyclerView.setAdapter(shuffledPodcastAdapter);
        Podcast currentPodcast = shuffledPodcastAdapter.getCurrentPodcast();
        // When the adapter reports no current podcast, the controls keep their layout defaults.
        if (currentPodcast != null) {
            updateControls(currentPodcast);
        }
    }

    public void onEvent(StartedPlayingEvent event) {
        updatePodcastInfo(event.currentPodcast);
        updatePlayingButtonState();
    }

    public void onEvent(OnStreamStartedEvent event) {
        updatePlayingButtonState();
    }

    @SuppressWarnings("unused")
    public void onEvent(OnStreamFinishedEvent event) {
        // Refreshes the icon for the ended stream, then asks the adapter to start the next
        // podcast.
        updatePlayingButtonState();
        playNext();
    }

    @SuppressWarnings("unused")
    public void onEvent(OnStreamErrorEvent event) {
        // Only errors other than HTTP data source exceptions skip ahead. An HTTP error leaves the
        // current podcast in place.
        if (!event.isHttpDataSourceException()) {
            playNext();
        }
    }


    private void updateControls(Podcast podcast) {
        updatePlayingButtonState();
        updatePodcastInfo(podcast);
    }

    private void updatePodcastInfo(Podcast podcast) {
        // A null podcast leaves both the title and the image unchanged.
        if (podcast != null) {
            podcastTitleTextView.setText(podcast.title);
            if (podcast.hasThumbnail()) {
                Picasso.with(this).load(podcast.image.thumb.getApiUrl()).into(playerBackground);
            } else {
                // Clears the drawable so the previous thumbnail does not stay behind a podcast
                // that has none.
                playerBackground.setImageDrawable(null);
                playerBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.window_background));
            }
        }
    }

    private void updatePlayingButtonState() {
        RadioManager radioManager = RadioManager.getInstance();
        // Shows the pause icon only while playing and not in the ended state. Every other case
        // shows the play icon.
        if (radioManager.isPlaying() && !radioManager.isOnEndedState()) {
            playButton.setImageResource(R.drawable.layer_list_pause);
        } else {
            playButton.setImageResource(R.drawable.layer_list_play);
        }
    }

    public static void start(Context context, ArrayList<Podcast> podcasts, int shuffleMode) {
        // The list must be saved before the activity starts, because onCreate proceeds only when
        // this key exists.
        PreferencesUtils.set(context, PODCASTS_KEY, podcasts);
        context.startActivity(new Intent(context, ShuffledPodcastActivity.class).putExtra(SHUFFLE_MODE, shuffleMode));
    }

    @Override
    public void onShareEvent(Podcast podcast) {
        ApplicationUtils.sharePodcast(this, podcast);
    }
}
