/*
 * Runs one pass through blelib under Robolectric and prints each event an app would see. The
 * Robolectric application answers the badge-service bind intent with a local BadgeService binder.
 * The app then takes an IBleManager, adds connect and battery listeners and an image request, and
 * idling the main looper delivers the bind. Badge events are then fired from the service side;
 * last, the listeners are removed, the manager is released and one more battery level is sent.
 */
package com.elmeno.blelib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.elmeno.badgeservice.BadgeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example: an app that follows the badge through blelib, with the badge service
 * stand-in of stubs/ bound in place of the badge service app. Run it with
 * mvn -q test -Dtest=BadgeExample
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeExample {
    private static final String ADDRESS = "0C:61:CF:A0:12:7E";

    @Test
    public void run() throws Exception {
        // The host's part: the badge service app is reached through this intent.
        Application app = RuntimeEnvironment.getApplication();
        BadgeService service = new BadgeService();
        // Robolectric connects a bind only when blelib's intent matches this action and package,
        // which BleManagerTest.getBleManagerBindsBadgeService checks.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("elmeno.intent.action.START_BADGE_SERVICE").setPackage("com.elmeno.badgeservice"),
                new ComponentName("com.elmeno.badgeservice", BadgeService.class.getName()), service);

        // The app's part.
        IBleManager manager = BleInterface.getBleManager(app);
        ConnectStatusChangeListener connectListener = (name, address, connect) ->
                System.out.println("badge " + name + " " + address + (connect ? " connected" : " disconnected"));
        BadgeBatteryChangeListener batteryListener = level -> System.out.println("battery " + level + "%");
        manager.addBadgeConnectStatusChangeListener(connectListener);
        manager.addBadgeBatteryChangeListener(batteryListener);
        manager.getScannerConnectBitmap(new LoadImageCallback() {
            @Override
            public void onGeneratedBitmapFinish(Bitmap bitmap) {
                System.out.println("image " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }

            @Override
            public void onBadgeScanFinish(String name, String address, boolean connectFlag) {
                System.out.println("scanned " + name + " " + address + (connectFlag ? " connected" : " disconnected"));
            }
        });
        System.out.println("bleLib " + BleInterface.VERSION + ", binding the badge service");
        // Robolectric posts the bind result to the main looper, so until this idle the listeners
        // and image request above have not reached the service.
        shadowOf(Looper.getMainLooper()).idle();

        // The badge's part, played by the stand-in.
        service.badgeStatus("Badge-07", ADDRESS, true);
        for (int level : new int[] {90, 65, 40}) {
            service.batteryLevel(level);
        }
        // The image line prints 128x64 and comes after the scanned line, because badgeScanned
        // reports status before the image.
        service.badgeScanned("Badge-07", ADDRESS, true, Bitmap.createBitmap(128, 64, Bitmap.Config.ARGB_8888));
        service.badgeStatus("Badge-07", ADDRESS, false);

        manager.removeBadgeConnectStatusChangeListener(connectListener);
        manager.removeBadgeBatteryChangeListener(batteryListener);
        manager.release();
        // The battery listener was removed before this, so no battery line is printed; the last
        // line shows 1, from the single release.
        service.batteryLevel(20);
        System.out.println("released; startFindBadge calls: " + service.findBadgeCalls);
    }
}
