/*
 * Immutable holder that pairs a podcast id with a PodcastsRequest. The constructor sets both final
 * fields once, and readers access them directly.
 */
package br.com.zenrarel.radiodow.Event;

import br.com.zenrarel.radiodow.model.PodcastsRequest;

public class DeeplinkPodcastEvent {
    public final long podcastId;
    public final PodcastsRequest podcastsRequest;

    /**
     * Takes the request first and the id second, which is the reverse of the field order.
     */
    public DeeplinkPodcastEvent(PodcastsRequest podcastsRequest, long podcastId) {
        this.podcastsRequest = podcastsRequest;
        this.podcastId = podcastId;
    }
}
