// Stand-in for ExoPlayer r1, written for this project: a plain player that reads the stream but
// makes no sound. Only the members the app calls.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the stream of a renderer on a worker thread: buffering until the first bytes are seen to
 * be audio, then ready, then ended at the end of input. Reading waits while playWhenReady is
 * false. Each prepare starts a new run; results of older runs are dropped.
 */
final class ExoPlayerImpl implements ExoPlayer {

    /**
     * 128 kbit/s, a common MP3 rate, so a stream lasts about as long as it would play.
     */
    private static final int BYTES_PER_SECOND = 16000;

    private final Handler handler;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();

    /**
     * Number of the current run. Raised by prepare, stop and release, under lock.
     */
    private volatile int generation;
    private volatile boolean playWhenReady;
    private volatile int playbackState = STATE_IDLE;
    private volatile boolean released;

    ExoPlayerImpl() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        if (released) return;
        final int run = nextGeneration();
        final SampleSource source = renderers[0].source;
        playbackState = STATE_BUFFERING;
        report(run, STATE_BUFFERING, null);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                readStream(run, source);
            }
        }, "ExoPlayerStandIn");
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        boolean changed;
        synchronized (lock) {
            changed = this.playWhenReady != playWhenReady;
            this.playWhenReady = playWhenReady;
            lock.notifyAll();
        }
        // As ExoPlayer r1 does, a change is told to the listeners at once, with the current state.
        if (changed) {
            for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) listener.onPlayWhenReadyCommitted();
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public long getDuration() {
        return UNKNOWN_TIME;
    }

    /**
     * Streams are read from their start only, so this does nothing.
     */
    @Override
    public void seekTo(long positionMs) {
    }

    @Override
    public void stop() {
        int run = nextGeneration();
        if (playbackState != STATE_IDLE) {
            playbackState = STATE_IDLE;
            report(run, STATE_IDLE, null);
        }
    }

    @Override
    public void release() {
        released = true;
        nextGeneration();
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    /**
     * Starts a new run, which makes older workers stop at their next step.
     */
    private int nextGeneration() {
        synchronized (lock) {
            generation++;
            lock.notifyAll();
            return generation;
        }
    }

    /**
     * Worker thread. The source is closed here, once the run ends or is dropped.
     */
    private void readStream(int run, SampleSource source) {
        try {
            source.open();
            report(run, STATE_READY, null);
            int read;
            while (awaitPlaying(run) && (read = source.read()) != -1) {
                // No sound is made: the bytes are only read, at the pace they would play.
                hold(run, read * 1000L / BYTES_PER_SECOND);
            }
            report(run, STATE_ENDED, null);
        } catch (IOException | RuntimeException e) {
            report(run, STATE_IDLE, new ExoPlaybackException(e));
        } finally {
            source.close();
        }
    }

    /**
     * Waits while paused. Returns false once the run is dropped.
     */
    private boolean awaitPlaying(int run) {
        synchronized (lock) {
            while (run == generation && !playWhenReady) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return run == generation;
        }
    }

    /**
     * Waits the given time, or less if the run is dropped.
     */
    private void hold(int run, long millis) {
        long end = System.currentTimeMillis() + millis;
        synchronized (lock) {
            long left;
            while (run == generation && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * On the listeners' looper: sets the state of the run and tells the listeners, with the error
     * if there is one. Nothing happens if the run was dropped in the meantime.
     */
    private void report(final int run, final int state, final ExoPlaybackException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (run != generation) return;
                playbackState = state;
                for (Listener listener : listeners) {
                    if (error != null) {
                        listener.onPlayerError(error);
                    } else {
                        listener.onPlayerStateChanged(playWhenReady, state);
                    }
                }
            }
        });
    }
}
