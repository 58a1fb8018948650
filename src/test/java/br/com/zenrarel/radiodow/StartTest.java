/*
 * Checks where the launcher sends each kind of stored user by building LoginActivity and reading
 * the next activity it started. Each test sets the current user before startLauncher builds the
 * activity, because the choice is made during setup.
 */
package br.com.zenrarel.radiodow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import br.com.zenrarel.radiodow.model.Country;
import br.com.zenrarel.radiodow.model.User;
import br.com.zenrarel.radiodow.ui.CountrySelectionActivity;
import br.com.zenrarel.radiodow.ui.LoginActivity;
import br.com.zenrarel.radiodow.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher sends each kind of stored user to its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    private Intent startLauncher() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login button is visible in every case, including those that move on to another
        // screen.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void noStoredUserShowsTheLoginForm() {
        // With no stored user the login activity starts nothing, so the result is null.
        assertNull(startLauncher());
    }

    @Test
    public void storedUserWithCountryGoesToMain() {
        User user = new User();
        user.email = "ana@example.com";
        user.selectedCountry = new Country();
        User.setCurrent(user);
        // A stored user with any country object, even one with no name set, goes to MainActivity.
        assertEquals(MainActivity.class.getName(), startLauncher().getComponent().getClassName());
    }

    @Test
    public void storedUserWithoutCountryChoosesOneInANewTask() {
        User user = new User();
        user.email = "ana@example.com";
        User.setCurrent(user);
        Intent next = startLauncher();
        assertEquals(CountrySelectionActivity.class.getName(), next.getComponent().getClassName());
        // Besides the target screen, the CLEAR_TASK flag must be set, so the country choice starts
        // in a cleared task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
