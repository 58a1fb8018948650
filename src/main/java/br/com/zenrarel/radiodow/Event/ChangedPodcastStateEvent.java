/*
 * Empty class with no fields or methods, so an instance carries no data beyond its type.
 */
package br.com.zenrarel.radiodow.Event;

public class ChangedPodcastStateEvent {
}
