/*
 * Checks that the default NSNotificationCenter delivers each posted notification on the main
 * looper once its delay has passed, to the observers of that name in the order they were added. It
 * also checks that a name without observers reaches no one and that removeObserver stops an
 * observer for every name it was added under.
 */
package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NSNotificationCenterTest {
    @Test
    public void deliversAfterItsDelayToTheObserversOfItsName() {
        NSNotificationCenter center = NSNotificationCenter.defaultCenter();
        List<String> received = new ArrayList<String>();
        NSNotificationCenter.Observer first = n -> received.add("first " + n.getName() + " " + n.getObject());
        NSNotificationCenter.Observer second = n -> received.add("second " + n.getName());
        center.addObserver("ONE", first);
        center.addObserver("ONE", second);
        center.addObserver("TWO", second);

        center.postNotification(NSNotification.notificationWithName("ONE", "sku"), 1000);
        center.postNotification(NSNotification.notificationWithName("THREE", null), 0);
        // Idling without moving the clock runs only what is due: the 1000 ms post still waits and
        // THREE has no observer.
        ShadowLooper.idleMainLooper();
        assertEquals("[]", received.toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[first ONE sku, second ONE]", received.toString());

        received.clear();
        // second was added under both ONE and TWO; after removal the TWO post reaches nobody.
        center.removeObserver(second);
        center.postNotification(NSNotification.notificationWithName("ONE", null), 0);
        center.postNotification(NSNotification.notificationWithName("TWO", null), 0);
        ShadowLooper.idleMainLooper();
        assertEquals("[first ONE null]", received.toString());
    }
}
