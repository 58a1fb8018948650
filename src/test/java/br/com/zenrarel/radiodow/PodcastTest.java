/*
 * Exercises the podcast list in MainActivity, the search screen, the shuffled player, sharing and
 * podcast deep links against the stub server's fixed catalog. The helpers log in, build
 * MainActivity and wait until its recycler has more than one child, because position 0 is a header
 * holding the shuffle buttons and podcasts start at position 1. Opening the player takes two
 * steps: a click records an intent on the source activity, and player builds
 * ShuffledPodcastActivity from that intent. Playback is read from the RadioManager singleton,
 * which AppTestSupport resets before and releases after each test.
 */
package br.com.zenrarel.radiodow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.model.AudioFile;
import br.com.zenrarel.radiodow.model.Podcast;
import br.com.zenrarel.radiodow.player.RadioManager;
import br.com.zenrarel.radiodow.ui.Adapter.BasePodcastAdapter;
import br.com.zenrarel.radiodow.ui.MainActivity;
import br.com.zenrarel.radiodow.ui.SearchPodcastsActivity;
import br.com.zenrarel.radiodow.ui.ShuffledPodcastActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/** The podcast list, search, shuffled player, share and podcast links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PodcastTest extends AppTestSupport {


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The whole window, so the player's controls and the search form's views are found without
     * knowing which container holds them.
     */
    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Each click is followed by running the looper, so the click's effects can be asserted right
     * away.
     */
    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.podcasts_recycler_view);
    }

    private static BasePodcastAdapter adapter(Activity activity) {
        return (BasePodcastAdapter) list(activity).getAdapter();
    }

    /**
     * Id of the podcast the adapter marks as current; when there is none this throws, so tests
     * that expect none check getCurrentPodcast for null instead.
     */
    private static long current(Activity activity) {
        return adapter(activity).getCurrentPodcast().id;
    }

    private static List<Long> ids(Activity activity) {
        List<Long> ids = new ArrayList<>();
        for (Podcast p : adapter(activity).getPodcasts()) ids.add(p.id);
        return ids;
    }

    /**
     * Only a position that has been laid out has a holder; for any other the holder is null and
     * reading itemView throws, which is why callers first wait for the list to fill.
     */
    private static View row(Activity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The resource id the button's drawable was made from, which tells the play and pause layer
     * lists apart.
     */
    private static int icon(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Also lets the clock run, for Picasso's delayed batches. */
    private static Bitmap image(View row) {
        // Advances the clock 100 ms per call, so waitFor calling this repeatedly gives the image
        // loader time to deliver the bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.image_podcast_thumbnail)).getDrawable()).getBitmap();
    }

    /**
     * Playing is not enough on its own: the loaded stream must also be this screen's current
     * podcast, so a stream started from another screen does not count.
     */
    private static boolean playing(Activity activity) {
        return RadioManager.getInstance().isPlaying()
                && RadioManager.getInstance().isCurrentlyLoaded(adapter(activity).getCurrentPodcast());
    }

    /**
     * A null intent is a plain launch; a VIEW intent drives the deep-link path. More than one
     * child means the header plus at least one podcast row.
     */
    private MainActivity main(Intent intent) throws Exception {
        logIn("bruno@example.com", "senha456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> list(main) != null && list(main).getChildCount() > 1);
        return main;
    }

    /**
     * Takes the intent most recently started from the given activity, so it must be called once
     * after each click that opens the player.
     */
    private static ActivityController<ShuffledPodcastActivity> player(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        ActivityController<ShuffledPodcastActivity> player = Robolectric.buildActivity(ShuffledPodcastActivity.class, next).setup();
        waitFor(() -> list(player.get()).getChildCount() > 0);
        return player;
    }

    /**
     * Searches add requests, so only the last podcasts request reflects the current filter;
     * returns null if there was none.
     */
    private String lastPodcastsRequest() {
        String last = null;
        for (String r : server.requests()) if (r.startsWith("GET /v1/podcasts")) last = r;
        return last;
    }

    @Test
    public void listShowsTheCountrysPodcastsAndARowPlaysAndPauses() throws Exception {
        MainActivity main = main(null);
        // The default country yields podcasts 1, 2 and 3, starting at adapter position 1 below the
        // header.
        assertEquals(List.of(1L, 2L, 3L), ids(main));
        View first = row(main, 1);
        assertEquals("Bom dia, Brasil: as manchetes de hoje", text(first, R.id.text_view_title_podcast));
        assertEquals("As principais notícias da manhã.", text(first, R.id.text_view_description_podcast));
        assertEquals("12m 00s", text(first, R.id.text_view_duration_podcast));
        assertEquals("25 min", text(row(main, 2), R.id.text_view_duration_podcast));
        assertEquals("08m 05s", text(row(main, 3), R.id.text_view_duration_podcast));
        // the stub's thumbnails are 4 px wide; podcast 2 has none
        waitFor(() -> image(first).getWidth() == 4 && image(row(main, 3)).getWidth() == 4
                && shadowOf(image(row(main, 2))).getCreatedFromResId() == R.drawable.podcast_placeholder);
        // The row's play button starts its podcast and turns into pause; the row is looked up
        // again after each click, as the list may rebind its views.
        click(first, R.id.button_play_podcast);
        assertTrue(playing(main));
        assertEquals(R.drawable.layer_list_pause, icon(row(main, 1), R.id.button_play_podcast));
        // A second click on the same row pauses and brings back the play icon.
        click(row(main, 1), R.id.button_play_podcast);
        assertFalse(RadioManager.getInstance().isPlaying());
        assertEquals(R.drawable.layer_list_play, icon(row(main, 1), R.id.button_play_podcast));
    }

    @Test
    public void failedLoadShowsTheEmptyViewAndTryAgainReloads() throws Exception {
        logIn("bruno@example.com", "senha456");
        // Logs in against the stub first, then points the API at a port where no server is
        // expected and clears the cached service so the next call uses the new host.
        System.setProperty(APIClient.API_HOST_PROPERTY, "http://127.0.0.1:1");
        APIClient.apiServices = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = main.findViewById(R.id.view_empty);
        // A failed load shows the empty view with a generic message and, separately, an alert with
        // the connection error.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Something went wrong.", text(empty, R.id.textview_empty_message));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Could not reach the server. Check your connection.", text(dialog.getWindow().getDecorView(), android.R.id.message));
        // While the host is still unreachable, the positive button leads to a fresh alert
        // replacing the first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The host is restored and the cached service cleared before pressing the empty view's
        // try-again, which reloads the list and hides the empty view.
        System.setProperty(APIClient.API_HOST_PROPERTY, server.baseUrl());
        APIClient.apiServices = null;
        click(empty, R.id.button_empty_try_again);
        waitFor(() -> list(main).getChildCount() > 1);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(List.of(1L, 2L, 3L), ids(main));
    }

    /** From the list's search item: picks the filter type, lets pick choose, and hands the result back. */
    private void search(MainActivity main, int type, Consumer<SearchPodcastsActivity> pick) throws Exception {
        shadowOf(main).clickMenuItem(R.id.search_podcast);
        Intent request = shadowOf(main).getNextStartedActivity();
        SearchPodcastsActivity search = Robolectric.buildActivity(SearchPodcastsActivity.class, request).setup().get();
        Spinner types = search.findViewById(R.id.search_type_spinner);
        // The type spinner needs its adapter before setSelection can pick anything.
        waitFor(() -> types.getAdapter() != null);
        types.setSelection(type);
        idle();
        pick.accept(search);
        idle();
        click(screen(search), R.id.search_podcast_button);
        // The search screen's result code and intent are passed to the main screen by hand, since
        // the test drives both activities itself.
        shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The test takes the latest dialog closing as the sign that the reload is done.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Picks a position in the option spinner, whose choices depend on the filter type chosen
     * first.
     */
    private static void option(SearchPodcastsActivity search, int position) {
        ((Spinner) search.findViewById(R.id.search_spinner)).setSelection(position);
        idle();
    }

    @Test
    public void searchByUnitReloadsTheList() throws Exception {
        MainActivity main = main(null);
        // Option 2 of the unit filter sends by_unit=1, and the list shrinks to podcasts 1 and 3.
        search(main, 1, s -> option(s, 2));
        assertEquals("GET /v1/podcasts?by_unit=1", lastPodcastsRequest());
        assertEquals(List.of(1L, 3L), ids(main));
    }

    @Test
    public void filterOptionsWithoutABodyOfferNoChoices() throws Exception {
        // A local server answering every path with 200 and no body, to see how the option spinner
        // copes when nothing comes back.
        HttpServer blank = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        blank.createContext("/", exchange -> {
            // A length of -1 tells the HTTP server there is no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        blank.start();
        // No login is needed; the search screen is built directly rather than through the main
        // menu.
        System.setProperty(APIClient.API_HOST_PROPERTY, "http://127.0.0.1:" + blank.getAddress().getPort());
        APIClient.apiServices = null;
        SearchPodcastsActivity search = Robolectric.buildActivity(SearchPodcastsActivity.class).setup().get();
        Spinner types = search.findViewById(R.id.search_type_spinner);
        waitFor(() -> types.getAdapter() != null);
        // Types 1, 2 and 5 are the ones that fill the option spinner elsewhere in these tests;
        // each must leave it with no choices instead of failing.
        for (int type : new int[] {1, 2, 5}) {
            types.setSelection(type);
            idle();
            assertEquals(0, ((Spinner) search.findViewById(R.id.search_spinner)).getAdapter().getCount());
        }
        blank.stop(0);
    }

    /** 5 March 2026: the dialog counts months from 0, by_date from 1. */
    private static void pickDate(SearchPodcastsActivity search) {
        click(screen(search), R.id.choose_date_text_view);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog's month 2 shows as 3 in the label, and by_date later sends the same unpadded
        // numbers joined by hyphens.
        dialog.updateDate(2026, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2026/3/5", text(screen(search), R.id.choose_date_text_view));
    }

    @Test
    public void eachFilterTypeSendsItsChoiceAlone() throws Exception {
        MainActivity main = main(null);
        View empty = main.findViewById(R.id.view_empty);
        // Option 1 of the unit filter sends by_unit with an empty value, and the full list comes
        // back.
        search(main, 1, s -> option(s, 1));
        assertEquals("GET /v1/podcasts?by_unit=", lastPodcastsRequest());
        assertEquals(List.of(1L, 2L, 3L), ids(main));
        search(main, 2, s -> option(s, 3));
        assertEquals("GET /v1/podcasts?by_editorial=2", lastPodcastsRequest());
        assertEquals(List.of(2L), ids(main));
        search(main, 3, PodcastTest::pickDate);
        assertEquals("GET /v1/podcasts?by_date=2026-3-5", lastPodcastsRequest());
        assertEquals(List.of(1L, 3L), ids(main));
        // A date is chosen and the type then switched to 5: only by_newsletter is sent, so the
        // earlier date must not travel with it.
        search(main, 3, s -> {
            pickDate(s);
            ((Spinner) s.findViewById(R.id.search_type_spinner)).setSelection(5);
            idle();
            option(s, 3);
        });
        assertEquals("GET /v1/podcasts?by_newsletter=2", lastPodcastsRequest());
        assertEquals(List.of(2L), ids(main));
        // A name with no match shows the no-results message without the try-again button that a
        // load error offers.
        search(main, 4, s -> ((EditText) s.findViewById(R.id.open_search_edit_text)).setText("zzz"));
        assertEquals("GET /v1/podcasts?by_name=zzz", lastPodcastsRequest());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No podcasts found.", text(empty, R.id.textview_empty_message));
        assertEquals(View.GONE, empty.findViewById(R.id.button_empty_try_again).getVisibility());
        // Type 6 takes no input and sends the plain request, which brings back the full list and
        // hides the empty view.
        search(main, 6, s -> { });
        assertEquals("GET /v1/podcasts", lastPodcastsRequest());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(List.of(1L, 2L, 3L), ids(main));
    }

    @Test
    public void shuffledPlayerPlaysNewestFirstAndMovesOn() throws Exception {
        MainActivity main = main(null);
        // Row 0 is the header that holds the shuffle buttons.
        click(row(main, 0), R.id.button_shuffle_chronologically);
        ActivityController<ShuffledPodcastActivity> controller = player(main);
        // Made anew, as after a rotation, it shows the same list.
        controller.recreate();
        ShuffledPodcastActivity player = controller.get();
        View screen = screen(player);
        assertEquals("Newest podcasts", player.getTitle());
        // The chronological shuffle puts the newest first: 3, then 1, then 2.
        assertEquals(List.of(3L, 1L, 2L), ids(player));
        click(screen, R.id.button_play);
        assertEquals("Cultura em pauta: cinema nacional", text(screen, R.id.text_podcast_title));
        // Next moves to podcast 1 and previous returns to 3, which is still playing.
        click(screen, R.id.button_next);
        assertEquals(1L, current(player));
        click(screen, R.id.button_previous);
        assertTrue(playing(player));
        assertEquals(3L, current(player));
        assertEquals(R.drawable.layer_list_pause, icon(screen, R.id.button_play));
        click(screen, R.id.button_play);
        assertFalse(RadioManager.getInstance().isPlaying());
        assertEquals(R.drawable.layer_list_play, icon(screen, R.id.button_play));
        // After resuming, the test waits for podcast 1 to become current with no further click, so
        // the player moves on by itself in its order.
        click(screen, R.id.button_play);
        waitFor(() -> current(player) == 1L);
        assertTrue(playing(player));
        assertEquals("Bom dia, Brasil: as manchetes de hoje", text(screen, R.id.text_podcast_title));
        // While the player has the stream, the main list marks no podcast as current.
        assertNull(adapter(main).getCurrentPodcast());
        // Once the player is torn down, the main list takes the podcast still playing as its
        // current one.
        controller.pause().stop().destroy();
        assertEquals(1L, current(main));
    }

    @Test
    public void randomOrderAndSeekingStopsAtBothEnds() throws Exception {
        MainActivity main = main(null);
        Set<List<Long>> orders = new HashSet<>();
        ShuffledPodcastActivity player = null;
        // Ten random shuffles of three podcasts; with six possible orders, all ten match the first
        // with odds of (1/6)^9, about 1 in 10 million, so more than one order is expected.
        for (int i = 0; i < 10; i++) {
            click(row(main, 0), R.id.button_shuffle_randomly);
            player = player(main).get();
            orders.add(ids(player));
        }
        assertTrue(orders.size() > 1);
        assertEquals("Random podcasts", player.getTitle());
        List<Long> order = ids(player);
        assertEquals(Set.of(1L, 2L, 3L), new HashSet<>(order));
        // Next then previous comes back to the first podcast of this order.
        click(screen(player), R.id.button_next);
        click(screen(player), R.id.button_previous);
        assertEquals((long) order.get(0), current(player));
        // From the first podcast, three nexts would run past the last of three; the player stays
        // on the last and plays it, though play was never pressed.
        for (int i = 0; i < 3; i++) click(screen(player), R.id.button_next);
        assertEquals((long) order.get(2), current(player));
        assertTrue(playing(player));
        // An empty list plays nothing, and what plays goes on.
        ShuffledPodcastActivity.start(main, new ArrayList<>(), 1);
        ShuffledPodcastActivity empty = Robolectric.buildActivity(ShuffledPodcastActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        click(screen(empty), R.id.button_play);
        click(screen(empty), R.id.button_next);
        assertNull(adapter(empty).getCurrentPodcast());
        assertTrue(playing(player));
    }

    /**
     * createdAt is (10 - id) minutes after the epoch, so a lower id is newer: id 1 at 9 minutes,
     * id 3 at 7.
     */
    private static Podcast podcast(long id, String url) {
        Podcast podcast = new Podcast();
        podcast.id = id;
        podcast.createdAt = new Date((10 - id) * 60000);
        podcast.audioFile = new AudioFile();
        podcast.audioFile.url = url;
        return podcast;
    }

    @Test
    public void streamErrorSkipsToTheNextUnlessItIsHttp() throws Exception {
        // A plain activity hosts the start call; the player is built from the intent it records.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // newest first: a PNG (not audio), a missing file (HTTP 404), then real audio
        ShuffledPodcastActivity.start(host, new ArrayList<>(List.of(podcast(1, "/files/images/podcast-1.png"),
                podcast(2, "/files/audio/99.mp3"), podcast(3, "/files/audio/3.mp3"))), 2);
        ShuffledPodcastActivity player = player(host).get();
        click(screen(player), R.id.button_play);
        // Waits for one toast and then checks that the other was shown as well.
        waitFor(() -> ShadowToast.showedToast("Could not load the audio."));
        assertTrue(ShadowToast.showedToast("This audio cannot be played."));
        // Podcast 1 fails and is skipped, but the 404 on podcast 2 does not move on, so 2 stays
        // current and loaded.
        assertEquals(2L, current(player));
        assertTrue(RadioManager.getInstance().isCurrentlyLoaded(adapter(player).getCurrentPodcast()));
    }

    @Test
    public void shareSendsThePodcastsDeepLink() throws Exception {
        MainActivity main = main(null);
        // Sharing row 1 sends podcast 1's deep link as plain text, carrying the country id of the
        // list.
        click(row(main, 1), R.id.share_image_button);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("radiodow://podcasts/1?country_id=1", sent.getStringExtra(Intent.EXTRA_TEXT));
        click(row(main, 0), R.id.button_shuffle_chronologically);
        ShuffledPodcastActivity player = player(main).get();
        // The player's list has no header, so its row 0 is the newest podcast, 3.
        click(row(player, 0), R.id.share_image_button);
        sent = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("radiodow://podcasts/3?country_id=1", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void podcastLinkPlaysItsPodcastInTheShuffledPlayer() throws Exception {
        // The manifest must route this link to MainActivity, checked through the package manager
        // before launching.
        Intent link = link("radiodow://podcasts/5?country_id=2");
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        MainActivity main = main(link);
        // The link's country_id chooses which country's list MainActivity loads.
        assertTrue(server.requests().contains("GET /v1/podcasts?country_id=2"));
        // MainActivity then opens the player on the linked podcast and loads its stream.
        ShuffledPodcastActivity player = player(main).get();
        assertEquals(5L, current(player));
        assertTrue(RadioManager.getInstance().isCurrentlyLoaded(adapter(player).getCurrentPodcast()));
        assertEquals("Fútbol: el análisis del domingo", text(screen(player), R.id.text_podcast_title));
    }

    @Test
    public void linkWithAnUnknownIdSaysNotFound() throws Exception {
        // Country 3 has no podcast 99: a toast says so and nothing plays, while the country's list
        // still loads.
        MainActivity main = main(link("radiodow://podcasts/99?country_id=3"));
        assertEquals("Podcast not found.", ShadowToast.getTextOfLatestToast());
        assertFalse(RadioManager.getInstance().isPlaying());
        // the country's list is shown: podcast 6 lasts over an hour
        assertEquals("01h 02m 05s", text(row(main, 1), R.id.text_view_duration_podcast));
    }
}
