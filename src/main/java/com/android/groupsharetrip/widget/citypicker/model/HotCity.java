/*
 * Builds a City whose third constructor argument is always the 历史城市 label.
 */
package com.android.groupsharetrip.widget.citypicker.model;

/**
 * 历史选择过的城市，在列表顶部的“历史城市”一栏中显示
 */
public class HotCity extends City {

    public HotCity(String name, String province, String code) {
        super(name, province, "历史城市", code);
    }
}
