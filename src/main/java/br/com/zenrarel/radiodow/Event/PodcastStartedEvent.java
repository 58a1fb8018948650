/*
 * Final and empty, so only the type itself can convey anything.
 */
package br.com.zenrarel.radiodow.Event;

public final class PodcastStartedEvent {
}
