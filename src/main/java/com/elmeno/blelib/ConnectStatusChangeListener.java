package com.elmeno.blelib;

/**
 * Badge连接状态改变的监听接口
 */

public interface ConnectStatusChangeListener {
    /**
     * 连接状态改变通知
     * @param name Badge的名称
     * @param address Badge的蓝牙地址
     * @param connect true-已连接；false-断开连接
     */
    public void onBadgeConnectStatusChange(String name,String address,boolean connect);
}
