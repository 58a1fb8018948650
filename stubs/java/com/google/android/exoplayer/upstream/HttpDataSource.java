// Stand-in for ExoPlayer r1, written for this project: a plain player that reads the stream but
// makes no sound. Only the members the app calls.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

/**
 * A DataSource that loads over HTTP.
 */
public interface HttpDataSource extends DataSource {

    /**
     * A failed request, an answer that is not 2xx, or a failed read.
     */
    class HttpDataSourceException extends IOException {

        public HttpDataSourceException(String message) {
            super(message);
        }

        public HttpDataSourceException(IOException cause) {
            super(cause);
        }
    }
}
