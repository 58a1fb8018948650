/*
 * Looks up each view that SearchPodcastsActivity binds by its resource id, casts it where the
 * field has a narrower type than View, and stores it in the matching field. The search button also
 * gets a click listener that calls searchPodcast. unbind sets the same seven fields back to null,
 * so the activity no longer holds the views.
 */
package br.com.zenrarel.radiodow.ui;

import android.view.View;

import br.com.zenrarel.radiodow.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SearchPodcastsActivity$$ViewBinder<T extends br.com.zenrarel.radiodow.ui.SearchPodcastsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted text names the
    // field in that error. The lookups run in order, so the first missing view stops the binding.
    view = finder.findRequiredView(source, R.id.search_type_spinner, "field 'searchTypeSpinner'");
    target.searchTypeSpinner = finder.castView(view, R.id.search_type_spinner, "field 'searchTypeSpinner'");
    view = finder.findRequiredView(source, R.id.search_spinner, "field 'searchSpinner'");
    target.searchSpinner = finder.castView(view, R.id.search_spinner, "field 'searchSpinner'");
    view = finder.findRequiredView(source, R.id.separetor_view, "field 'separatorView'");
    target.separatorView = view;
    view = finder.findRequiredView(source, R.id.choose_date_text_view, "field 'dateTextView'");
    target.dateTextView = finder.castView(view, R.id.choose_date_text_view, "field 'dateTextView'");
    view = finder.findRequiredView(source, R.id.open_search_edit_text, "field 'keywordEditText'");
    target.keywordEditText = finder.castView(view, R.id.open_search_edit_text, "field 'keywordEditText'");
    view = finder.findRequiredView(source, R.id.open_search_edit_text_container, "field 'keywordEditTextContainer'");
    target.keywordEditTextContainer = view;
    view = finder.findRequiredView(source, R.id.search_podcast_button, "field 'searchPocastButton' and method 'searchPodcast'");
    target.searchPocastButton = finder.castView(view, R.id.search_podcast_button, "field 'searchPocastButton'");
    // ButterKnife's debouncing listener ignores rapid repeat taps, so a quick double tap does not
    // call searchPodcast twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.searchPodcast();
      }
    });
  }

  @Override public void unbind(T target) {
    target.searchTypeSpinner = null;
    target.searchSpinner = null;
    target.separatorView = null;
    target.dateTextView = null;
    target.keywordEditText = null;
    target.keywordEditTextContainer = null;
    target.searchPocastButton = null;
  }
}
