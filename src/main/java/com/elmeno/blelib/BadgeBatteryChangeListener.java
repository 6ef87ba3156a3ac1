package com.elmeno.blelib;

/**
 * Badge电量变化监听接口
 */

public interface BadgeBatteryChangeListener {
    /**
     * 电量变化通知
     * @param level 当前电量
     */
    public void onBadgeBatteryLevelChange(int level);
}
