package com.cinema.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the app's next request to one API path before it is sent (the HTTP client asks the cookie
 * handler first), so that later requests answer before it, or so that it fails as on a dropped network.
 */
public final class HeldRequest extends CookieHandler {
    private final String path;
    private final CountDownLatch go = new CountDownLatch(1);
    private final AtomicReference<Thread> held = new AtomicReference<>();
    private volatile boolean fail;

    public HeldRequest(String path) {
        this.path = path;
        CookieHandler.setDefault(this);
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
        if (uri.getPath().endsWith(path) && held.compareAndSet(null, Thread.currentThread())) {
            try {
                go.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (fail) throw new IOException("network down");
        }
        return Collections.emptyMap();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> headers) { }

    /** Lets the held request go on, or fail, and runs the main looper once its reply is in. */
    public void release(boolean fail) {
        StubTest.until(() -> held.get() != null);
        CookieHandler.setDefault(null);
        this.fail = fail;
        go.countDown();
        try {
            held.get().join(15000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
