package com.elmeno.badge;

import android.graphics.Bitmap;

interface ImageCallback {
    void onImage(in Bitmap bitmap);
    void onStatusChanged(String name, String address, boolean connectFlag);
}
