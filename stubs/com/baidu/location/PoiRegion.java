// Stand-in for the Baidu Location SDK (com.baidu.location.PoiRegion): the area a fix lies in (the stand-in's
// place list has no areas, so fixes carry none).
package com.baidu.location;

public class PoiRegion {
    public String derectionDesc, name, tags;
}
