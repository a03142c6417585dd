/*
 * Pairs each font's numeric id with the name of its font file, and turns a stored id back into its
 * constant.
 */
package com.veldavo.povarenok.util;

public enum FontType {
    LOBSTER(0, "lobster.ttf");

    private int value;
    private String fontFile;

    public int getValue(){
        return value;
    }

    public String getFontFile(){
        return fontFile;
    }

    FontType(int value, String fontFile) {
        this.value = value;
        this.fontFile = fontFile;
    }

    /**
     * The constants are searched in order, and an unknown id such as 7 falls back to LOBSTER, so
     * callers never get null.
     */
    public static FontType get(int value){

        for (FontType type : FontType.values()){
            if (value == type.getValue()){
                return type;
            }
        }

        return LOBSTER;
    }
}
