package com.elmeno.blelib;

/**
 * 蓝牙Badge接口
 */

public interface IBleManager {
    /**
     * 设置Badge连接状态改变的监听，替换之前设置的监听
     * @param connectStatusListener 连接状态监听
     */
    public void addBadgeConnectStatusChangeListener(ConnectStatusChangeListener connectStatusListener);

    /**
     * 去掉一个Badge连接状态改变的监听
     * @param connectStatusListener 要去掉的连接状态监听
     */
    public void removeBadgeConnectStatusChangeListener(ConnectStatusChangeListener connectStatusListener);

    /**
     * 查询当前是否有连接的Badge（当前实现为空操作）
     */
    public void findCurrentConnectedBadge();

    /**
     * 设置电量状态改变的监听，替换之前设置的监听
     * @param batteryListener 电量状态监听
     */
    public void addBadgeBatteryChangeListener(BadgeBatteryChangeListener batteryListener);

    /**
     * 去掉电量状态改变的监听
     * @param batteryListener 要去掉的电量状态监听
     */
    public void removeBadgeBatteryChangeListener(BadgeBatteryChangeListener batteryListener);

    /**
     * 主动获取连接Badge的图片,返回的图片以bitmap回调形式返回回来
     * @param loadImageCallback 图片回调
     */
    public void getScannerConnectBitmap(final LoadImageCallback loadImageCallback);


    /**
     * 注销BleManager
     */
    public void release();
}
