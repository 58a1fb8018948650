/*
 * Wires the radio fragment's six view fields to views looked up by id in the given source. Taps on
 * the play/pause button call the fragment's changePlayerState.
 */
package br.com.zenrarel.radiodow.ui;

import android.view.View;

import br.com.zenrarel.radiodow.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class RadioFragment$$ViewBinder<T extends br.com.zenrarel.radiodow.ui.RadioFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: a missing id fails with the quoted description, and each found view
   * is cast to its field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.play_pause_button, "field 'playButton' and method 'changePlayerState'");
    target.playButton = finder.castView(view, R.id.play_pause_button, "field 'playButton'");
    // Attached to the play/pause view before the remaining lookups. The debouncing listener folds
    // a burst of taps into one changePlayerState call, so one tap cannot start and then
    // immediately stop the stream.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.changePlayerState();
      }
    });
    view = finder.findRequiredView(source, R.id.artistName, "field 'artistName'");
    target.artistName = finder.castView(view, R.id.artistName, "field 'artistName'");
    view = finder.findRequiredView(source, R.id.musicName, "field 'musicName'");
    target.musicName = finder.castView(view, R.id.musicName, "field 'musicName'");
    view = finder.findRequiredView(source, R.id.volume_seek_bar, "field 'volumeSeekBar'");
    target.volumeSeekBar = finder.castView(view, R.id.volume_seek_bar, "field 'volumeSeekBar'");
    view = finder.findRequiredView(source, R.id.now_on_radio, "field 'nowOnRadioTextView'");
    target.nowOnRadioTextView = finder.castView(view, R.id.now_on_radio, "field 'nowOnRadioTextView'");
    view = finder.findRequiredView(source, R.id.player_background_imageview, "field 'playerBackgroundImageView'");
    target.playerBackgroundImageView = finder.castView(view, R.id.player_background_imageview, "field 'playerBackgroundImageView'");
  }

  /**
   * Clears all six fields, releasing the old view hierarchy.
   */
  @Override public void unbind(T target) {
    target.playButton = null;
    target.artistName = null;
    target.musicName = null;
    target.volumeSeekBar = null;
    target.nowOnRadioTextView = null;
    target.playerBackgroundImageView = null;
  }
}
