/*
 * Flattens a map into a list of two-element String arrays of name and value.
 */
package com.veldano.apponsor.client.lib.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MapUtils {

    private MapUtils() {
    }

    /**
     * One String[]{name, value} per entry.
     */
    public static List toList(Map map) {
        // String.valueOf turns a null key or value into "null", and the pairs follow the map's own
        // iteration order.
        List list = new ArrayList();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            list.add(new String[] { String.valueOf(entry.getKey()), String.valueOf(entry.getValue()) });
        }
        return list;
    }
}
