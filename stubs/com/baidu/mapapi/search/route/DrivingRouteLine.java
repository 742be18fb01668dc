// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.route.DrivingRouteLine): a route as steps of way
// points, with its length (metres) and duration (seconds).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrivingRouteLine {
    final List<DrivingStep> steps = new ArrayList<>();
    int distance, duration;

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public static class DrivingStep {
        final List<LatLng> wayPoints;
        final int distance;

        DrivingStep(LatLng from, LatLng to, int distance) {
            this.wayPoints = Arrays.asList(from, to);
            this.distance = distance;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }

        public int getDistance() {
            return distance;
        }
    }
}
