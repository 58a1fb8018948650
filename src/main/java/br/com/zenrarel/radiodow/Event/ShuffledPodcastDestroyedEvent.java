/*
 * No fields or methods; instances differ from others by type alone.
 */
package br.com.zenrarel.radiodow.Event;

public class ShuffledPodcastDestroyedEvent {
}
