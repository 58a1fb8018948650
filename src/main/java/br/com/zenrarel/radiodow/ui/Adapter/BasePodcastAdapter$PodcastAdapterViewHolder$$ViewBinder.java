/*
 * ButterKnife binder that wires a podcast row's views and click handlers into the holder fields.
 * bind looks up each view by id, casts it to its field type and assigns it. The play and share
 * buttons also get click listeners that call back into the holder. unbind later clears the fields
 * that bind set.
 */
package br.com.zenrarel.radiodow.ui.Adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenrarel.radiodow.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class BasePodcastAdapter$PodcastAdapterViewHolder$$ViewBinder<T extends BasePodcastAdapter.PodcastAdapterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field or method that needs this view, and it appears in the
    // error ButterKnife raises when the inflated layout has no view with this id.
    view = finder.findRequiredView(source, R.id.text_view_title_podcast, "field 'titlePodcastTextView'");
    target.titlePodcastTextView = finder.castView(view, R.id.text_view_title_podcast, "field 'titlePodcastTextView'");
    view = finder.findRequiredView(source, R.id.text_view_duration_podcast, "field 'durationPodcastTextView'");
    target.durationPodcastTextView = finder.castView(view, R.id.text_view_duration_podcast, "field 'durationPodcastTextView'");
    view = finder.findRequiredView(source, R.id.text_view_description_podcast, "field 'descriptionPodcastTextView'");
    target.descriptionPodcastTextView = finder.castView(view, R.id.text_view_description_podcast, "field 'descriptionPodcastTextView'");
    view = finder.findRequiredView(source, R.id.button_play_podcast, "field 'playPodcastButton' and method 'onPlayPodcastButtonClick'");
    target.playPodcastButton = finder.castView(view, R.id.button_play_podcast, "field 'playPodcastButton'");
    // The play button is both stored in a field and given a listener, so one lookup serves both,
    // and a debouncing listener suppresses rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPlayPodcastButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.image_podcast_thumbnail, "field 'podcastThumbnailImageView'");
    target.podcastThumbnailImageView = finder.castView(view, R.id.image_podcast_thumbnail, "field 'podcastThumbnailImageView'");
    // The share button is only needed for its click handler, so it has no holder field to assign.
    view = finder.findRequiredView(source, R.id.share_image_button, "method 'onSharePodcastButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSharePodcastButtonClick();
      }
    });
  }

  /**
   * Only fields that bind assigned are cleared; the share button has no field, so nothing of it is
   * nulled here.
   */
  @Override public void unbind(T target) {
    target.titlePodcastTextView = null;
    target.durationPodcastTextView = null;
    target.descriptionPodcastTextView = null;
    target.playPodcastButton = null;
    target.podcastThumbnailImageView = null;
  }
}
