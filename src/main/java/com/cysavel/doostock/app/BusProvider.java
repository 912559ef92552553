package com.cysavel.doostock.app;

import com.squareup.otto.Bus;

/**
 * Holds the one event bus of the process, on which screens post and receive plain strings such
 * as "new-data", "refresh-fav" and "show-full-ads".
 */
public final class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
