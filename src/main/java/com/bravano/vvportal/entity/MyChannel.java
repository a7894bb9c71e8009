/*
 * Holds one channel and the series it shows. putChannelList stores it, and getRecData and
 * getDisChannels return it with series filled.
 */
package com.bravano.vvportal.entity;

import java.util.ArrayList;

public class MyChannel {

    public int id;
    public String name;
    public int type;
    /**
     * getRecData returns channels in ascending order: in the test, the channel with order 1 comes
     * before the one with order 2.
     */
    public int order;
    /**
     * A comma-separated list of series ids such as "21,20"; series follows this order.
     */
    public String seriesId;
    public int location;
    public ArrayList<MySeries> series;
    /**
     * Stored with their position, and read back in the order given.
     */
    public ArrayList<String> seriesChannelCovers;

    public MyChannel(int id, String name, int type, int order, String seriesId, int location, ArrayList<MySeries> series, ArrayList<String> seriesChannelCovers) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.order = order;
        this.seriesId = seriesId;
        this.location = location;
        this.series = series;
        this.seriesChannelCovers = seriesChannelCovers;
    }
}
