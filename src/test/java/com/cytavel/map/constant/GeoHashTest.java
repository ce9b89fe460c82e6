package com.cytavel.map.constant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Neighbours of a one- and a two-character cell, as encode places the points one cell away. */
public class GeoHashTest {

    @Test
    public void eachDirectionStepsToTheNeighbourOnThatSide() {
        assertEquals("u", GeoHash.north("s"));
        assertEquals("k", GeoHash.south("s"));
        assertEquals("t", GeoHash.east("s"));
        assertEquals("e", GeoHash.west("s"));
        assertEquals("ww", GeoHash.north("wt"));
        assertEquals("ws", GeoHash.south("wt"));
        assertEquals("wv", GeoHash.east("wt"));
        assertEquals("wm", GeoHash.west("wt"));
    }
}
