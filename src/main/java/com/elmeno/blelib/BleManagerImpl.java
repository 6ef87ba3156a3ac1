/*
 * Connects an app to a separately packaged badge service over a bound-service Binder link, and
 * passes that service's connection-status, battery-level and image events on to the app's own
 * listener interfaces. The constructor starts binding. Until onServiceConnected stores the remote
 * interface, add and image requests only record the app listener; the connection callback then
 * registers whatever was recorded. Each event kind has one app listener slot and one fixed Binder
 * stub that forwards into that slot, so a new add replaces the old listener without creating a new
 * stub. release unregisters, clears the slots and unbinds, and nothing in this class binds again
 * afterward.
 */
package com.elmeno.blelib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.elmeno.badge.BadgeBatteryLevelChangeListener;
import com.elmeno.badge.BadgeInterface;
import com.elmeno.badge.BadgeStatusChangeListener;
import com.elmeno.badge.ImageCallback;

class BleManagerImpl implements IBleManager{
    private Context context;
    private ConnectStatusChangeListener connectStatusListener;
    private BadgeBatteryChangeListener batteryListener;
    private BadgeServiceConnection serviceConnection;
    private BadgeInterface badgeService;
    private LoadImageCallback imageCallback;

    /**
     * A null context leaves every field null and skips binding, so later register calls do nothing
     * and release skips unbinding.
     */
    public BleManagerImpl(Context context) {
        if(context == null) {
            return;
        }

        Log.i("BleManagerImpl","newInstance");
        this.context = context;
        bindBadgeService();
    }

    private void bindBadgeService() {
        // Setting the package makes this an explicit service intent, which recent Android releases
        // require for bindService; BIND_AUTO_CREATE starts the service if it is not already
        // running.
        Intent intent = new Intent("elmeno.intent.action.START_BADGE_SERVICE");
        intent.setPackage("com.elmeno.badgeservice");
        // The connection object is kept so that release can pass the same instance to
        // unbindService.
        serviceConnection = new BadgeServiceConnection();
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void addBadgeConnectStatusChangeListener(ConnectStatusChangeListener connectStatusChangeListener) {
        // Replaces any earlier listener; if the service is not bound yet, registration waits until
        // onServiceConnected.
        this.connectStatusListener = connectStatusChangeListener;
        registerConnectListener();
    }

    @Override
    public void removeBadgeConnectStatusChangeListener(ConnectStatusChangeListener connectStatusChangeListener) {
        // Only the currently set listener triggers unregistering, and it runs before the slot is
        // cleared because the helper checks the slot for null; passing a different listener still
        // clears the slot.
        if(this.connectStatusListener != null && this.connectStatusListener == connectStatusChangeListener) {
            unregisterConnectListener();
        }
        connectStatusListener = null;
    }

    @Override
    public void findCurrentConnectedBadge() {

    }


    /**
     * One stub per manager forwards remote status calls and reads the slot on every call, so
     * swapping or clearing the app listener takes effect without touching the remote registration;
     * calls from another process arrive on a Binder thread.
     */
    BadgeStatusChangeListener.Stub connectStatusCallback = new BadgeStatusChangeListener.Stub(){
        @Override
        public void onStatusChanged(String name, String address, boolean isConnected) {
            if(connectStatusListener != null) {
                connectStatusListener.onBadgeConnectStatusChange(name,address,isConnected);
            }
        }
    };

    @Override
    public void addBadgeBatteryChangeListener(BadgeBatteryChangeListener batteryChangeListener) {
        // Same replace-and-defer rule as the connection listener: the stub is registered now only
        // if the service is already bound.
        this.batteryListener = batteryChangeListener;
        registerBatteryListener();
    }

    @Override
    public void removeBadgeBatteryChangeListener(BadgeBatteryChangeListener batteryChangeListener) {
        // Unregisters only for the listener currently set, before clearing the slot, since the
        // helper needs the slot non-null.
        if(this.batteryListener != null && this.batteryListener == batteryChangeListener) {
            unregisterBatteryListener();
        }
        batteryListener = null;
    }

    /**
     * Forwards each level reported by the service unchanged; with the slot empty, reports are
     * dropped.
     */
    BadgeBatteryLevelChangeListener.Stub batteryCallback = new BadgeBatteryLevelChangeListener.Stub(){
        @Override
        public void onBatteryLevelChanged(int value) {
            if(batteryListener != null) {
                batteryListener.onBadgeBatteryLevelChange(value);
            }
        }
    };

    private void registerConnectListener() {
        Log.i("BleManagerImpl","addBadgeConnectListener "+this.connectStatusCallback+"  " +(connectStatusListener != null) +" "+ (badgeService != null));
        // Both must be set: the remote interface exists only after onServiceConnected, and with no
        // app listener there is nothing to forward to.
        if(this.badgeService != null && connectStatusListener != null) {
            //注册监听
            try {
                this.badgeService.registerStatusListener(connectStatusCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterConnectListener() {
        Log.i("BleManagerImpl", "removeBadgeConnectListener  "+this.connectStatusCallback+" "+(connectStatusListener != null) +" "+ (badgeService != null));
        if(this.badgeService != null && connectStatusListener != null) {
            //注销监听
            try {
                this.badgeService.unregisterStatusListener(connectStatusCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void registerBatteryListener() {
        Log.i("BleManagerImpl","addBadgeBatteryChangeListener "+this.batteryCallback+"  " +(batteryListener != null) +" "+ (badgeService != null));
        if(this.badgeService != null && batteryListener != null) {
            //注册监听
            try {
                this.badgeService.registerBatteryListener(batteryCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterBatteryListener() {
        Log.i("BleManagerImpl", "removeBadgeBatteryChangeListener  "+this.batteryCallback+" "+(connectStatusListener != null) +" "+ (badgeService != null));
        if(this.badgeService != null && batteryListener != null) {
            //注销监听
            try {
                this.badgeService.unregisterBatteryListener(batteryCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getScannerConnectBitmap(final LoadImageCallback loadImageCallback) {
        // The callback is stored even while unbound, so that onServiceConnected can register
        // bitmapCallback later.
        imageCallback = loadImageCallback;
        if(badgeService != null && imageCallback != null) {
            try {
                badgeService.registerImageCallback(bitmapCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        Log.i("BleManagerImpl", "release ");
        // These run before connectStatusListener and batteryListener are cleared, because
        // unregistering needs them non-null.
        unregisterConnectListener();
        unregisterBatteryListener();
        imageCallback = null;
        connectStatusListener = null;
        batteryListener = null;
        if(badgeService != null) {
            try {
                badgeService.startFindBadge();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            badgeService = null;
        }

        // This guard means a manager built with a null context, or released a second time, never
        // calls unbindService.
        if(context != null && serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * Two events share this stub, finished images and scan results, and both go to the same app
     * callback; the scan result is logged even when no callback is set.
     */
    ImageCallback.Stub bitmapCallback = new ImageCallback.Stub() {
        @Override
        public void onImage(Bitmap bitmap) throws RemoteException {
            if(imageCallback != null) {
                Log.i("BleManagerImpl","onGeneratedBitmapFinish" + Thread.currentThread());
                imageCallback.onGeneratedBitmapFinish(bitmap);
            }
        }

        @Override
        public void onStatusChanged(String name, String address, boolean connectFlag) throws RemoteException {
            Log.i("BleManagerImpl","onBadgeScanFinish" + Thread.currentThread());
            if(imageCallback != null) {
                imageCallback.onBadgeScanFinish(name,address, connectFlag );
            }
        }
    };

    class BadgeServiceConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("BleManagerImpl","onServiceConnected");
            // asInterface returns the local object when the service runs in this process, and a
            // Binder proxy otherwise.
            badgeService = BadgeInterface.Stub.asInterface(service);
            // Registers anything added before binding completed; each helper does nothing when its
            // own listener slot is empty.
            registerConnectListener();
            registerBatteryListener();

            // Images requested through getScannerConnectBitmap before the service was bound are
            // registered here.
            if(badgeService != null && imageCallback != null) {
                try {
                    badgeService.registerImageCallback(bitmapCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.i("BleManagerImpl","onServiceDisconnected");
            unregisterConnectListener();
            // The binder is dead; onServiceConnected sets the new one and registers again.
            badgeService = null;
        }
    }
}
