package br.com.zenrarel.radiodow.ui.Base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * AppCompat base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Makes the layout's own toolbar the action bar, for screens whose theme has none.
     */
    protected void setupCustomToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * The home (up) button closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
