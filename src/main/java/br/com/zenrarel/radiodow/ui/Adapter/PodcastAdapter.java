/*
 * Podcast list with one header row at position 0 that holds two shuffle buttons; every podcast row
 * comes after it. The header's view type and holder are handled here, and all podcast rows are
 * delegated to BasePodcastAdapter. The single callback serves both as the base class's share
 * listener and as the receiver of shuffle button taps.
 */
package br.com.zenrarel.radiodow.ui.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.model.Constants;
import br.com.zenrarel.radiodow.model.Podcast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

public class PodcastAdapter extends BasePodcastAdapter {

    public PodcastAdapter(Context context, ArrayList<Podcast> podcasts, PodcastAdapterInterface callback) {
        // The same callback goes to the base class for share events and is kept here for the
        // shuffle buttons.
        super(context, podcasts, callback);
        this.callback = callback;
    }

    public interface PodcastAdapterInterface extends PodcastActionListener {
        /**
         * mode is SHUFFLE_MODE_RANDOM for random order and SHUFFLE_MODE_CHRONOLOGICAL for order by
         * creation date.
         */
        void onShuffleButtonClick(int mode);
    }

    /**
     * 0 keeps the header type apart from the base class's TYPE_PODCAST_ITEM, which is 1.
     */
    protected static final int TYPE_SHUFFLE_BUTTON_ITEM = 0;

    private final PodcastAdapterInterface callback;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The header is built here, and any other type goes to the base class, which throws for
        // types it does not know.
        if (viewType == TYPE_SHUFFLE_BUTTON_ITEM) {
            return new ShufflePodcastButtonsViewHolder(inflater.inflate(R.layout.list_podcasts_shuffle_item, parent, false));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; the others fall back to podcast rows.
        if (position == 0) {
            return TYPE_SHUFFLE_BUTTON_ITEM;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getHeaderCount() {
        // Shifts every podcast by one row, e.g. list index 0 appears at adapter position 1.
        return 1;
    }

    public class ShufflePodcastButtonsViewHolder extends RecyclerView.ViewHolder {

        public ShufflePodcastButtonsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.button_shuffle_randomly)
        public void OnShuffleRandomlyButtonClick() {
            // A null callback means shuffle taps are ignored.
            if (callback != null) {
                callback.onShuffleButtonClick(Constants.SHUFFLE_MODE_RANDOM);
            }
        }

        @OnClick(R.id.button_shuffle_chronologically)
        public void OnShuffleChronologicallyButtonClick() {
            if (callback != null) {
                callback.onShuffleButtonClick(Constants.SHUFFLE_MODE_CHRONOLOGICAL);
            }
        }
    }
}
