/*
 * Lets the user pick one podcast filter and hands it back to the caller as an activity result. On
 * creation it shows a wait dialog and fetches the filter options. FilterOptionsCallback stores
 * them and fills the header spinner with the FilterType values. Choosing a type runs
 * configSearchOptionsSpinner, which shows only the control that type needs (the option spinner,
 * the date field or the keyword box) and clears the values of the others. The listeners on those
 * controls record the choice and enable the search button, and searchPodcast packs searchType,
 * selectedOption, date and keyword into the result intent and closes the screen.
 */
package br.com.zenrarel.radiodow.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.model.SearchOptions;
import br.com.zenrarel.radiodow.ui.Adapter.BaseFilterAdapter;
import br.com.zenrarel.radiodow.ui.Base.BaseActivity;
import br.com.zenrarel.radiodow.util.DialogUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchPodcastsActivity extends BaseActivity
        implements DatePickerFragment.OnDateSelected, TextWatcher {

    /**
     * The choices in the header spinner, in declaration order. NONE sits at position 0 as the
     * prompt and leaves the search button disabled. Each constant carries the string resource used
     * as its label.
     */
    public static enum FilterType {
        NONE(R.string.view_spinner_search_for),
        UNIT(R.string.search_unit),
        EDITORIAL(R.string.search_editorial),
        DATE(R.string.search_date),
        WORD(R.string.search_by_word),
        NEWSLETTER(R.string.search_by_newsletter),
        ALL(R.string.search_all);

        public final int stringIdRes;

        private FilterType(int stringId) {
            this.stringIdRes = stringId;
        }
    }

    /**
     * Extra keys of the result intent built in searchPodcast. Values that do not belong to the
     * chosen filter are cleared by configSearchOptionsSpinner and are sent as null.
     */
    public static final String KEY_SEARCH_TYPE = "key_search_type";
    public static final String KEY_SEARCH_INDEX = "key_search_index";
    public static final String KEY_SEARCH_DATE = "key_search_date";
    public static final String KEY_SEARCH_BY_WORD = "key_search_by_word";

    @Bind(R.id.search_type_spinner) Spinner searchTypeSpinner;
    @Bind(R.id.search_spinner) Spinner searchSpinner;
    @Bind(R.id.separetor_view) View separatorView;
    @Bind(R.id.choose_date_text_view) TextView dateTextView;
    @Bind(R.id.open_search_edit_text) EditText keywordEditText;
    @Bind(R.id.open_search_edit_text_container) View keywordEditTextContainer;
    @Bind(R.id.search_podcast_button) Button searchPocastButton;

    private ProgressDialog progressDialog;
    /**
     * Null until the header spinner reports its first selection. configSearchOptionsSpinner
     * switches on it, so it must be set before that call.
     */
    private FilterType searchType;
    /**
     * The option picked in searchSpinner. It is null while the placeholder at position 0 is shown
     * or when the chosen filter uses no list.
     */
    private SearchOptions.NamedOption selectedOption;
    /**
     * Once a request succeeds this is not null, because setupSearchOptions stores an empty
     * SearchOptions when the response body is null.
     */
    private SearchOptions searchOptions;
    /**
     * Built as year-month-day in OnDateSelected, and reset to null by the non-date filters.
     */
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_podcasts);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_mtrl_alpha);

        // The wait dialog must exist before requestFilterOptions shows it. The callback dismisses
        // it on both success and failure.
        progressDialog = DialogUtils.buildWaitDialog(this);
        progressDialog.setMessage(getString(R.string.global_wait));
        requestFilterOptions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.search_podcast);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without calling setResult, so the caller receives
        // RESULT_CANCELED and no search intent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hands the current choice to the caller through setResult, then finishes. The FilterType enum
     * travels as a Serializable extra.
     */
    @OnClick(R.id.search_podcast_button)
    public void searchPodcast() {
        Intent intent = new Intent();
        intent.putExtra(KEY_SEARCH_TYPE, searchType);
        intent.putExtra(KEY_SEARCH_INDEX, selectedOption);
        intent.putExtra(KEY_SEARCH_DATE, date);
        // Empty text becomes null rather than an empty string, so the caller can test this extra
        // for null alone.
        intent.putExtra(KEY_SEARCH_BY_WORD, TextUtils.isEmpty(keywordEditText.getText()) ? null : keywordEditText.getText().toString());

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void OnDateSelected(int year, int month, int day) {
        // Dashes are used for the stored value and slashes for the shown text, and no part is
        // zero-padded. For example, a month of 3 and a day of 7 end in "-3-7" and "/3/7".
        date = year + "-" + month + "-" + day;
        dateTextView.setTextColor(Color.BLACK);
        dateTextView.setText(year + "/" + month + "/" + day);
        searchPocastButton.setEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //NOOP
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //NOOP
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables search only while the box holds at least one character. This watcher is attached
        // by configTextFilter and removed when the box is hidden.
        searchPocastButton.setEnabled(keywordEditText.getText().length() > 0);
    }

    /**
     * Sends one request per call. On failure the try-again dialog calls this method again, which
     * shows the wait dialog anew.
     */
    private void requestFilterOptions() {
        progressDialog.show();
        APIClient.getServices().getFilterOptions(new FilterOptionsCallback());
    }

    /**
     * Android spinners report their initial selection after layout. The listener therefore runs
     * for NONE at position 0, which hides every option control.
     */
    public void configSearchHeaderTypeSpinner() {
        FilterTypeAdapter filterTypeAdapter = new FilterTypeAdapter(this);
        filterTypeAdapter.setDropDownViewResource(R.layout.spinner_drop_dow_item);

        searchTypeSpinner.setAdapter(filterTypeAdapter);
        searchTypeSpinner.setOnItemSelectedListener(new SpinnerSearchHeaderTypeOnItemSelectedListener());
    }

    public void configSearchOptionsSpinner() {
        // Each case hides the controls the other filters use and nulls their values, so
        // searchPodcast sends only what belongs to searchType. UNIT, EDITORIAL and NEWSLETTER
        // differ only in the list and placeholder they give the option spinner.
        switch (searchType) {
            case UNIT:
            case EDITORIAL:
                date = null;
                // Shows the option spinner and the separator. Hiding the keyword box here also
                // empties it.
                setFieldsVisibilities(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
                if(searchType == FilterType.UNIT) {
                    // A new adapter is set on every type change. Its position 0 is the
                    // placeholder, so the option listener starts with selectedOption null and the
                    // button disabled.
                    searchSpinner.setAdapter(new
                            FilterOptionAdapter(this, searchOptions.units, getString(R.string.select_an_unit)));
                } else {
                    searchSpinner.setAdapter(new
                            FilterOptionAdapter(this, searchOptions.editorials, getString(R.string.select_an_editorial)));
                }
                searchSpinner.setOnItemSelectedListener(new SpinnerSearchTypeOnItemSelectedListener());
                break;
            // ALL needs no further input, so the button is enabled right after the header listener
            // disabled it.
            case ALL:
                selectedOption = null;
                date = null;
                searchPocastButton.setEnabled(true);
                hideOptions();
                break;
            // The button stays disabled until a date arrives in OnDateSelected.
            case DATE:
                selectedOption = null;
                configDatePicker();
                break;
            case WORD:
                date = null;
                selectedOption = null;
                configTextFilter();
                break;
            case NEWSLETTER:
                date = null;
                setFieldsVisibilities(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
                searchSpinner.setAdapter(new
                        FilterOptionAdapter(this, searchOptions.newsLetters, getString(R.string.select_newsletter)));
                searchSpinner.setOnItemSelectedListener(new SpinnerSearchTypeOnItemSelectedListener());
                break;
            // NONE is the prompt entry, so there is nothing to search on.
            case NONE:
                date = null;
                selectedOption = null;
                hideOptions();
                searchPocastButton.setEnabled(false);
                break;
        }
    }

    /**
     * Shows only the keyword box and attaches this activity as its watcher, so typing toggles the
     * search button through afterTextChanged.
     */
    private void configTextFilter() {
        setFieldsVisibilities(View.GONE, View.GONE, View.VISIBLE, View.GONE);
        keywordEditText.addTextChangedListener(this);
    }

    private void hideOptions() {
        setFieldsVisibilities(View.GONE, View.GONE, View.GONE, View.GONE);
    }

    /**
     * Clears any earlier date text, then shows the date field and the separator. A tap on the
     * field opens DatePickerFragment under the tag "datePicker".
     */
    public void configDatePicker() {
        dateTextView.setText(null);
        setFieldsVisibilities(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);

        dateTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
    }

    /**
     * The arguments are, in order, the option spinner, the date field, the keyword box together
     * with its container, and the separator. Hiding the keyword box also empties it and detaches
     * the watcher, so a keyword typed for WORD is not sent with another filter.
     */
    private void setFieldsVisibilities(int searchSpinnerVisibilty,
                                       int dateTextViewVisibility,
                                       int keywordEditTextVisibility,
                                       int separatorViewVisibility) {
        searchSpinner.setVisibility(searchSpinnerVisibilty);
        dateTextView.setVisibility(dateTextViewVisibility);
        keywordEditText.setVisibility(keywordEditTextVisibility);
        keywordEditTextContainer.setVisibility(keywordEditTextVisibility);
        if(keywordEditTextVisibility == View.GONE) {
            keywordEditText.setText(null);
            keywordEditText.removeTextChangedListener(this);
        }
        separatorView.setVisibility(separatorViewVisibility);
    }

    /**
     * Uses startActivity, so the result this screen sets is not delivered back to the calling
     * activity.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SearchPodcastsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * The result reaches the fragment's onActivityResult under the given request code.
     */
    public static void start(Fragment fragment, int request) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), SearchPodcastsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), request);
    }

    /**
     * Each list gets an "all" entry with id 0 at index 0, and the lists are changed in place.
     * FilterOptionAdapter puts its own placeholder before this entry, so "all" appears at spinner
     * position 1 and can be selected. Null lists stay null and appear as empty spinners, as do all
     * three when the response holds no options at all.
     */
    private void setupSearchOptions(SearchOptions searchOptions) {
        this.searchOptions = searchOptions != null ? searchOptions : new SearchOptions();
        if(searchOptions != null) {
            if(searchOptions.editorials != null) {
                searchOptions.editorials.add(0, new SearchOptions.Editorial(0, getString(R.string.activity_search_podcasts_all_editorials)));
            }
            if(searchOptions.units != null) {
                searchOptions.units.add(0, new SearchOptions.Unit(0, getString(R.string.activity_search_podcasts_all_units)));
            }
            if(searchOptions.newsLetters != null) {
                searchOptions.newsLetters.add(0, new SearchOptions.NewsLetter(0, getString(R.string.activity_search_podcasts_all_newsletters)));
            }
        }
    }

    /**
     * Both callbacks skip all UI work once the activity is finishing.
     */
    private class FilterOptionsCallback implements Callback<SearchOptions> {

        @Override
        public void success(SearchOptions searchOptions, Response response) {
            if (!isFinishing()) {
                progressDialog.dismiss();
                // The options are stored before the header spinner is configured, because choosing
                // a type reads searchOptions.
                setupSearchOptions(searchOptions);
                configSearchHeaderTypeSpinner();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (!isFinishing()) {
                progressDialog.dismiss();
                DialogUtils.showTryAgain(SearchPodcastsActivity.this, error, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestFilterOptions();
                    }
                });
            }
        }
    }

    private class SpinnerSearchHeaderTypeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            searchType = ((FilterTypeAdapter) parent.getAdapter()).getItem(position);
            // Disabled before reconfiguring, so each newly chosen type starts without a search
            // until its own input is given.
            searchPocastButton.setEnabled(false);
            configSearchOptionsSpinner();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            //NOOP
        }

    }

    /**
     * Lists every FilterType in declaration order, so a position equals the constant's ordinal and
     * position 0 is NONE.
     */
    private class FilterTypeAdapter extends BaseFilterAdapter<FilterType> {

        private final FilterType[] items = FilterType.values();

        public FilterTypeAdapter(Context context) {
            super(context);
        }

        @Override
        public FilterType getItem(int position) {
            return items[position];
        }

        @Override
        protected String getStringForPosition(int position) {
            return getString(getItem(position).stringIdRes);
        }

        @Override
        public int getCount() {
            return items.length;
        }

    }

    private class SpinnerSearchTypeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the placeholder of FilterOptionAdapter, so it clears the choice.
            if(position == 0) {
                selectedOption = null;
                searchPocastButton.setEnabled(false);
            } else {
                // Position 1 is the "all" entry added by setupSearchOptions, with id 0.
                selectedOption = ((FilterOptionAdapter) parent.getAdapter()).getItem(position);
                searchPocastButton.setEnabled(true);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            //NOOP
        }

    }

    /**
     * Shows a placeholder at position 0 and shifts the real options up by one position.
     */
    private class FilterOptionAdapter<T extends SearchOptions.NamedOption> extends BaseFilterAdapter<T> {

        private final String emptyPlaceholder;
        private final ArrayList<T> options;

        public FilterOptionAdapter(Context context, ArrayList<T> options, String emptyPlaceholder) {
            super(context);
            this.options = options;
            this.emptyPlaceholder = emptyPlaceholder;
        }

        @Override
        public int getCount() {
            // For example, a list of "all" plus two units has 3 entries and gives 4 positions. A
            // null list gives 0, so not even the placeholder is shown.
            return options == null ? 0 : options.size() + 1;
        }

        @Override
        public T getItem(int position) {
            // Subtracts one from the position. It must not be called with 0, which
            // getStringForPosition and the selection listener both avoid.
            return options.get(position - 1);
        }

        @Override
        protected String getStringForPosition(int position) {
            return position == 0 ? emptyPlaceholder : getItem(position).getName();
        }

    }

}
