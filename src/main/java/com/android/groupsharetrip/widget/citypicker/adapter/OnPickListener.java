package com.android.groupsharetrip.widget.citypicker.adapter;

import com.android.groupsharetrip.widget.citypicker.model.City;

/**
 * 城市选择结果
 */
public interface OnPickListener {
    void onPick(int position, City data);

    void onLocate();

    void onCancel();
}
