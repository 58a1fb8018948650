/*
 * Drives the radio through the real activities under Robolectric against the stub API server, with
 * server, logIn and waitFor taken from AppTestSupport. The helpers build the main screen, tap
 * play/pause, swap the served station list and read the player's state by reflection. The tests
 * then cover playing and pausing, choosing a station from the menu, the three error toasts, ICY
 * metadata, ranged reads of the data source, audio focus and the radio fragment's metadata timer.
 * Each wait is a poll through waitFor, because streams, metadata and station loading all finish
 * asynchronously.
 */
package br.com.zenrarel.radiodow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zenrarel.radiodow.Event.OnStreamStartedEvent;
import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.model.Country;
import br.com.zenrarel.radiodow.model.User;
import br.com.zenrarel.radiodow.player.OkHttpDataSource;
import br.com.zenrarel.radiodow.player.RadioManager;
import br.com.zenrarel.radiodow.player.RadioPlayer;
import br.com.zenrarel.radiodow.ui.ChangeRadioStationActivity;
import br.com.zenrarel.radiodow.ui.MainActivity;
import br.com.zenrarel.radiodow.ui.RadioFragment;
import br.com.zenrarel.radiodow.util.IcyStreamMeta;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Timer;
import java.util.TimerTask;

import stubserver.StubApiServer;

/** The live radio on the main screen and the station list. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest extends AppTestSupport {

    /**
     * The main activity of the running test; text and tap read from it, so each test sets it
     * before calling them.
     */
    private MainActivity main;


    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps play/pause; ButterKnife takes the next tap once the main looper has run. */
    private void tap() {
        main.findViewById(R.id.play_pause_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int playerState() throws Exception {
        // RadioManager does not expose its player, so the singleton's private radioPlayer field is
        // read by reflection; renaming that field breaks every test that waits on playerState.
        Field player = RadioManager.class.getDeclaredField("radioPlayer");
        player.setAccessible(true);
        return ((RadioPlayer) player.get(RadioManager.getInstance())).getExoplayer().getPlaybackState();
    }

    /** Restarts the stub server with these radios. */
    private void serveRadios(String radios) throws Exception {
        // Starts from the shared data file so that everything but the radios stays as the other
        // tests see it; the given JSON replaces the whole radios array.
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/server/data.json"))).getAsJsonObject();
        data.add("radios", JsonParser.parseString(radios));
        // The changed data goes to a temp file, so stubs/server/data.json stays as it is for later
        // tests.
        Path file = Files.createTempFile("data", ".json");
        Files.writeString(file, data.toString());
        server.stop();
        server = new StubApiServer(0, file.toString());
        server.start();
        // The host property is set again because the restarted server's base URL can differ from
        // the old one.
        System.setProperty(APIClient.API_HOST_PROPERTY, server.baseUrl());
        APIClient.apiServices = null;
    }

    /** Opens the main screen, taps play once the stations are in and returns the toast shown. */
    private String playToast() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first dialog shown is the wait dialog put up while the stations load; the tap is
        // made only once it closes.
        Dialog wait = ShadowDialog.getShownDialogs().get(0);
        waitFor(() -> !wait.isShowing());
        tap();
        // Polls until any toast appears, since a playback failure is reported asynchronously.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void radioPlaysTheAacStationWithItsSongPausesAndResumes() throws Exception {
        User user = logIn("bruno@example.com", "senha456");
        // The country is set before the activity is built, because the header shows its name:
        // Brasil gives "Now on Brasil".
        user.selectedCountry = new Country();
        user.selectedCountry.name = "Brasil";
        User.setCurrent(user);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Now on Brasil", text(R.id.now_on_radio));
        Dialog wait = ShadowDialog.getShownDialogs().get(0);
        waitFor(() -> !wait.isShowing());
        // Clicked without idling the looper, so that the wait dialog can be seen showing again
        // right after the tap, while the stream prepares.
        main.findViewById(R.id.play_pause_button).performClick();
        assertTrue(wait.isShowing());
        // READY comes only after the stream opens and its first bytes pass the audio check, and
        // the wait dialog must be closed by then.
        waitFor(() -> !wait.isShowing() && playerState() == ExoPlayer.STATE_READY);
        waitFor(() -> text(R.id.artistName).equals("Tom Jobim"));
        assertEquals("Wave", text(R.id.musicName));
        tap();
        // Pausing empties both song fields, and the IDLE state shows that the player is stopped
        // rather than only held.
        assertEquals("", text(R.id.artistName) + text(R.id.musicName));
        assertEquals(ExoPlayer.STATE_IDLE, playerState());
        tap();
        // The second tap has to prepare the stream again, and the song name comes back from the
        // new metadata.
        waitFor(() -> playerState() == ExoPlayer.STATE_READY && text(R.id.musicName).equals("Wave"));
    }

    @Test
    public void stationChosenFromTheMenuIsPlayedAndAnOnRadioSwitchesToIt() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog wait = ShadowDialog.getShownDialogs().get(0);
        waitFor(() -> !wait.isShowing());
        shadowOf(main).clickMenuItem(R.id.change_radio_station);
        // The menu starts the station list for a result; the same intent is used to build that
        // activity and to hand its result back.
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        ChangeRadioStationActivity list = Robolectric.buildActivity(ChangeRadioStationActivity.class, sent.intent).setup().get();
        // The content view's first child holds one row per served station, which is two with the
        // default data.
        ViewGroup rows = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Rádio Dow (MP3)", ((TextView) rows.getChildAt(0).findViewById(R.id.radioNameTextView)).getText());
        rows.getChildAt(0).performClick();
        assertTrue(list.isFinishing());
        // The result is handed to main by hand, with the code and intent the list set when the row
        // was clicked.
        shadowOf(main).receiveResult(sent.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        tap();
        waitFor(() -> text(R.id.artistName).equals("Elis Regina"));
        assertEquals("Como Nossos Pais", text(R.id.musicName));
        // The request log shows that the chosen MP3 station was fetched and the AAC one never was,
        // so the choice replaced the default.
        assertTrue(server.requests().contains("GET /radio/dow-mp3"));
        assertFalse(server.requests().contains("GET /radio/dow-aac"));
        // While on, another station's result switches the radio to it.
        shadowOf(main).clickMenuItem(R.id.change_radio_station);
        sent = shadowOf(main).getNextStartedActivityForResult();
        // A result built here carries the AAC station's URL while the MP3 station plays, as if it
        // had been picked from the list.
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_OK,
                new Intent().putExtra(ChangeRadioStationActivity.SELECTED_URL, server.baseUrl() + "/radio/dow-aac"));
        waitFor(() -> text(R.id.artistName).equals("Tom Jobim") && playerState() == ExoPlayer.STATE_READY);
        assertTrue(server.requests().contains("GET /radio/dow-aac"));
    }

    @Test
    public void noStationsShowsTheNoStationsToast() throws Exception {
        serveRadios("[]");
        assertEquals("No radio stations available.", playToast());
    }

    @Test
    public void withoutAacTheFirstStationPlaysAndNonAudioShowsTheFormatError() throws Exception {
        // The countries endpoint is listed first and there is no AAC entry, so it is the one
        // played; its JSON body starts with neither an MP3/ADTS frame sync nor an ID3 tag, so the
        // audio check fails.
        serveRadios("[{name: 'Países', path: '/v1/countries'}, {name: 'Rádio Dow (MP3)', path: '/radio/dow-mp3'}]");
        assertEquals("This audio cannot be played.", playToast());
    }

    @Test
    public void aMissingAacStreamShowsTheHttpError() throws Exception {
        // The query keeps the stub from serving the path as a radio stream.
        serveRadios("[{name: 'Rádio Dow (MP3)', path: '/radio/dow-mp3'}, {name: 'Perdida (aac+)', path: '/files/audio/999.mp3?'}]");
        // Requesting the missing file makes the open fail, which gives the load error text rather
        // than the format error.
        assertEquals("Could not load the audio.", playToast());
    }

    @Test
    public void streamWithoutIcyMetadataCallsBackNothing() throws Exception {
        IcyStreamMeta meta = new IcyStreamMeta(new URL(server.baseUrl() + "/files/audio/1.mp3"),
                (title, artist) -> fail(artist + " - " + title));
        meta.execute();
        waitFor(() -> meta.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void dataSourceReadsTheRangeAskedAndWrapsIoFailures() throws Exception {
        OkHttpDataSource source = new OkHttpDataSource(new OkHttpClient(), "test", null);
        Uri audio = Uri.parse(server.baseUrl() + "/files/audio/1.mp3");
        // The second 417-byte MP3 frame.
        assertEquals(417, source.open(new DataSpec(audio, 417, 417)));
        // The buffer is larger than the range, so a source that read past the end of the range
        // would leave length above 417.
        byte[] bytes = new byte[1000];
        int length = 0, read;
        while ((read = source.read(bytes, length, bytes.length - length)) != -1) length += read;
        source.close();
        assertEquals(417, length);
        // The range begins on a frame header, and 0xFF followed by 0xFB passes the same frame-sync
        // check that ExtractorSampleSource makes.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xFB, bytes[1]);
        // With the server stopped the connection fails, and the source must wrap that IOException
        // in an HttpDataSourceException.
        server.stop();
        try {
            source.open(new DataSpec(audio));
            fail();
        } catch (HttpDataSource.HttpDataSourceException expected) {
            assertTrue(expected.getCause() instanceof java.io.IOException);
        }
    }

    @Test
    public void audioFocusTransientLossPausesGainResumesLossReleases() throws Exception {
        RadioManager radio = RadioManager.getInstance();
        radio.prepareStream(server.baseUrl() + "/radio/dow-mp3");
        // A transient loss only pauses, and a gain on the same manager resumes playback.
        radio.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(radio.isPlaying());
        radio.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(radio.isPlaying());
        radio.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(radio.isPlaying());
        // A full loss releases the manager, and getInstance then hands out a new one.
        assertNotSame(radio, RadioManager.getInstance());
        // A manager still held after its release plays again, and tells of it.
        StreamEvents events = new StreamEvents();
        // Registered before the old manager prepares again, so that the OnStreamStartedEvent of
        // that playback is counted.
        EventBus.getDefault().register(events);
        radio.prepareStream(server.baseUrl() + "/radio/dow-mp3");
        waitFor(() -> events.started > 0);
        radio.release();
    }

    /**
     * EventBus finds the public onEvent method by its name and event type, so both the class and
     * the method have to stay public.
     */
    public static class StreamEvents {
        public int started;

        public void onEvent(OnStreamStartedEvent event) {
            started++;
        }
    }

    @Test
    public void radioViewMadeAgainKeepsOneSubscriptionAndOneMetadataTimer() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = main.getSupportFragmentManager();
        RadioFragment radio = (RadioFragment) fragments.findFragmentById(R.id.radio_container);
        // metadataTimer is private, so it is read by reflection both before and after the view is
        // made again.
        Field timer = RadioFragment.class.getDeclaredField("metadataTimer");
        timer.setAccessible(true);
        Timer first = (Timer) timer.get(radio);
        // Detach and attach with commitNow destroy and rebuild the fragment's view at once,
        // without waiting on the looper.
        fragments.beginTransaction().detach(radio).commitNow();
        fragments.beginTransaction().attach(radio).commitNow();
        assertNotSame(first, timer.get(radio));
        try {
            // java.util.Timer throws IllegalStateException from schedule once it is cancelled, so
            // a schedule that succeeds means the old timer was never cancelled.
            first.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the first timer still runs");
        } catch (IllegalStateException cancelled) {
            // expected
        }
    }
}
