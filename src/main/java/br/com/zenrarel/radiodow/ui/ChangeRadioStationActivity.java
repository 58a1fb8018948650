/*
 * Shows the stations in a RecyclerView built in code, fetched from the API behind a wait dialog,
 * and a failed fetch offers a retry that runs the same load again. Once the adapter is set,
 * tapping a row looks up the station at that row's adapter position and returns its url to the
 * calling fragment as the activity result, then closes.
 */
package br.com.zenrarel.radiodow.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.model.RadioStation;
import br.com.zenrarel.radiodow.ui.Adapter.RadioStationsAdapter;
import br.com.zenrarel.radiodow.ui.Base.BaseActivity;
import br.com.zenrarel.radiodow.util.ApplicationUtils;
import br.com.zenrarel.radiodow.util.DialogUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the API's radio stations; a tap finishes with RESULT_OK and the station's url in
 * SELECTED_URL.
 */
public class ChangeRadioStationActivity extends BaseActivity {

    /**
     * Key of the result Intent's extra holding the chosen url, read by the caller for the
     * requestCode it passed to start.
     */
    public static final String SELECTED_URL = "SELECTED_URL";

    private RecyclerView stationsRecyclerView;
    private ProgressDialog progressDialog;

    /**
     * Started from the fragment, so the result comes back to that fragment's onActivityResult.
     */
    public static void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ChangeRadioStationActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stationsRecyclerView = new RecyclerView(this);
        setContentView(stationsRecyclerView);
        getSupportActionBar().setTitle(R.string.change_radio_station);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ApplicationUtils.configureRecyclerViewLinearLayout(this, stationsRecyclerView);
        // The adapter's rows have no click handling of their own, so each row gets it here.
        stationsRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // A listener is set each time a row is attached, and it reads the row's position
                // at click time, so a recycled row still maps to the station it shows now.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View row) {
                        selectStation(stationsRecyclerView.getChildAdapterPosition(row));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        progressDialog = DialogUtils.buildWaitDialog(this);
        loadStations();
    }

    private void loadStations() {
        progressDialog.show();
        APIClient.getServices().getRadios(new Callback<ArrayList<RadioStation>>() {
            @Override
            public void success(ArrayList<RadioStation> radioStations, Response response) {
                progressDialog.dismiss();
                // Each successful load sets a new adapter, and rows, and so taps, exist only after
                // this.
                stationsRecyclerView.setAdapter(new RadioStationsAdapter(radioStations));
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                DialogUtils.showTryAgain(ChangeRadioStationActivity.this, error, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // loadStations shows the wait dialog again before the new request.
                        loadStations();
                    }
                });
            }
        });
    }

    private void selectStation(int position) {
        // The cast holds because the only adapter ever set here is a RadioStationsAdapter.
        RadioStation station = ((RadioStationsAdapter) stationsRecyclerView.getAdapter()).getItem(position);
        setResult(RESULT_OK, new Intent().putExtra(SELECTED_URL, station.url));
        finish();
    }
}
