// Stand-in for the Baidu Trace SDK (com.baidu.trace.model.LocationMode): how points are gathered.
package com.baidu.trace.model

enum class LocationMode { High_Accuracy, Battery_Saving, Device_Sensors }
