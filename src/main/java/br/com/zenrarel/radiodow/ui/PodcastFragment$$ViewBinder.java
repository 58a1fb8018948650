/*
 * Wires the podcast fragment's four view fields to views looked up by id in the given source, and
 * routes taps on the try-again button to the fragment's searchPodcastEmptyList. unbind clears the
 * same four fields.
 */
package br.com.zenrarel.radiodow.ui;

import android.view.View;

import br.com.zenrarel.radiodow.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PodcastFragment$$ViewBinder<T extends br.com.zenrarel.radiodow.ui.PodcastFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a missing id fails here, with the quoted field description in the
   * error. Each view is cast to its field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.podcasts_recycler_view, "field 'podcastsRecyclerView'");
    target.podcastsRecyclerView = finder.castView(view, R.id.podcasts_recycler_view, "field 'podcastsRecyclerView'");
    view = finder.findRequiredView(source, R.id.view_empty, "field 'emptyLinearLayout'");
    target.emptyLinearLayout = finder.castView(view, R.id.view_empty, "field 'emptyLinearLayout'");
    view = finder.findRequiredView(source, R.id.button_empty_try_again, "field 'tryAgainButton' and method 'searchPodcastEmptyList'");
    target.tryAgainButton = finder.castView(view, R.id.button_empty_try_again, "field 'tryAgainButton'");
    // The debouncing listener folds rapid repeated taps into one call.
    // PodcastFragment.showEmptyView may later replace this listener with its own action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.searchPodcastEmptyList();
      }
    });
    view = finder.findRequiredView(source, R.id.textview_empty_message, "field 'emptyTextViewText'");
    target.emptyTextViewText = finder.castView(view, R.id.textview_empty_message, "field 'emptyTextViewText'");
  }

  /**
   * Nulls every bound field so the fragment holds no references to the old view hierarchy.
   */
  @Override public void unbind(T target) {
    target.podcastsRecyclerView = null;
    target.emptyLinearLayout = null;
    target.tryAgainButton = null;
    target.emptyTextViewText = null;
  }
}
