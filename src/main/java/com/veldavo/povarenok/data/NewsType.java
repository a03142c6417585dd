/*
 * Maps the type strings read from news JSON to constants; fromValue matches exactly and returns
 * OTHER for any unknown or null string.
 */
package com.veldavo.povarenok.data;

public enum NewsType {
    NEWS("news"),
    BEST("best"),
    OTHER("");
    private String value;

    NewsType(String s) {
        this.value = s;
    }

    public static NewsType fromValue(String s) {
        for(NewsType n : NewsType.values()){
            if(n.value.equals(s)){
                return n;
            }
        }
        return OTHER;
    }

    public String getValue() {
        return value;
    }
}
