/*
 * Subclasses supply the items and each row's text, and the adapter inflates or reuses a row and
 * sets that text on it. The closed row always uses R.layout.spinner_item, while the open list uses
 * the last resource given to setDropDownViewResource, starting from spinner_item.
 */
package br.com.zenrarel.radiodow.ui.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zenrarel.radiodow.R;

/**
 * Spinner adapter whose rows show getStringForPosition(position) in R.layout.spinner_item, and
 * in the drop-down resource when one is set.
 */
public abstract class BaseFilterAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Starts as the closed row's layout, so the open list matches it until a different resource is
     * set.
     */
    private int dropDownViewResource = R.layout.spinner_item;

    public BaseFilterAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public abstract T getItem(int position);

    protected abstract String getStringForPosition(int position);

    public void setDropDownViewResource(int resource) {
        dropDownViewResource = resource;
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids follow list order, not item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindText(R.layout.spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindText(dropDownViewResource, position, convertView, parent);
    }

    private View bindText(int resource, int position, View convertView, ViewGroup parent) {
        // A recycled view is reused whatever layout it came from, so the root of either resource
        // must be a TextView or this cast fails.
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(resource, parent, false));
        view.setText(getStringForPosition(position));
        return view;
    }
}
