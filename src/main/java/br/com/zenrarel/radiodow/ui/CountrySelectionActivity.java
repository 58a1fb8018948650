/*
 * Fetches the countries behind a wait dialog and shows their names in a plain ListView. A tap
 * posts the country's id to the API, then stores the country on the current user and starts the
 * main screen, which clears the task. A request failure shows a retry dialog that repeats the same
 * call. The first-choice extra only decides whether the up arrow appears.
 */
package br.com.zenrarel.radiodow.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.model.Country;
import br.com.zenrarel.radiodow.model.User;
import br.com.zenrarel.radiodow.ui.Base.BaseActivity;
import br.com.zenrarel.radiodow.util.DialogUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the API's countries; the one picked is posted to the server, stored on the current user,
 * and the main screen opens anew to show it.
 */
public class CountrySelectionActivity extends BaseActivity {

    /**
     * A boolean extra; when missing it reads as false, so the up arrow shows.
     */
    private static final String EXTRA_FIRST_CHOICE = "EXTRA_FIRST_CHOICE";

    private ListView countriesListView;
    private ProgressDialog progressDialog;

    /**
     * firstChoice is true right after login, where there is no screen to go back to, and false
     * for a change made from the main menu.
     */
    public static void start(Context context, boolean firstChoice) {
        context.startActivity(getStartIntent(context, firstChoice));
    }

    /**
     * Always a first choice: with the task cleared there is nothing to go back to, so no up arrow.
     */
    public static void startAndClearTask(Activity origin) {
        origin.startActivity(getStartIntent(origin, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private static Intent getStartIntent(Context context, boolean firstChoice) {
        return new Intent(context, CountrySelectionActivity.class).putExtra(EXTRA_FIRST_CHOICE, firstChoice);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countriesListView = new ListView(this);
        setContentView(countriesListView);
        getSupportActionBar().setTitle(R.string.country_selection_title);
        // Up appears only for a change from the menu, and pressing it finishes this screen through
        // BaseActivity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(!getIntent().getBooleanExtra(EXTRA_FIRST_CHOICE, false));
        progressDialog = DialogUtils.buildWaitDialog(this);
        loadCountries();
    }

    private void loadCountries() {
        progressDialog.show();
        APIClient.getServices().getCountries(new Callback<ArrayList<Country>>() {
            @Override
            public void success(final ArrayList<Country> countries, Response response) {
                progressDialog.dismiss();
                // Names are built in the same order as countries, so a list position indexes
                // straight into countries in the click listener.
                ArrayList<String> names = new ArrayList<>();
                for (Country country : countries) {
                    names.add(country.name);
                }
                countriesListView.setAdapter(new ArrayAdapter<>(CountrySelectionActivity.this,
                        android.R.layout.simple_list_item_1, names));
                countriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // countries is captured from this response, so a tap maps to the list that
                        // is shown.
                        changeCountry(countries.get(position));
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                DialogUtils.showTryAgain(CountrySelectionActivity.this, error, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadCountries();
                    }
                });
            }
        });
    }

    private void changeCountry(final Country country) {
        progressDialog.show();
        // The server is told first, and the local user changes only after it accepts, so a failure
        // leaves the stored country as it was.
        APIClient.getServices().changeCountry(country.id, new ResponseCallback() {
            @Override
            public void success(Response response) {
                progressDialog.dismiss();
                // The user is read, edited and passed back to setCurrent, so the change goes
                // through the setter rather than only this object.
                User user = User.getCurrent();
                user.selectedCountry = country;
                User.setCurrent(user);
                // MainActivity.start clears the task, so this screen and any earlier main screen
                // go away and the main screen is built anew with the new country.
                MainActivity.start(CountrySelectionActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                DialogUtils.showTryAgain(CountrySelectionActivity.this, error, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The country was captured final, so the retry posts the same choice
                        // again.
                        changeCountry(country);
                    }
                });
            }
        });
    }
}
