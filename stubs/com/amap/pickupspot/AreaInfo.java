// Stands in for AMap's pickup-spot SDK area (com.amap.pickupspot, not served): base of the app's
// area models.
package com.amap.pickupspot;

import java.io.Serializable;

public class AreaInfo implements Serializable {
    private String name;

    public AreaInfo() {
    }

    /** The area's display name (a station's gate or spot). */
    public String getName() {
        return name;
    }
}
