/*
 * Drives the NetChange singleton under Robolectric. setUp registers one connectivity receiver with
 * the application, and each CONNECTIVITY_ACTION broadcast reaches the added listeners. release
 * unregisters the receiver. Each test ends with release, so no receiver is left registered when it
 * finishes.
 */
package com.gensee.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/** NetChange: one connectivity receiver, every listener told, release unregisters. */
@RunWith(RobolectricTestRunner.class)
public class NetChangeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> told = new ArrayList<>();

    private OnNetChangeListener listener(String name) {
        return c -> told.add(name);
    }

    /**
     * Counts the registered receivers whose filter has CONNECTIVITY_ACTION, so a second setUp that
     * registered again would show 2 here.
     */
    private int receivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                n++;
            }
        }
        return n;
    }

    private void netChanges() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, and idling it runs the receiver before
        // the assertions read told.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setUpRegistersOnceAndTellsEachListenerUntilRelease() {
        NetChange nc = NetChange.getIns();
        nc.setUp(app);
        nc.setUp(app);
        assertEquals(1, receivers());

        OnNetChangeListener a = listener("a");
        nc.addOnNetChangeListener(a);
        nc.addOnNetChangeListener(listener("b"));
        netChanges();
        assertEquals("[a, b]", told.toString());

        nc.removeNetChangeListener(a);
        netChanges();
        assertEquals("[a, b, b]", told.toString());

        nc.release();
        assertEquals(0, receivers());
        // A listener added while released is kept: it is told once setUp registers the receiver
        // again.
        nc.addOnNetChangeListener(listener("c"));
        netChanges();
        assertEquals("[a, b, b]", told.toString());

        // registers again after release
        nc.setUp(app);
        assertEquals(1, receivers());
        netChanges();
        assertEquals("[a, b, b, c]", told.toString());
        nc.release();
    }

    @Test
    public void aListenerMayRemoveItselfWhenTold() {
        NetChange nc = NetChange.getIns();
        nc.setUp(app);
        nc.addOnNetChangeListener(new OnNetChangeListener() {
            @Override
            public void onNetChange(Context c) {
                told.add("once");
                // Removing itself during the callback leaves delivery intact: b is still told in
                // the same round, and the second broadcast reaches only b.
                nc.removeNetChangeListener(this);
            }
        });
        nc.addOnNetChangeListener(listener("b"));
        netChanges();
        netChanges();
        assertEquals("[once, b, b]", told.toString());
        nc.release();
    }
}
