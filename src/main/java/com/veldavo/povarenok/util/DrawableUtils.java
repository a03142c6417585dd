/*
 * Returns a drawable recolored to a solid color from a color resource; each pixel keeps its alpha
 * and takes the color's red, green and blue.
 */
package com.veldavo.povarenok.util;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import com.veldavo.povarenok.Application;

public class DrawableUtils {

    /**
     * Returns the drawable resource tinted with the given color resource.
     */
    public static Drawable getColoredDrawable(int colorRes, int drawableRes) {
        Drawable result = Application.getContext().getResources().getDrawable(drawableRes);

        // apply color
        int color = Application.getContext().getResources().getColor(colorRes);

        int cR = (0x00ff0000 & color) / 0xffff;
        int cG = (0x0000ff00 & color) / 0x00ff;
        int cB = 0x000000ff & color;

        // Every color input column is zero, so source RGB is dropped and the offsets set the
        // output channels; the alpha row passes alpha through. Red 0x80 gives 0x800000 / 0xffff =
        // 128.
        float[] matrix = {
                0, 0, 0, 0, cR,
                0, 0, 0, 0, cG,
                0, 0, 0, 0, cB,
                0, 0, 0, 1, 0};
        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        if (result != null)
            result.setColorFilter(colorFilter);

        return result;
    }
}
