/*
 * Factory entry point: each call builds a new manager, and each manager binds its own connection
 * to the badge service.
 */
package com.elmeno.blelib;

import android.content.Context;

public class BleInterface {
    //BleLib的版本号
    public static final String VERSION = "1.00.001";

    public static IBleManager getBleManager(Context context) {
        return new BleManagerImpl(context);
    }
}
