// Stand-in for the Baidu Location SDK (com.baidu.location.Poi): a place near a position fix.
package com.baidu.location;

public class Poi {
    public final String id, name, tags, addr;
    public final double rank;

    public Poi(String id, String name, double rank, String tags, String addr) {
        this.id = id;
        this.name = name;
        this.rank = rank;
        this.tags = tags;
        this.addr = addr;
    }
}
