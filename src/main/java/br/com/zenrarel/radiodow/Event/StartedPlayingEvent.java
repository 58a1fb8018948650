/*
 * Immutable holder for a Podcast that may be null. It is set once by the constructor, so readers
 * must handle the null case.
 */
package br.com.zenrarel.radiodow.Event;

import android.support.annotation.Nullable;

import br.com.zenrarel.radiodow.model.Podcast;

public class StartedPlayingEvent {

    @Nullable
    public final Podcast currentPodcast;

    public StartedPlayingEvent(@Nullable Podcast currentPodcast) {
        this.currentPodcast = currentPodcast;
    }
}
