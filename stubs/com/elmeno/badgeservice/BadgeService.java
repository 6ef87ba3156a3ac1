/*
 * Keeps the listeners blelib registers in RemoteCallbackLists and counts startFindBadge calls,
 * with no Bluetooth behind them. Events happen only when a test calls badgeStatus, batteryLevel or
 * badgeScanned, which go to each registered listener; image callbacks get the status first and
 * then the image.
 */
package com.elmeno.badgeservice;

import android.graphics.Bitmap;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.elmeno.badge.BadgeBatteryLevelChangeListener;
import com.elmeno.badge.BadgeInterface;
import com.elmeno.badge.BadgeStatusChangeListener;
import com.elmeno.badge.ImageCallback;

/**
 * Stand-in for the badge service app (com.elmeno.badgeservice), which owns the Bluetooth badge.
 * It is not that app: it keeps the listeners that blelib registers, and the badge side is driven
 * by hand through badgeStatus, batteryLevel and badgeScanned. Used by the tests and the example.
 */
public class BadgeService extends BadgeInterface.Stub {
    public final RemoteCallbackList<BadgeStatusChangeListener> statusListeners = new RemoteCallbackList<>();
    public final RemoteCallbackList<BadgeBatteryLevelChangeListener> batteryListeners = new RemoteCallbackList<>();
    private final RemoteCallbackList<ImageCallback> imageCallbacks = new RemoteCallbackList<>();
    public int findBadgeCalls;

    @Override
    public void registerStatusListener(BadgeStatusChangeListener listener) {
        statusListeners.register(listener);
    }

    @Override
    public void unregisterStatusListener(BadgeStatusChangeListener listener) {
        statusListeners.unregister(listener);
    }

    @Override
    public void registerBatteryListener(BadgeBatteryLevelChangeListener listener) {
        batteryListeners.register(listener);
    }

    @Override
    public void unregisterBatteryListener(BadgeBatteryLevelChangeListener listener) {
        batteryListeners.unregister(listener);
    }

    @Override
    public void registerImageCallback(ImageCallback callback) {
        imageCallbacks.register(callback);
    }

    @Override
    public void startFindBadge() {
        findBadgeCalls++;
    }

    /** A badge connects (connected true) or disconnects. */
    public void badgeStatus(String name, String address, boolean connected) throws RemoteException {
        for (int i = statusListeners.beginBroadcast() - 1; i >= 0; i--) {
            statusListeners.getBroadcastItem(i).onStatusChanged(name, address, connected);
        }
        statusListeners.finishBroadcast();
    }

    public void batteryLevel(int level) throws RemoteException {
        for (int i = batteryListeners.beginBroadcast() - 1; i >= 0; i--) {
            batteryListeners.getBroadcastItem(i).onBatteryLevelChanged(level);
        }
        batteryListeners.finishBroadcast();
    }

    /** A scan ends with this badge and its image. */
    public void badgeScanned(String name, String address, boolean connected, Bitmap image) throws RemoteException {
        for (int i = imageCallbacks.beginBroadcast() - 1; i >= 0; i--) {
            imageCallbacks.getBroadcastItem(i).onStatusChanged(name, address, connected);
            imageCallbacks.getBroadcastItem(i).onImage(image);
        }
        imageCallbacks.finishBroadcast();
    }
}
