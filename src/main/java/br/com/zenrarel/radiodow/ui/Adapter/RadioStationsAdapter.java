/*
 * RecyclerView adapter that shows one row per radio station, with no headers and a single row
 * type. Each row reuses the podcast item layout, but its holder binds only the station name view.
 * A position past the end, or a null list, shows a placeholder name instead of station data.
 */
package br.com.zenrarel.radiodow.ui.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.model.RadioStation;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

public class RadioStationsAdapter extends RecyclerView.Adapter<RadioStationsAdapter.RadioStationsAdapterViewHolder> {

    private List<RadioStation> radioStations;

    public RadioStationsAdapter(List<RadioStation> radioStations) {
        this.radioStations = radioStations;
    }

    @Override
    public RadioStationsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The podcast item layout is reused, so it must contain a view with id radioNameTextView
        // for binding to succeed.
        return new RadioStationsAdapterViewHolder(inflater.inflate(R.layout.list_podcasts_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RadioStationsAdapterViewHolder holder, int position) {
        RadioStation radioStation = getItem(position);
        holder.format(radioStation);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before the stations load.
        if (radioStations == null) return 0;
        return radioStations.size();
    }

    public RadioStation getItem(int position) {
        // Positions at or past the count give null, which format shows as placeholder text.
        return position < getItemCount() ? radioStations.get(position) : null;
    }

    public class RadioStationsAdapterViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.radioNameTextView) TextView radioNameTextView;

        public RadioStationsAdapterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void format(RadioStation radioStation) {
            // A null station shows a fixed placeholder name.
            if (radioStation != null)
                radioNameTextView.setText(radioStation.name);
            else
                radioNameTextView.setText("RADIO A");
        }

    }
}
