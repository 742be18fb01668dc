package com.android.groupsharetrip.widget.citypicker.db;

/**
 * 城市数据管理。城市列表由 CityPickerDialogFragment 从 assets 的 city.json 读取，这里没有要做的事。
 */
public class DBManager {
}
