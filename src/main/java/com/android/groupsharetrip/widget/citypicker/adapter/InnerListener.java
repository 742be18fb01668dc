package com.android.groupsharetrip.widget.citypicker.adapter;

import com.android.groupsharetrip.widget.citypicker.model.City;

/**
 * 列表内部的点击：选中城市或重新定位
 */
public interface InnerListener {
    void dismiss(int position, City data);

    void locate();
}
