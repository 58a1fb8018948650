/*
 * Connects ShuffledPodcastActivity to its layout. The recycler view, play button, title text and
 * background image are looked up by id and stored in fields. The play, previous and next buttons
 * get debouncing click listeners that call the matching activity methods. unbind nulls only the
 * four stored fields.
 */
package br.com.zenrarel.radiodow.ui;

import android.view.View;

import br.com.zenrarel.radiodow.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ShuffledPodcastActivity$$ViewBinder<T extends br.com.zenrarel.radiodow.ui.ShuffledPodcastActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, naming the quoted text in the error, so each
    // of these six views must exist in the layout.
    view = finder.findRequiredView(source, R.id.podcasts_recycler_view, "field 'podcastsRecyclerView'");
    target.podcastsRecyclerView = finder.castView(view, R.id.podcasts_recycler_view, "field 'podcastsRecyclerView'");
    view = finder.findRequiredView(source, R.id.button_play, "field 'playButton' and method 'onPlayPauseButtonClick'");
    target.playButton = finder.castView(view, R.id.button_play, "field 'playButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onPlayPauseButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.text_podcast_title, "field 'podcastTitleTextView'");
    target.podcastTitleTextView = finder.castView(view, R.id.text_podcast_title, "field 'podcastTitleTextView'");
    view = finder.findRequiredView(source, R.id.player_background, "field 'playerBackground'");
    target.playerBackground = finder.castView(view, R.id.player_background, "field 'playerBackground'");
    // Previous and next are looked up only to attach listeners. The activity keeps no field for
    // them, so unbind has nothing to clear.
    view = finder.findRequiredView(source, R.id.button_previous, "method 'onPreviousButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onPreviousButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.button_next, "method 'onNextButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onNextButtonClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.podcastsRecyclerView = null;
    target.playButton = null;
    target.podcastTitleTextView = null;
    target.playerBackground = null;
  }
}
