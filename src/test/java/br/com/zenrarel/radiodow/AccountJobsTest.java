/*
 * Drives the account screens in Robolectric against the base class's test server, through a shared
 * screen reference set by open. Most flows open a screen, fill fields, click, then run the looper
 * until the screen starts another activity or shows an error dialog, and check the intent, the
 * stored user and what the server recorded. The intent one step starts, such as the one after
 * login or after a country pick, is the one the next screen is opened with.
 */
package br.com.zenrarel.radiodow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zenrarel.radiodow.gcm.GcmRegistrationIntentService;
import br.com.zenrarel.radiodow.model.User;
import br.com.zenrarel.radiodow.ui.CountrySelectionActivity;
import br.com.zenrarel.radiodow.ui.ForgotPasswordActivity;
import br.com.zenrarel.radiodow.ui.LoginActivity;
import br.com.zenrarel.radiodow.ui.MainActivity;
import br.com.zenrarel.radiodow.ui.MessageContactActivity;
import br.com.zenrarel.radiodow.ui.PodcastFragment;
import br.com.zenrarel.radiodow.ui.RadioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, forgot password, choose country, the main screen and log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

    private static final String ANA = "ana@example.com";
    /**
     * The last activity opened; type, await and the other helpers act on it, so each open moves
     * them to the new screen.
     */
    private Activity screen;

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        screen = activity;
        return activity;
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks and runs the looper, which also lets ButterKnife take the next click. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper until the screen starts an activity (returned) or shows an error dialog. */
    private Intent await() throws Exception {
        // Stops on either outcome, so one helper serves both the success and the failure paths.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || dialog() != null);
        // Null when only the dialog appeared, which the wrong-password test checks.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing support AlertDialog counts, so a dismissed one or the wait ProgressDialog
        // reads as none.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The email is always ANA. Returns the started intent, or null when an error dialog appeared
     * instead.
     */
    private Intent logIn(String password) throws Exception {
        open(LoginActivity.class, null);
        type(R.id.email_edit_text, ANA);
        type(R.id.password_edit_text, password);
        click(screen.findViewById(R.id.login_button));
        return await();
    }

    private Intent pickCountry(Intent intent, int position) throws Exception {
        // The content view is the ListView set in onCreate, so it is the first child of
        // android.R.id.content.
        ListView list = (ListView) ((ViewGroup) open(CountrySelectionActivity.class, intent)
                .findViewById(android.R.id.content)).getChildAt(0);
        // The adapter is set only when the country request succeeds, so a click before that would
        // find no rows.
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(position);
        return await();
    }

    private boolean upShown() {
        int options = ((CountrySelectionActivity) screen).getSupportActionBar().getDisplayOptions();
        return (options & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private String nowOn(Intent main) {
        // Opens the main screen with the intent from a country pick and reads the radio label,
        // which names the chosen country.
        return ((TextView) open(MainActivity.class, main).findViewById(R.id.now_on_radio)).getText().toString();
    }

    @Test
    public void logInStoresTheUserAndGoesOnToCountryChoice() throws Exception {
        Intent intent = logIn("secret123");
        assertEquals(CountrySelectionActivity.class.getName(), target(intent));
        assertEquals(ANA, User.getCurrent().email);
        assertNotNull(User.getCurrent().token);
        assertEquals(GcmRegistrationIntentService.class.getName(),
                target(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndRetryReadsTheFieldsAgain() throws Exception {
        assertNull(logIn("wrong"));
        assertEquals("Invalid email or password.", dialogMessage());
        assertNull(User.getCurrent());
        // Only the password is changed, and the dialog's positive button retries with the fields
        // as they are now.
        type(R.id.password_edit_text, "secret123");
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(CountrySelectionActivity.class.getName(), target(await()));
    }

    @Test
    public void formChecksKeepBadEmailAndEmptyPasswordFromTheServer() {
        open(LoginActivity.class, null);
        EditText email = (EditText) screen.findViewById(R.id.email_edit_text);
        EditText password = (EditText) screen.findViewById(R.id.password_edit_text);
        click(screen.findViewById(R.id.login_button));
        // With both fields empty the email fails both of its rules, so its error is a collated
        // message that contains the empty-email text rather than equals it.
        assertTrue(email.getError().toString().contains("Enter your email."));
        assertEquals("Enter your password.", password.getError().toString());
        type(R.id.email_edit_text, "ana@example");
        type(R.id.password_edit_text, "secret123");
        click(screen.findViewById(R.id.login_button));
        // Here only the email format rule fails, so the message is exactly that one.
        assertEquals("Enter a valid email.", email.getError().toString());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void serverDownOffersRetry() throws Exception {
        // With the server stopped the request fails on the network, which shows as the
        // no-connection message.
        server.stop();
        logIn("secret123");
        assertEquals("No internet connection.", dialogMessage());
        assertEquals("Try again", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void forgotPasswordSendsTheResetAndReturns() throws Exception {
        click(open(LoginActivity.class, null).findViewById(R.id.text_forgot_password));
        // Robolectric only records a started activity, so the intent is opened by hand.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        open(ForgotPasswordActivity.class, intent);
        type(R.id.email_edit_text, "bruno@example.com");
        click(screen.findViewById(R.id.forgot_password_button));
        // The screen finishes only on a successful reply, after setting RESULT_OK and showing the
        // toast.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("We sent you an email to reset your password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownEmailShowsTheServerErrorWithRetry() throws Exception {
        open(ForgotPasswordActivity.class, null);
        type(R.id.email_edit_text, "nobody@example.com");
        click(screen.findViewById(R.id.forgot_password_button));
        // Returns once the error dialog shows, since this screen starts no activity on failure.
        await();
        assertEquals("Error: Email not found", dialogMessage());
        assertEquals("Try again", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void countryChosenAfterLoginAndFromTheMenuIsStoredPostedAndShown() throws Exception {
        Intent choice = logIn("secret123");
        // Position 1 is Argentina with id 2, and position 2 below is Portugal with id 3.
        Intent main = pickCountry(choice, 1);
        // The login intent marks a first choice, so no up arrow; the menu path below passes false
        // and shows it.
        assertFalse(upShown());
        assertEquals(MainActivity.class.getName(), target(main));
        assertEquals("Argentina", User.getCurrent().selectedCountry.name);
        assertEquals(Long.valueOf(2), server.countryOf(ANA));
        assertEquals("Now on Argentina", nowOn(main));
        // screen is now the main screen opened by nowOn, so the menu click runs there.
        shadowOf(screen).clickMenuItem(R.id.menu_change_country);
        main = pickCountry(shadowOf(screen).getNextStartedActivity(), 2);
        assertTrue(upShown());
        assertEquals(Long.valueOf(3), server.countryOf(ANA));
        assertEquals("Now on Portugal", nowOn(main));
    }

    @Test
    public void mainScreenHoldsRadioAndPodcastsAndOpensContact() throws Exception {
        logIn(ANA, "secret123");
        // A null intent carries no link, so MainActivity adds both fragments at once.
        MainActivity main = open(MainActivity.class, null);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.radio_container) instanceof RadioFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.podcast_container) instanceof PodcastFragment);
        shadowOf(main).clickMenuItem(R.id.menu_contact);
        assertEquals(MessageContactActivity.class.getName(),
                target(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void logOutClearsUserAndDeviceTokenAndGoesBackToLogin() throws Exception {
        logIn("secret123");
        Intent gcm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The registration service is run by hand from the started intent, so the device token
        // reaches the server before logout.
        Robolectric.buildIntentService(GcmRegistrationIntentService.class, gcm).create().handleIntent();
        waitFor(() -> !server.deviceTokens(ANA).isEmpty());
        MainActivity main = open(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        // Logout clears the user at once, while removal of the device token on the server is
        // waited for below.
        assertNull(User.getCurrent());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), target(intent));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        waitFor(() -> server.deviceTokens(ANA).isEmpty());
    }
}
