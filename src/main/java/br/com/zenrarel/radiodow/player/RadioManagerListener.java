/*
 * Callback contract with one no-argument method, onNewUriCallback.
 */
package br.com.zenrarel.radiodow.player;

public interface RadioManagerListener {
    void onNewUriCallback();
}
