/*
 * ButterKnife binder that finds the row's name TextView by id and assigns it to the holder's
 * field; unbind clears that field again.
 */
package br.com.zenrarel.radiodow.ui.Adapter;

import android.view.View;
import android.widget.TextView;

import br.com.zenrarel.radiodow.R;

import butterknife.ButterKnife;

public class RadioStationsAdapter$RadioStationsAdapterViewHolder$$ViewBinder<T extends RadioStationsAdapter.RadioStationsAdapterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The description names the field in the error ButterKnife raises if the layout has no view
    // with this id.
    view = finder.findRequiredView(source, R.id.radioNameTextView, "field 'radioNameTextView'");
    target.radioNameTextView = finder.castView(view, R.id.radioNameTextView, "field 'radioNameTextView'");
  }

  @Override public void unbind(T target) {
    target.radioNameTextView = null;
  }
}
