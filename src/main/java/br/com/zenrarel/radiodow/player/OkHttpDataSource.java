package br.com.zenrarel.radiodow.player;

import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.android.exoplayer.util.Predicate;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;

/**
 * ExoPlayer HttpDataSource that loads a stream with OkHttp. Every failure reaches the player as an
 * HttpDataSourceException.
 */
public class OkHttpDataSource implements HttpDataSource {

    private final OkHttpClient client;
    private final String userAgent;
    private final Predicate<String> contentTypePredicate;

    private Response response;
    private InputStream stream;

    /**
     * A null contentTypePredicate takes any Content-Type.
     */
    public OkHttpDataSource(OkHttpClient client, String userAgent, Predicate<String> contentTypePredicate) {
        this.client = client;
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
    }

    /**
     * Sends a GET for the part the DataSpec names. Returns the length of the answer's body, or
     * DataSpec.LENGTH_UNBOUNDED when the server does not give it.
     */
    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        Request.Builder request = new Request.Builder()
                .url(dataSpec.uri.toString())
                .header("User-Agent", userAgent);
        if (dataSpec.position != 0 || dataSpec.length != DataSpec.LENGTH_UNBOUNDED) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != DataSpec.LENGTH_UNBOUNDED) range += dataSpec.position + dataSpec.length - 1;
            request.header("Range", range);
        }
        long length;
        try {
            response = client.newCall(request.build()).execute();
            stream = response.body().byteStream();
            length = response.body().contentLength();
        } catch (IOException e) {
            close();
            throw new HttpDataSourceException(e);
        }
        // The body of a refused answer is closed before the exception is thrown.
        if (!response.isSuccessful()) {
            String status = response.code() + " " + response.message();
            close();
            throw new HttpDataSourceException("HTTP " + status + " for " + dataSpec.uri);
        }
        String contentType = response.header("Content-Type");
        if (contentTypePredicate != null && !contentTypePredicate.evaluate(contentType)) {
            close();
            throw new HttpDataSourceException("Content-Type " + contentType + " refused for " + dataSpec.uri);
        }
        return length;
    }

    /**
     * Returns -1 at the end of input.
     */
    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        try {
            return stream.read(buffer, offset, readLength);
        } catch (IOException e) {
            throw new HttpDataSourceException(e);
        }
    }

    @Override
    public void close() throws HttpDataSourceException {
        if (response == null) return;
        try {
            response.body().close();
        } catch (IOException e) {
            throw new HttpDataSourceException(e);
        } finally {
            response = null;
            stream = null;
        }
    }
}
