/*
 * Defines sixteen palette entries numbered 0 to 15, each of which resolves its colour from app
 * resources when the enum is first initialised. Because of this, the Application context must be
 * available before first use. Entries are found by number, with YELLOW as the fallback, or picked
 * at random, and translucent variants come from scaling the alpha channel.
 */
package com.veldavo.povarenok.util;

import android.graphics.Color;

import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.R;

import java.util.Random;

public enum Colors {
    RED(0, R.color.ing_red),
    PINK(1, R.color.ing_pink),

    PURPLE(2, R.color.ing_purple),
    DEEP_PURPLE(3, R.color.ing_deep_purple),
    INDIGO(4, R.color.ing_indigo),


    LIGHT_BLUE(5, R.color.ing_light_blue),
    CYAN(6, R.color.ing_cyan),
    TEAL(7, R.color.ing_teal),

    GREEN(8, R.color.ing_green),
    LIGHT_GREEN(9, R.color.ing_light_green),
    LIME(10, R.color.ing_lime),

    YELLOW(11, R.color.ing_yellow),
    ORANGE(12, R.color.ing_orange),
    BROWN(13, R.color.ing_brown),

    GREY(14, R.color.ing_grey),
    BLUE_GREY(15, R.color.ing_blue_grey);


    Colors(int n, int color_id) {
        this.number = n;
        // The colour is read once per constant and then kept in the field.
        this.color = Application.getContext().getResources().getColor(color_id);
    }

    private int number;
    private int color;

    /**
     * This is a linear search. Any number outside 0 to 15, such as 16 or -1, yields YELLOW.
     */
    public static Colors get(int n) {
        for (Colors c : Colors.values()) {
            if (n == c.getNumber()) {
                return c;
            }
        }
        return Colors.YELLOW; // default
    }


    public int getMiddleColor() {
        return Colors.getColorWithAlpha(this.getColorInt(), 0.65f);

    }

    public int getSubColor() {
        return Colors.getColorWithAlpha(this.getColorInt(), 0.2f);
    }

    public int getNumber() {
        return number;
    }

    public int getColorInt() {
        return color;
    }

    /**
     * Enum constants are shared, so this changes the colour for every user of this constant for
     * the rest of the process.
     */
    public void setColor(int color) {
        this.color = color;
    }

    private static int getColorWithAlpha(int color, float ratio) {
        // Only alpha is scaled. For an opaque colour, 255 × 0.65 = 165.75 rounds to 166, and 255 ×
        // 0.2 gives 51.
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }

    public static Colors getRandom() {
        // nextInt(16) yields 0 to 15, and each of these matches a constant, so the YELLOW fallback
        // is never reached here.
        return get(new Random().nextInt(values().length));
    }
}
