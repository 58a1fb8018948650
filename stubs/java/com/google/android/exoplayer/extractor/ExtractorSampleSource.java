// Stand-in for ExoPlayer r1, written for this project: a plain player that reads the stream but
// makes no sound. Only the members the app calls.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;

/**
 * Reads the stream at uri from a DataSource, one allocator segment at a time. A stream is taken
 * for audio when it starts with an MP3/ADTS frame sync or an ID3 tag.
 */
public class ExtractorSampleSource implements SampleSource {

    private final Uri uri;
    private final DataSource dataSource;
    private final byte[] buffer;

    /**
     * The stand-in holds one segment at a time, so requestedBufferSize is not used.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
        buffer = new byte[Math.max(allocator.getSegmentSize(), 3)];
    }

    @Override
    public void open() throws IOException {
        dataSource.open(new DataSpec(uri));
        int length = 0;
        while (length < 3) {
            int read = dataSource.read(buffer, length, 3 - length);
            if (read == -1) break;
            length += read;
        }
        if (!isAudio(buffer, length)) {
            throw new UnrecognizedInputFormatException("The stream at " + uri + " is not MP3 or AAC audio");
        }
    }

    @Override
    public int read() throws IOException {
        return dataSource.read(buffer, 0, buffer.length);
    }

    @Override
    public void close() {
        try {
            dataSource.close();
        } catch (IOException ignored) {
            // Nothing more is read from a closed stream.
        }
    }

    private static boolean isAudio(byte[] data, int length) {
        boolean frameSync = length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xE0) == 0xE0;
        boolean id3Tag = length >= 3 && data[0] == 'I' && data[1] == 'D' && data[2] == '3';
        return frameSync || id3Tag;
    }

    /**
     * The stream holds no audio the player knows.
     */
    public static class UnrecognizedInputFormatException extends IOException {

        public UnrecognizedInputFormatException(String message) {
            super(message);
        }
    }
}
