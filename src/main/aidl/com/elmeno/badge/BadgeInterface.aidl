package com.elmeno.badge;

import com.elmeno.badge.BadgeBatteryLevelChangeListener;
import com.elmeno.badge.BadgeStatusChangeListener;
import com.elmeno.badge.ImageCallback;

interface BadgeInterface {
    void registerStatusListener(BadgeStatusChangeListener listener);
    void unregisterStatusListener(BadgeStatusChangeListener listener);
    void registerBatteryListener(BadgeBatteryLevelChangeListener listener);
    void unregisterBatteryListener(BadgeBatteryLevelChangeListener listener);
    void registerImageCallback(ImageCallback callback);
    void startFindBadge();
}
