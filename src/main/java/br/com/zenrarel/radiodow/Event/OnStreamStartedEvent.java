/*
 * A fieldless class whose instances mean something only through their type.
 */
package br.com.zenrarel.radiodow.Event;

public class OnStreamStartedEvent {
}
