package br.com.zenrarel.radiodow.util;

import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

import okio.BufferedSource;

/**
 * Reads the ICY StreamTitle ("Artist - Title") of a radio stream in the background and hands it
 * to the callback on the main thread. A null URL, a stream without ICY metadata or a failed read
 * call back nothing.
 */
public class IcyStreamMeta extends AsyncTask<Void, Void, String[]> {

    private static final String STREAM_TITLE = "StreamTitle='";

    private final URL streamUrl;
    private final MetadataCallback callback;

    public IcyStreamMeta(URL streamUrl, MetadataCallback callback) {
        this.streamUrl = streamUrl;
        this.callback = callback;
    }

    /**
     * Returns {title, artist}, or null when there is none.
     */
    @Override
    protected String[] doInBackground(Void... params) {
        if (streamUrl == null) return null;
        Request request = new Request.Builder().url(streamUrl).header("Icy-MetaData", "1").build();
        try {
            Response response = new OkHttpClient().newCall(request).execute();
            try {
                String metaInt = response.header("icy-metaint");
                if (metaInt == null) return null;
                // The metadata block follows metaInt audio bytes; its first byte is its length / 16.
                BufferedSource source = response.body().source();
                source.skip(Long.parseLong(metaInt.trim()));
                int length = (source.readByte() & 0xFF) * 16;
                return parseStreamTitle(source.readString(length, Charset.forName("UTF-8")));
            } finally {
                response.body().close();
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String[] titleAndArtist) {
        if (titleAndArtist != null) callback.onMetadataCallback(titleAndArtist[0], titleAndArtist[1]);
    }

    /**
     * "Artist - Title" splits at the first " - "; without one, the whole text is the title.
     */
    private static String[] parseStreamTitle(String metadata) {
        int start = metadata.indexOf(STREAM_TITLE);
        if (start < 0) return null;
        start += STREAM_TITLE.length();
        int end = metadata.indexOf("';", start);
        if (end < 0) end = metadata.lastIndexOf('\'');
        if (end < start) return null;
        String streamTitle = metadata.substring(start, end);
        int dash = streamTitle.indexOf(" - ");
        if (dash < 0) return new String[]{streamTitle, ""};
        return new String[]{streamTitle.substring(dash + 3), streamTitle.substring(0, dash)};
    }

    public interface MetadataCallback {
        void onMetadataCallback(String title, String artist);
    }
}
