package com.ixnetro.lot.view;

/**
 * 面板状态枚举类
 */

public enum PanelState {
    /**
     * CLOSE means neither side panel is open.
     */
    LEFTOPEN,// 左面板打开状态
    RIGHTOPEN,// 右面板打开状态
    CLOSE // 全部关闭状态
}
