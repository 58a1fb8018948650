/*
 * RecyclerView adapter that lists podcasts after a number of header rows that each subclass
 * defines. Adapter positions map to list indices by subtracting getHeaderCount. Taps on a row's
 * play button go to playPodcast, which drives the RadioManager singleton, posts playback events
 * and redraws. While attached, the adapter listens on EventBus for stream events and refreshes
 * every row so each play/pause icon matches RadioManager. currentPodcast is the shared cursor that
 * playNext, playPrevious and togglePlayingState move from.
 */
package br.com.zenrarel.radiodow.ui.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenrarel.radiodow.Event.OnStreamErrorEvent;
import br.com.zenrarel.radiodow.Event.OnStreamFinishedEvent;
import br.com.zenrarel.radiodow.Event.OnStreamStartedEvent;
import br.com.zenrarel.radiodow.Event.PodcastStartedEvent;
import br.com.zenrarel.radiodow.Event.RadioStartedEvent;
import br.com.zenrarel.radiodow.Event.StartedPlayingEvent;
import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.model.Podcast;
import br.com.zenrarel.radiodow.player.RadioManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public abstract class BasePodcastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept distinct from subclass header types; PodcastAdapter uses 0 for its header.
     */
    protected static final int TYPE_PODCAST_ITEM = 1;

    /**
     * Protected so subclasses can reorder it in place; it may be null, which getItemCount treats
     * as an empty list.
     */
    protected ArrayList<Podcast> podcasts;
    /**
     * May be null; sharePodcast checks before calling it.
     */
    private final PodcastActionListener actionListener;
    private Context context;
    /**
     * Found again by indexOf, so a reorder of the list does not lose it.
     */
    private Podcast currentPodcast;
    /**
     * Serializes playPodcast so two taps cannot interleave between the state check and the stream
     * preparation.
     */
    private final Object lock = new Object();

    public BasePodcastAdapter(Context context, ArrayList<Podcast> podcasts, PodcastActionListener actionListener) {
        this.podcasts = podcasts;
        this.context = context;
        this.actionListener = actionListener;
        // Marks the podcast already playing when the list is built, so next and previous start
        // from it rather than from the top.
        updateCurrentPodcast();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Subscribes with priority RECEIVE_FIRST only while attached and unsubscribes on detach, so
        // a detached list stops getting playback events.
        EventBus.getDefault().register(this, RadioManager.RECEIVE_FIRST);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Unregisters before the super call, mirroring the registration order on attach.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only podcast rows are built here; subclasses create their own row types and delegate the
        // rest, and any unknown type throws.
        switch (viewType) {
            case TYPE_PODCAST_ITEM:
                return new PodcastAdapterViewHolder(inflater.inflate(R.layout.list_podcasts_item, parent, false));
            default:
                throw new RuntimeException("What are you trying to do here son... You should only call super if know I can handle what are you sending me...");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows of other types fall through without binding, since header rows carry no podcast
        // data.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_PODCAST_ITEM:
                PodcastAdapterViewHolder podcastViewHolder = (PodcastAdapterViewHolder) holder;
                Podcast podcast = getItem(position);
                podcastViewHolder.format(podcast);
        }
    }

    @Override
    public int getItemCount() {
        if (podcasts == null) return 0;
        // Headers count as rows, e.g. 5 podcasts with 1 header gives 6.
        return podcasts.size() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is a podcast row unless a subclass overrides this for its headers.
        return TYPE_PODCAST_ITEM;
    }

    public abstract int getHeaderCount();

    /**
     * Does nothing unless RadioManager is playing; it picks the first podcast RadioManager reports
     * as loaded and leaves currentPodcast unchanged when none matches.
     */
    public void updateCurrentPodcast() {
        RadioManager radioManager = RadioManager.getInstance();
        if (radioManager.isPlaying() && podcasts != null) {
            for (Podcast podcast : podcasts) {
                if (RadioManager.getInstance().isCurrentlyLoaded(podcast)) {
                    setCurrentPodcast(podcast);
                    return;
                }
            }
        }
    }

    /**
     * Redraws all rows so the play/pause icons follow the new stream state.
     */
    public void onEvent(RadioStartedEvent event) {
        notifyDataSetChanged();
    }

    public void onEvent(OnStreamStartedEvent event) {
        notifyDataSetChanged();
    }

    public void onEvent(OnStreamFinishedEvent event) {
        notifyDataSetChanged();
    }

    /**
     * Shows the error, then flips the playing state through RadioManager and redraws the rows.
     */
    public void onEvent(OnStreamErrorEvent event) {
        Toast.makeText(context, event.getErrorMessage(context), Toast.LENGTH_SHORT).show();
        toggleCurrentPodcastState();
    }

    public ArrayList<Podcast> getPodcasts() {
        return podcasts;
    }

    /**
     * Subtracts the header count to reach the list index, e.g. with one header position 3 reads
     * podcasts.get(2); positions at or past the row count give null.
     */
    public Podcast getItem(int position) {
        return position < getItemCount() ? podcasts.get(position - getHeaderCount()) : null;
    }

    public Podcast getCurrentPodcast() {
        return currentPodcast;
    }

    public void setCurrentPodcast(Podcast currentPodcast) {
        this.currentPodcast = currentPodcast;
    }

    /**
     * Matches by id, then adds the header count because playPodcast takes adapter positions, not
     * list indices; a toast reports an id that is not in the list.
     */
    public void setCurrentPodcastAndPlay(long podcastId, boolean forceReplay) {
        for (Podcast podcast : podcasts) {
            if (podcast.id == podcastId) {
                playPodcast(podcasts.indexOf(podcast) + getHeaderCount(), forceReplay);
                return;
            }
        }
        Toast.makeText(context, R.string.adapter_podcast_not_found, Toast.LENGTH_LONG).show();
    }

    public void toggleCurrentPodcastState() {
        RadioManager.getInstance().togglePlayingState();
        notifyDataSetChanged();
    }

    public void playNext() {
        seekPodcasts(1);
    }

    public void playPrevious() {
        seekPodcasts(-1);
    }

    /**
     * index is an offset from the current podcast; with none selected it starts the first podcast
     * row. Moves that leave the list do nothing, e.g. playPrevious on list index 0 gives -1 and is
     * ignored, so there is no wraparound.
     */
    private void seekPodcasts(int index) {
        if (currentPodcast == null) {
            playPodcast(getHeaderCount(), false);
        } else {
            int currentPosition = podcasts.indexOf(currentPodcast);
            int nextIndex = currentPosition + index;
            if (nextIndex >= 0 && nextIndex < podcasts.size())
                playPodcast(nextIndex + getHeaderCount(), false);
        }
    }

    public class PodcastAdapterViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.text_view_title_podcast) TextView titlePodcastTextView;

        @Bind(R.id.text_view_duration_podcast) TextView durationPodcastTextView;

        @Bind(R.id.text_view_description_podcast) TextView descriptionPodcastTextView;

        @Bind(R.id.button_play_podcast) ImageButton playPodcastButton;

        @Bind(R.id.image_podcast_thumbnail) ImageView podcastThumbnailImageView;

        public PodcastAdapterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.button_play_podcast)
        public void onPlayPodcastButtonClick() {
            // getAdapterPosition already includes the header offset, which is what playPodcast
            // expects.
            playPodcast(getAdapterPosition(), false);
        }

        /**
         * The pause icon shows only while this podcast is loaded, RadioManager is playing and the
         * stream has not ended; every other case shows play.
         */
        public void updateStateButton(Podcast podcast) {
            RadioManager radioManager = RadioManager.getInstance();
            if (radioManager.isPlaying() && radioManager.isCurrentlyLoaded(podcast) && !radioManager.isOnEndedState()) {
                playPodcastButton.setImageResource(R.drawable.layer_list_pause);
                playPodcastButton.setColorFilter(ContextCompat.getColor(context, R.color.bg_1));
            } else {
                playPodcastButton.setImageResource(R.drawable.layer_list_play);
                playPodcastButton.setColorFilter(ContextCompat.getColor(context, R.color.white_color));
            }
        }

        /**
         * A null podcast fills the row with fixed sample text instead of data.
         */
        public void format(Podcast podcast) {
            if (podcast != null) {
                updateStateButton(podcast);
                titlePodcastTextView.setText(podcast.title);
                durationPodcastTextView.setText(podcast.getDuration());
                descriptionPodcastTextView.setText(podcast.description);

                // Both branches load an image, so a recycled row never keeps the previous
                // podcast's thumbnail; the placeholder shows while a remote thumbnail loads.
                if (podcast.hasThumbnail())
                    Picasso.with(itemView.getContext()).load(podcast.image.thumb.getApiUrl()).placeholder(R.drawable.podcast_placeholder).into(podcastThumbnailImageView);
                else
                    Picasso.with(itemView.getContext()).load(R.drawable.podcast_placeholder).into(podcastThumbnailImageView);
            } else {
                // If we don't have data, let's use mock data
                titlePodcastTextView.setText("Acme e Rio 2016 trazem o...");
                durationPodcastTextView.setText("20 min");
                descriptionPodcastTextView.setText("Sustainable Brands Pocket, evento sediado pela Acme e que integrará a ...");
            }
        }

        @OnClick(R.id.share_image_button)
        public void onSharePodcastButtonClick() {
            sharePodcast(getAdapterPosition());
        }
    }

    /**
     * A tap on the podcast that is already loaded and not ended only pauses or resumes it, unless
     * forceReplay also restarts the stream. Otherwise the audio URL is prepared,
     * PodcastStartedEvent is posted before StartedPlayingEvent, and all rows redraw.
     */
    public void playPodcast(int adapterPosition, boolean forceReplay) {
        synchronized (lock) {
            // currentPodcast is overwritten before the null check, so an out-of-range position
            // also clears it.
            currentPodcast = getItem(adapterPosition);
            // An empty list has nothing to play.
            if (currentPodcast == null) return;
            if (RadioManager.getInstance().isCurrentlyLoaded(currentPodcast) && !RadioManager.getInstance().isOnEndedState()) {
                toggleCurrentPodcastState();
                if (!forceReplay) {
                    return;
                }
            }
            RadioManager.getInstance().prepareStream(currentPodcast.audioFile.getApiUrl());
            EventBus.getDefault().post(new PodcastStartedEvent());
            EventBus.getDefault().post(new StartedPlayingEvent(currentPodcast));
            notifyDataSetChanged();
        }
    }

    /**
     * For a loaded podcast, playPodcast takes its toggle branch; with nothing selected, this
     * starts the first podcast row instead.
     */
    public void togglePlayingState() {
        if (currentPodcast == null) {
            playPodcast(getHeaderCount(), false);
        } else {
            playPodcast(podcasts.indexOf(currentPodcast) + getHeaderCount(), false);
        }
    }

    public interface PodcastActionListener {
        void onShareEvent(Podcast podcast);
    }

    /**
     * getItem may return null for an out-of-range position, and that null is passed to the
     * listener as is.
     */
    private void sharePodcast(int adapterPosition) {
        if (actionListener != null) {
            actionListener.onShareEvent(getItem(adapterPosition));
        }
    }
}
