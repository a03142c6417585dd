/*
 * Wraps a list of SimpleAppInfo entries; the given list reference is kept as is, not copied.
 */
package com.veldavo.povarenok.data;

import java.util.List;

public class ListAppInfo{
    private List<SimpleAppInfo> apps;

    public ListAppInfo(List<SimpleAppInfo> apps) {
        this.apps = apps;
    }

    public List<SimpleAppInfo> getApps() {
        return apps;
    }

    public void setApps(List<SimpleAppInfo> apps) {
        this.apps = apps;
    }
}
