/*
 * Holds ad settings: a display frequency and a list of SimpleAppInfo entries. The constructor and
 * setList keep the given list reference, so later changes to that list show through here.
 */
package com.veldavo.povarenok.data;

import java.util.ArrayList;
import java.util.List;

public class AdsSettings {
    private int frequency = 9;
    private List<SimpleAppInfo> list = new ArrayList<>();
    public AdsSettings(int frequency,List<SimpleAppInfo> list) {
        this.frequency = frequency;
        this.list = list;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public List<SimpleAppInfo> getList() {
        return list;
    }

    public void setList(List<SimpleAppInfo> list) {
        this.list = list;
    }
}
