// Stand-in for the Baidu Map SDK (com.baidu.mapapi.CoordType): the coordinate systems (the stand-ins convert none).
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}
