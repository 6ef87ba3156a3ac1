package com.elmeno.blelib;

import android.graphics.Bitmap;

/**
 * 获取Badge图片回调接口
 */

public interface LoadImageCallback {
    /**
     * 图片加载完成回调接口
     * @param bitmap Badge图片
     */
    public void onGeneratedBitmapFinish(Bitmap bitmap);

    /**
     * Badge蓝牙扫描完成接口回调
     * @param name Badge的名称
     * @param address Badge的地址
     * @param connectFlag　true - 连接  false - 断开
     */
    public void onBadgeScanFinish(String name,String address,boolean connectFlag);
}
