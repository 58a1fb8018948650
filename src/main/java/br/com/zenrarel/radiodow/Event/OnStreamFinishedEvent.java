/*
 * Carries no data; an instance is distinguished only by its type.
 */
package br.com.zenrarel.radiodow.Event;

public class OnStreamFinishedEvent {
}
