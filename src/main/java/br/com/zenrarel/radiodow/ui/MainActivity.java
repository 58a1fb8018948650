package br.com.zenrarel.radiodow.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.com.zenrarel.radiodow.Event.DeeplinkPodcastEvent;
import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.model.PodcastsRequest;
import br.com.zenrarel.radiodow.ui.Base.BaseActivity;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Main screen: the radio above the podcast list, and a menu to contact, change country and log
 * out. Also opens podcast links (radiodow://podcasts/<podcast id>?country_id=<country id>).
 */
public class MainActivity extends BaseActivity {

    /**
     * Clears the task, so Back leaves the app instead of returning to login or country choice.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Restored fragments are already in place.
        if (savedInstanceState != null) {
            return;
        }

        Uri link = getIntent().getData();
        if (link == null) {
            addFragments();
        } else {
            openPodcastLink(Long.parseLong(link.getLastPathSegment()),
                    Long.valueOf(link.getQueryParameter("country_id")));
        }
    }

    /**
     * Loads the link's country's podcasts and leaves them as a sticky event, which PodcastFragment
     * reads when it is created. A failed load shows the plain list.
     */
    private void openPodcastLink(final long podcastId, Long countryId) {
        APIClient.getServices().getPodcasts(countryId, new Callback<PodcastsRequest>() {
            @Override
            public void success(PodcastsRequest podcastsRequest, Response response) {
                EventBus.getDefault().postSticky(new DeeplinkPodcastEvent(podcastsRequest, podcastId));
                addFragments();
            }

            @Override
            public void failure(RetrofitError error) {
                addFragments();
            }
        });
    }

    private void addFragments() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.radio_container, RadioFragment.newInstance())
                .add(R.id.podcast_container, PodcastFragment.newInstance())
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_contact:
                MessageContactActivity.start(this);
                return true;
            case R.id.menu_change_country:
                CountrySelectionActivity.start(this, false);
                return true;
            case R.id.menu_logout:
                LoginActivity.logout(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
