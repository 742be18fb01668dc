// Stand-in for the Baidu Trace SDK (com.baidu.trace.api.track.HistoryTrackResponse): an entity's track, the
// points the stand-in LBSTraceClient kept for it (see LBSTraceClient.queryHistoryTrack).
package com.baidu.trace.api.track

import com.baidu.mapapi.model.LatLng

class HistoryTrackResponse(val entityName: String, val trackPoints: List<LatLng>) {
    val total get() = trackPoints.size
}
