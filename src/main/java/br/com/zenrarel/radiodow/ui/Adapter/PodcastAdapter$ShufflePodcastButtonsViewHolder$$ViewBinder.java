/*
 * ButterKnife binder that gives the shuffle header row its two click handlers. Each button is
 * looked up by id and given a debouncing listener that calls the matching holder method.
 */
package br.com.zenrarel.radiodow.ui.Adapter;

import android.view.View;

import br.com.zenrarel.radiodow.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PodcastAdapter$ShufflePodcastButtonsViewHolder$$ViewBinder<T extends PodcastAdapter.ShufflePodcastButtonsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This view is needed only for its handler, so the description names the method rather than a
    // field.
    view = finder.findRequiredView(source, R.id.button_shuffle_randomly, "method 'OnShuffleRandomlyButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnShuffleRandomlyButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.button_shuffle_chronologically, "method 'OnShuffleChronologicallyButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnShuffleChronologicallyButtonClick();
      }
    });
  }

  /**
   * Left empty because bind assigns no holder fields, only listeners.
   */
  @Override public void unbind(T target) {
  }
}
