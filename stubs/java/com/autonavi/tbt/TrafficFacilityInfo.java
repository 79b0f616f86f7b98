/* Stand-in for AMap navigation, a device and renderer that can't be had here. */
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
