/*
 * Drives the contact form and push handling end to end against the stub API server that
 * AppTestSupport starts for each test. Contact tests log in, open MessageContactActivity, fill and
 * send it through fill, then check what the server recorded, which toast or dialog appeared and
 * whether the screen finished. Push tests hand a message intent to DowGcmListenerService through
 * push and read back the notifications held by the shadowed NotificationManager. The login test
 * also follows GCM registration until the server holds the device token for the account.
 */
package br.com.zenrarel.radiodow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.zenrarel.radiodow.gcm.DowGcmListenerService;
import br.com.zenrarel.radiodow.gcm.GcmRegistrationIntentService;
import br.com.zenrarel.radiodow.ui.LoginActivity;
import br.com.zenrarel.radiodow.ui.MainActivity;
import br.com.zenrarel.radiodow.ui.MessageContactActivity;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** The contact form and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class ContactAndPushTest extends AppTestSupport {

    /**
     * Logs in first, so the form has a user whose email the sent contact carries; then it clicks
     * the menu item and builds the contact screen from the very intent MainActivity started, so
     * the check fails if the menu opens anything else.
     */
    private MessageContactActivity openContact() throws Exception {
        logIn("bruno@example.com", "senha456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_contact);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageContactActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MessageContactActivity.class, next).setup().get();
    }

    /**
     * Sets all three inputs and presses send; subject is a spinner position, and in these tests 0
     * is the placeholder, 2 is recorded by the server as Complaint and 3 as Question.
     */
    private static void fill(MessageContactActivity a, String name, int subject, String message) throws Exception {
        ((EditText) a.findViewById(R.id.edit_text_name_contact)).setText(name);
        ((EditText) a.findViewById(R.id.edit_text_message_contact)).setText(message);
        ((Spinner) a.findViewById(R.id.spinner_subject_contact)).setSelection(subject);
        shadowOf(Looper.getMainLooper()).idle(); // lays out the spinner, which reports its selection
        a.findViewById(R.id.button_send_message_form).performClick();
    }

    @Test
    public void contactFromMainMenuIsSent() throws Exception {
        MessageContactActivity contact = openContact();
        fill(contact, "Bruno", 2, "Too many ads");
        // Sending is asynchronous, so the test waits until the activity finishes itself, which
        // marks a successful send.
        waitFor(contact::isFinishing);
        // The server keeps one map per contact: the email comes from the logged-in user rather
        // than from a field, and spinner position 2 becomes the label Complaint.
        assertEquals(List.of(Map.of("name", "Bruno", "email", "bruno@example.com", "topic", "Complaint",
                "message", "Too many ads")), server.contacts());
        assertEquals("Message sent. Thank you!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsAndPlaceholderSubjectSendNothing() throws Exception {
        MessageContactActivity contact = openContact();
        // A valid subject is chosen here, so only the two blank text fields are refused, each with
        // an error on the field itself.
        fill(contact, "", 2, "");
        EditText name = contact.findViewById(R.id.edit_text_name_contact);
        EditText message = contact.findViewById(R.id.edit_text_message_contact);
        assertEquals("Enter your name.", name.getError());
        assertEquals("Enter a message.", message.getError());
        // With the text now filled, the placeholder subject at position 0 is refused with a toast
        // instead.
        fill(contact, "Bruno", 0, "Hello");
        assertEquals("Choose a subject.", ShadowToast.getTextOfLatestToast());
        // Lets any work the clicks queued run, so a request they had started would already have
        // reached the server before the empty check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.contacts().isEmpty());
        assertFalse(contact.isFinishing());
    }

    @Test
    public void rejectedContactRetriesWithTheFieldsAsTheyAreNow() throws Exception {
        MessageContactActivity contact = openContact();
        // A name of one space gets past the screen and is turned down by the server, whose reason
        // shows in an alert.
        fill(contact, " ", 3, "Why?");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(android.R.id.message);
        assertTrue(text.getText().toString().contains("Name can't be blank"));
        ((EditText) contact.findViewById(R.id.edit_text_name_contact)).setText("Bruno");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(contact::isFinishing);
        assertEquals("Question", server.contacts().get(0).get("topic"));
        assertEquals("Bruno", server.contacts().get(0).get("name"));
    }

    @Test
    public void contactFailingAfterTheScreenWasMadeAnewShowsNoDialog() throws Exception {
        logIn("bruno@example.com", "senha456");
        // Built directly, without the menu path; only the login is needed for the form to send.
        ActivityController<MessageContactActivity> contact = Robolectric.buildActivity(MessageContactActivity.class).setup();
        fill(contact.get(), " ", 3, "Why?");
        // Recreating the screen while the failing request is in flight, as on a rotation, replaces
        // the instance that sent it.
        contact.recreate();
        // Waits until the request has arrived, then runs the looper for about one second (50
        // rounds of 20 ms) so the failure has time to come back; the replaced screen must not show
        // its alert.
        waitFor(() -> server.requests().contains("POST /v1/contact"));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /**
     * Builds the extras a GCM message carries and runs the listener service once; the list
     * returned holds every notification posted so far, not only this push's, which is how a
     * dropped push is seen as an unchanged count.
     */
    private static List<Notification> push(String message, String title, String url) {
        Intent push = new Intent().putExtra("from", "sender").putExtra("message", message)
                .putExtra("title", title).putExtra("url", url);
        Robolectric.buildService(DowGcmListenerService.class, push).create().startCommand(0, 1);
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void loginRegistersTheDeviceAndPushesShow() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_edit_text)).setText("carla@example.com");
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("clave789");
        login.findViewById(R.id.login_button).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Login starts the registration service, but Robolectric only records started services, so
        // the test waits for the intent and resolves it through the package manager.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        PackageManager pm = app.getPackageManager();
        assertEquals(GcmRegistrationIntentService.class.getName(), pm.resolveService(started, 0).serviceInfo.name);
        // The GCM receive action for this package must reach the listener service through the
        // manifest.
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        assertEquals(DowGcmListenerService.class.getName(), pm.resolveService(receive, 0).serviceInfo.name);
        // Runs the recorded registration intent by hand.
        Robolectric.buildIntentService(GcmRegistrationIntentService.class, started).create().handleIntent();
        // Requests the token for the same sender id and scope; the server must end up with exactly
        // this one token for the account.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        waitFor(() -> server.deviceTokens("carla@example.com").equals(Set.of(token)));

        // A push with a url opens that url as a VIEW intent, and its title and message become the
        // notification's title and text.
        Notification n = push("New episode", "Dow news", "radiodow://podcasts/4?country_id=2").get(0);
        assertEquals("Dow news", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New episode", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("radiodow://podcasts/4?country_id=2", open.getDataString());
    }

    @Test
    public void pushWithoutTitleOrUrlOpensMainAndEmptyOneIsDropped() throws Exception {
        logIn("carla@example.com", "clave789");
        // Without a title the app name is used, and without a url a tap opens MainActivity.
        Notification n = push("Hello", null, null).get(0);
        assertEquals("RadioDow", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // An empty message posts nothing, so the list still holds only the one notification from
        // before.
        assertEquals(1, push("", "Dow news", null).size());
    }

    @Test
    public void loggedOutPushPostsNothingAndUnregisters() throws Exception {
        // With nobody logged in a push shows nothing, and the only request the server sees is the
        // removal of the device token.
        assertTrue(push("Hello", null, null).isEmpty());
        waitFor(() -> server.requests().equals(List.of("DELETE /v1/users/me/device_token")));
    }
}
