/*
 * Shows a list of podcasts in a RecyclerView and manages the fragment's menu, search and empty
 * state. When its view is created, a pending sticky DeeplinkPodcastEvent is consumed and its list
 * is shown, opening the shuffled player on the named podcast. Otherwise the list is fetched
 * through APIClient using five filter fields that the search activity's result sets. Loads show a
 * progress dialog. A failure or an empty list swaps the list for an empty view whose button may
 * retry. The fragment registers with EventBus when its view is made and unregisters in onDestroy,
 * so it can refresh the adapter when the shuffled player is destroyed.
 */
package br.com.zenrarel.radiodow.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenrarel.radiodow.Event.DeeplinkPodcastEvent;
import br.com.zenrarel.radiodow.Event.ShuffledPodcastDestroyedEvent;
import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.model.Constants;
import br.com.zenrarel.radiodow.model.Podcast;
import br.com.zenrarel.radiodow.model.PodcastsRequest;
import br.com.zenrarel.radiodow.model.SearchOptions;
import br.com.zenrarel.radiodow.ui.Adapter.PodcastAdapter;
import br.com.zenrarel.radiodow.util.ApplicationUtils;
import br.com.zenrarel.radiodow.util.DialogUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PodcastFragment extends Fragment implements PodcastAdapter.PodcastAdapterInterface {

    /**
     * Request code matched in onActivityResult to recognise results from the search screen.
     */
    public static final int SEARCH_REQUEST_CODE = 19;

    @Bind(R.id.podcasts_recycler_view)
    RecyclerView podcastsRecyclerView;
    @Bind(R.id.view_empty)
    LinearLayout emptyLinearLayout;
    @Bind(R.id.button_empty_try_again)
    Button tryAgainButton;
    @Bind(R.id.textview_empty_message)
    TextView emptyTextViewText;

    /**
     * Stays null until the first non-empty list arrives. A later empty list keeps the previous
     * adapter, because onPodcastsLoaded returns before replacing it.
     */
    private PodcastAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * The five filters persist between loads, so retries and plain reloads reuse the last search.
     * Only onActivityResult changes them.
     */
    private String date;
    private Long unitId;
    private Long editorialId;
    private Long newsLetterId;
    private String keyword;

    /**
     * The arguments bundle is empty; the fragment reads no arguments.
     */
    public static PodcastFragment newInstance() {
        PodcastFragment podcastFragment = new PodcastFragment();

        Bundle args = new Bundle();

        podcastFragment.setArguments(args);

        return podcastFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called and the search item never appears.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_podcast, container, false);

        ButterKnife.bind(this, view);

        ApplicationUtils.configureRecyclerViewLinearLayout(getActivity(), podcastsRecyclerView);

        // Built before getPodcasts, because getPodcasts(Map) shows this dialog.
        progressDialog = DialogUtils.buildWaitDialog(getActivity());

        getPodcasts();

        EventBus.getDefault().register(this);

        return view;
    }

    private void getPodcasts() {
        // The deeplink is checked on every call, including try-again taps. Since it is removed
        // once consumed, later calls go to the API.
        DeeplinkPodcastEvent deeplinkEvent = EventBus.getDefault().getStickyEvent(DeeplinkPodcastEvent.class);

        if (deeplinkEvent == null) {
            // não possui deeplink
            getPodcasts(getPodcastFilterParams());
        } else {
            // possui deeplink então carrega o podcast
            EventBus.getDefault().removeStickyEvent(deeplinkEvent);
            // The deeplink carries its own list, so no request is made. restart is passed as true
            // to the adapter.
            onPodcastsLoaded(deeplinkEvent.podcastsRequest.podcasts, deeplinkEvent.podcastId, true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main_podcast, menu);

        Drawable drawable = menu.findItem(R.id.search_podcast).getIcon();
        // The icon is wrapped so DrawableCompat.setTint can tint it with bg_1 across API levels.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.bg_1));
        menu.findItem(R.id.search_podcast).setIcon(drawable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_podcast:
                // The search screen is started for a result. The switch only breaks, so the
                // superclass still decides the return value.
                SearchPodcastsActivity.start(this, SEARCH_REQUEST_CODE);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves every filter as it was and triggers no reload.
        if (requestCode == SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // The three id filters are cleared first so that only the one matching the new filter
            // type is set. For example, a previous unitId of 5 followed by an EDITORIAL search
            // with id 8 gives unitId null and editorialId 8.
            unitId = null;
            editorialId = null;
            newsLetterId = null;

            SearchPodcastsActivity.FilterType filterType = (SearchPodcastsActivity.FilterType) data.getSerializableExtra(SearchPodcastsActivity.KEY_SEARCH_TYPE);
            SearchOptions.NamedOption namedOption = (SearchOptions.NamedOption) data.getSerializableExtra(SearchPodcastsActivity.KEY_SEARCH_INDEX);
            // Date and keyword are replaced outright by the extras, so one the search did not
            // return becomes null.
            date = data.getStringExtra(SearchPodcastsActivity.KEY_SEARCH_DATE);
            keyword = data.getStringExtra(SearchPodcastsActivity.KEY_SEARCH_BY_WORD);

            // namedOption is read only in the branch whose type matches filterType.
            if (filterType == SearchPodcastsActivity.FilterType.UNIT) {
                unitId = namedOption.getId();
            }

            if (filterType == SearchPodcastsActivity.FilterType.EDITORIAL) {
                editorialId = namedOption.getId();
            }

            if (filterType == SearchPodcastsActivity.FilterType.NEWSLETTER) {
                newsLetterId = namedOption.getId();
            }

            getPodcasts(getPodcastFilterParams());
        }
    }

    /**
     * Feeds the current five filter fields into APIClient's builder. The map reflects their values
     * at call time.
     */
    private Map<String, Object> getPodcastFilterParams() {
        APIClient.PodcastQueryMapBuilder paramBuilder = new APIClient.PodcastQueryMapBuilder();
        return paramBuilder.withUnitId(unitId)
                .withEditorialId(editorialId)
                .withNewsLetterId(newsLetterId)
                .withDate(date)
                .withKeyWord(keyword)
                .build();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Bound by the view binder; it repeats the deeplink check and then the filtered load.
     */
    @OnClick(R.id.button_empty_try_again)
    public void searchPodcastEmptyList() {
        getPodcasts();
    }

    @Override
    public void onShuffleButtonClick(int shuffleMode) {
        startShuffledMode(shuffleMode);
    }

    private void startShuffledMode(int shuffleMode) {
        // Passes the adapter's list, which can be an earlier list when the latest load was empty.
        ShuffledPodcastActivity.start(getActivity(), adapter.getPodcasts(), shuffleMode);
    }

    public void onEvent(ShuffledPodcastDestroyedEvent event) {
        // Runs when the fragment has no activity or its activity is not finishing, and only once
        // an adapter exists.
        if ((getActivity() == null || !getActivity().isFinishing()) && adapter != null) {
            adapter.updateCurrentPodcast();
        }
    }

    /**
     * queryMap is captured so that both retry paths repeat this exact query, even if the filter
     * fields change meanwhile.
     */
    public void getPodcasts(final Map<String, Object> queryMap) {
        progressDialog.show();
        APIClient.getFilteredPodcasts(queryMap, new Callback<PodcastsRequest>() {
            @Override
            public void success(PodcastsRequest podcastsRequest, Response response) {
                // Results that arrive after the activity is gone or finishing are dropped, and the
                // dialog is left to the activity's teardown.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    progressDialog.dismiss();
                    hideEmptyView();
                    // An empty or null list here re-shows the empty view that hideEmptyView just
                    // hid.
                    onPodcastsLoaded(podcastsRequest.podcasts);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    progressDialog.dismiss();
                    // Two retry routes are offered at once: the empty view's button and a
                    // try-again dialog. Both call getPodcasts with the same queryMap.
                    showEmptyView(R.string.error_unknown, R.string.global_try_again, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPodcasts(queryMap);
                        }
                    });
                    DialogUtils.showTryAgain(getActivity(), error, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPodcasts(queryMap);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the list, then selects podcastId and opens the shuffled player in random mode. If no
     * adapter has been built, because this and every earlier list was null or empty, a toast is
     * shown instead.
     */
    private void onPodcastsLoaded(ArrayList<Podcast> podcasts, long podcastId, boolean restart) {
        // The list path runs first, so a non-empty list rebuilds the adapter before the podcast is
        // selected in it.
        onPodcastsLoaded(podcasts);

        if (adapter != null) {
            adapter.setCurrentPodcastAndPlay(podcastId, restart);
            // The shuffled player is opened in random mode with the adapter's list.
            startShuffledMode(Constants.SHUFFLE_MODE_RANDOM);
        } else {
            Toast.makeText(getContext(), R.string.adapter_podcast_not_found, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * A null or empty list shows the empty message with no button.
     */
    public void onPodcastsLoaded(ArrayList<Podcast> podcasts) {
        if (podcasts == null || podcasts.isEmpty()) {
            showEmptyView(R.string.empty_podcasts_list, 0, null);
            return;
        }

        hideEmptyView();

        // A new adapter is built for every non-empty list, with this fragment as its callback.
        adapter = new PodcastAdapter(getActivity(), podcasts, this);
        podcastsRecyclerView.setAdapter(adapter);
    }

    /**
     * A buttonTextId of 0 hides the button and leaves its listener untouched. Any other id sets
     * the text and replaces the listener with action, so after a failure the button retries that
     * query instead of calling searchPodcastEmptyList.
     */
    public void showEmptyView(int messageTextId, int buttonTextId, View.OnClickListener action) {
        podcastsRecyclerView.setVisibility(View.GONE);
        emptyLinearLayout.setVisibility(View.VISIBLE);
        emptyTextViewText.setText(messageTextId);

        if (buttonTextId == 0) {
            tryAgainButton.setVisibility(View.GONE);
        } else {
            tryAgainButton.setVisibility(View.VISIBLE);
            tryAgainButton.setText(buttonTextId);
            tryAgainButton.setOnClickListener(action);
        }
    }

    /**
     * Reverses showEmptyView's visibility changes only; the button's text and listener stay as
     * they were.
     */
    public void hideEmptyView() {
        emptyLinearLayout.setVisibility(View.GONE);
        podcastsRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShareEvent(Podcast podcast) {
        // Adapter callback that hands the podcast to ApplicationUtils for sharing.
        ApplicationUtils.sharePodcast(getContext(),podcast);
    }
}
