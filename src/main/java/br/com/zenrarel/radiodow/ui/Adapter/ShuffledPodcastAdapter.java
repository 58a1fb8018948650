/*
 * BasePodcastAdapter variant with no header row whose list is reordered once, at construction, by
 * the given mode. It either shuffles the podcasts at random or sorts them by creation date, newest
 * first. The reorder happens on the list that was passed in, so the caller's list changes order as
 * well.
 */
package br.com.zenrarel.radiodow.ui.Adapter;

import android.content.Context;

import br.com.zenrarel.radiodow.model.Constants;
import br.com.zenrarel.radiodow.model.Podcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ShuffledPodcastAdapter extends BasePodcastAdapter{

    private final int shuffleMode;
    /**
     * Negates the natural order of createdAt to sort newest first, e.g. when podcast A is older
     * than B, compare(A, B) is positive, so B is placed before A.
     */
    private Comparator<Podcast> creationDateComparator = new Comparator<Podcast>() {
        @Override
        public int compare(Podcast podcast, Podcast podcast2) {
            return -(podcast.createdAt.compareTo(podcast2.createdAt));
        }
    };

    public ShuffledPodcastAdapter(Context context, ArrayList<Podcast> podcasts,
                                  PodcastActionListener actionListener, int mode) {
        super(context, podcasts, actionListener);
        shuffleMode = mode;
        // Runs after the super constructor, so updateCurrentPodcast saw the old order;
        // currentPodcast is an object reference that later indexOf lookups still find after the
        // reorder.
        shuffle();
    }

    // Random mode shuffles; any other mode sorts newest first
    private void shuffle() {
        if (shuffleMode == Constants.SHUFFLE_MODE_RANDOM) {
            // Called once only, so the order stays fixed for the adapter's lifetime.
            Collections.shuffle(podcasts);
        } else {
            Collections.sort(podcasts, creationDateComparator);
        }
    }

    @Override
    public int getHeaderCount() {
        // No header rows, so adapter positions equal list indices.
        return 0;
    }
}
