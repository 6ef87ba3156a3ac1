package com.elmeno.badge;

interface BadgeStatusChangeListener {
    void onStatusChanged(String name, String address, boolean isConnected);
}
