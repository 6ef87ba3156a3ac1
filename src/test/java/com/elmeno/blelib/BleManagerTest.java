/*
 * Checks blelib's IBleManager against a BadgeService binder that Robolectric returns for the
 * badge-service bind intent, set up before each test. Each test takes a manager from BleInterface
 * and idles the main looper so the bind is delivered. It then either fires events from the service
 * side and compares what listeners put into the shared events list, or reads the service's
 * listener counts and findBadgeCalls. The cases cover the bind intent, registrations made before
 * the bind completes, removal stopping delivery, a repeated release and a null context.
 */
package com.elmeno.blelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.elmeno.badgeservice.BadgeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    private static final String ACTION = "elmeno.intent.action.START_BADGE_SERVICE";
    private static final String PACKAGE = "com.elmeno.badgeservice";

    /**
     * JUnit builds a new instance for each test method, so the listener counts and findBadgeCalls
     * start at zero in every test.
     */
    private final BadgeService service = new BadgeService();
    /**
     * Holds status strings, Integer battery levels and Bitmaps in the order they arrive, so one
     * list can check the order of mixed callbacks.
     */
    private final List<Object> events = new ArrayList<>();
    private final ConnectStatusChangeListener connectListener = (name, address, connect) -> events.add(name + " " + address + " " + connect);
    private Application app;

    @Before
    public void bindStandIn() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, BadgeService.class.getName()), service);
    }

    /**
     * Robolectric delivers the service connection through the main looper, so this is where the
     * manager first gets the service binder.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getBleManagerBindsBadgeService() {
        BleInterface.getBleManager(app);
        // Robolectric also records bindService intents here, so the bind attempt can be read back
        // without starting anything.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ACTION, intent.getAction());
        assertEquals(PACKAGE, intent.getPackage());
    }

    @Test
    public void connectListenerAddedBeforeBindingHearsUntilRemoved() throws Exception {
        IBleManager manager = BleInterface.getBleManager(app);
        // Added before idle, so the test shows that a listener registered while unbound is still
        // passed on to the service once bound.
        manager.addBadgeConnectStatusChangeListener(connectListener);
        idle();
        service.badgeStatus("Badge", "AA:BB", true);
        service.badgeStatus("Badge", "AA:BB", false);
        manager.removeBadgeConnectStatusChangeListener(connectListener);
        // A count of zero shows that removal reached the service, so the third status event has no
        // listener and events keeps only the first two entries.
        assertEquals(0, service.statusListeners.getRegisteredCallbackCount());
        service.badgeStatus("Badge", "AA:BB", true);
        assertEquals(Arrays.asList("Badge AA:BB true", "Badge AA:BB false"), events);
    }

    @Test
    public void batteryListenerHearsLevelsUntilRemoved() throws Exception {
        IBleManager manager = BleInterface.getBleManager(app);
        idle();
        // The levels are boxed into Integers, so the expected list compares Integer 80 and 75.
        BadgeBatteryChangeListener listener = events::add;
        manager.addBadgeBatteryChangeListener(listener);
        service.batteryLevel(80);
        service.batteryLevel(75);
        manager.removeBadgeBatteryChangeListener(listener);
        assertEquals(0, service.batteryListeners.getRegisteredCallbackCount());
        service.batteryLevel(70);
        assertEquals(Arrays.asList(80, 75), events);
    }

    @Test
    public void imageRequestedBeforeBindingArrivesOnceBound() throws Exception {
        IBleManager manager = BleInterface.getBleManager(app);
        manager.getScannerConnectBitmap(new LoadImageCallback() {
            @Override
            public void onGeneratedBitmapFinish(Bitmap bitmap) {
                events.add(bitmap);
            }

            @Override
            public void onBadgeScanFinish(String name, String address, boolean connectFlag) {
                events.add(name + " " + address + " " + connectFlag);
            }
        });
        idle();
        Bitmap image = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        service.badgeScanned("Badge", "AA:BB", true, image);
        // badgeScanned calls onStatusChanged before onImage, so the status string comes first and
        // the very same Bitmap instance second.
        assertEquals(2, events.size());
        assertEquals("Badge AA:BB true", events.get(0));
        assertSame(image, events.get(1));
    }

    @Test
    public void releaseUnregistersFindsBadgeAndUnbindsOnce() {
        IBleManager manager = BleInterface.getBleManager(app);
        manager.addBadgeConnectStatusChangeListener(connectListener);
        manager.addBadgeBatteryChangeListener(events::add);
        idle();
        // The second release must change nothing: startFindBadge is called once, one connection is
        // unbound, and both listener lists end up empty.
        manager.release();
        manager.release();
        assertEquals(0, service.statusListeners.getRegisteredCallbackCount());
        assertEquals(0, service.batteryListeners.getRegisteredCallbackCount());
        assertEquals(1, service.findBadgeCalls);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void nullContextBindsNothingAndCallsThrowNothing() {
        // With no context nothing can bind; each call, a null image callback included, must return
        // without throwing, and no started or bound service is recorded.
        IBleManager manager = BleInterface.getBleManager(null);
        manager.addBadgeConnectStatusChangeListener(connectListener);
        manager.addBadgeBatteryChangeListener(events::add);
        manager.getScannerConnectBitmap(null);
        manager.removeBadgeConnectStatusChangeListener(connectListener);
        manager.findCurrentConnectedBadge();
        manager.release();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
