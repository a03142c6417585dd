/*
 * Adjusts screen colors at runtime from resource colors: text colors depend on how dark a color
 * looks, translucent variants come from scaling alpha, and drawer backgrounds are made pale by
 * fixing HSL lightness. Each method looks up child views by id, so those views must exist in the
 * given activity or view.
 */
package com.veldavo.povarenok.util;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldavo.povarenok.BuildConfig;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.screens.ActivityMain;
import com.veldavo.povarenok.screens.EmailActivity;
import com.veldavo.povarenok.screens.NewsActivity;
import com.veldavo.povarenok.widgets.RightMenuView;

public class UIUtils {
    public static void mainActivity(ActivityMain owner) {
        // A dark text color gets 60% of its alpha on the close-all label; a light one is used
        // unchanged.
        if (isColorDark(owner.getResources().getColor(R.color.text_color))) {
            ((TextView) owner.findViewById(R.id.tvBtnCloseAll)).setTextColor(
                    getColorWithAlpha(owner.getResources().getColor(R.color.text_color), 0.6f));
        } else {
            ((TextView) owner.findViewById(R.id.tvBtnCloseAll)).setTextColor(owner.getResources().getColor(R.color.text_color));
        }
        owner.findViewById(R.id.main_right_drawer)
                .setBackgroundColor(getLightColor(owner.getResources().getColor(R.color.main_color)));
        owner.findViewById(R.id.main_left_drawer)
                .setBackgroundColor(getLightColor(owner.getResources().getColor(R.color.main_color)));
    }

    /**
     * Keeps hue and saturation and sets lightness to 0.9; pure red (H 0, S 1, L 0.5) becomes RGB
     * 255, 204, 204.
     */
    private static int getLightColor(int mainColor) {
        float[] out = new float[]{0, 0, 0};
        ColorUtils.colorToHSL(mainColor, out);
        // index 2 is lightness
        out[2] = 0.9f;
        return ColorUtils.HSLToColor(out);
    }

    public static int getColorWithAlpha(int color, float ratio) {
        // Scales the existing alpha: fully opaque 255 with ratio 0.6 gives 153, with 0.35 gives 89
        // after rounding.
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }

    public static Toolbar initNewsToolBar(NewsActivity newsActivity) {
        // The isDark resource chooses the white back arrow; the title text is white either way.
        final boolean isDark = newsActivity.getResources().getBoolean(R.bool.isDark);
        Toolbar toolbar = newsActivity.findViewById(R.id.toolbar);
        // The toolbar's built-in title is blanked; the visible title is the tvToolbarTitle view.
        toolbar.setTitle("");
        TextView tvTitle = toolbar.findViewById(R.id.tvToolbarTitle);
        tvTitle.setTextColor(newsActivity.getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(isDark ? R.drawable.ic_ab_back_mtrl_am_alpha_white : R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        return toolbar;
    }

    public static void mailActivity(EmailActivity owner) {
        if (isColorDark(owner.getResources().getColor(R.color.bg_splash))) {
            ((TextView) owner.findViewById(R.id.item_menu_text)).setTextColor(owner.getResources().getColor(R.color.white));
        }
        if (isColorDark(owner.getResources().getColor(R.color.btn_normal))) {
            ((Button) owner.findViewById(R.id.btnLogin)).setTextColor(owner.getResources().getColor(R.color.white));
        }
        // app builds "8" and "81" use the plain text color
        if (!BuildConfig.PROJECT_ID.equals("8") && !BuildConfig.PROJECT_ID.equals("81")) {
            ((TextView) owner.findViewById(R.id.item_menu_text)).setTextColor(owner.getResources().getColor(R.color.btn_normal));
        } else {
            ((TextView) owner.findViewById(R.id.item_menu_text)).setTextColor(owner.getResources().getColor(R.color.text_color));
        }
    }

    private static boolean isColorDark(int color) {
        // Counting the perceptive luminance - human eye favors green color...
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // White gives darkness 0 and black 1; a grey of 128 gives about 0.498, so it counts as
        // light.
        return darkness >= 0.5;
    }

    public static void rightMenu(RightMenuView rightMenuView) {
        rightMenuView.setBackgroundColor(getColorWithAlpha(rightMenuView.getResources().getColor(R.color.sub_main_color), 0.35f));
        if (isColorDark(rightMenuView.getResources().getColor(R.color.text_color))) {
            ((TextView) rightMenuView.findViewById(R.id.tvBtnCloseAll)).setTextColor(
                    getColorWithAlpha(rightMenuView.getResources().getColor(R.color.text_color), 0.6f)
            );
        } else {
            ((TextView) rightMenuView.findViewById(R.id.tvBtnCloseAll)).setTextColor(rightMenuView.getResources().getColor(R.color.text_color));
        }
    }

    public static void checkTitleSize(View view) {
        TextView tvTitle = view.findViewById(R.id.title);
        // Titles of 20 or more characters drop to 14 (sp, the default unit of setTextSize).
        if (tvTitle.getText().length() >= 20) {
            tvTitle.setTextSize(14);
        }
    }
}
