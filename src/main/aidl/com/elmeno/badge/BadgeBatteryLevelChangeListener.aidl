package com.elmeno.badge;

interface BadgeBatteryLevelChangeListener {
    void onBatteryLevelChanged(int value);
}
