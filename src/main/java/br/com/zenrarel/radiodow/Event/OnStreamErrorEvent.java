/*
 * Wraps an ExoPlaybackException and turns its cause into a localized message. An unrecognized
 * input format and an HTTP data source failure each get their own string, and any other cause gets
 * a generic unknown-error string.
 */
package br.com.zenrarel.radiodow.Event;

import android.content.Context;

import br.com.zenrarel.radiodow.R;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.HttpDataSource;

public class OnStreamErrorEvent {

    public final ExoPlaybackException error;

    public String getErrorMessage(Context context) {
        // The format check runs first. Only the direct cause is inspected, so a matching exception
        // nested deeper, or a null cause, ends up with the unknown-error text.
        return isInputFormatException() ? context.getString(R.string.player_not_able_to_play_podcast_error)
                                    : isHttpDataSourceException() ? context.getString(R.string.player_data_source_error)
                                                                  : context.getString(R.string.error_unknown);
    }

    public boolean isInputFormatException() {
        return error.getCause() instanceof ExtractorSampleSource.UnrecognizedInputFormatException;
    }

    public boolean isHttpDataSourceException() {
        return error.getCause() instanceof HttpDataSource.HttpDataSourceException;
    }

    public OnStreamErrorEvent(ExoPlaybackException error) {
        this.error = error;
    }
}
