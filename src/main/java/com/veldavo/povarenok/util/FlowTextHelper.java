package com.veldavo.povarenok.util;

import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Helper class for flowing text around an image: the first lines of the
 * TextView are indented with a {@link MyLeadingMarginSpan2} so the text
 * runs alongside the thumbnail.
 */
public class FlowTextHelper {
    // mNewClassAvailable will tell you whether the newer span class
    // is available
    private static boolean mNewClassAvailable;

    /**
     * Text flowing is enabled only on API levels above 8.
     */
    static {
        if (Build.VERSION.SDK_INT > 8) {
            mNewClassAvailable = true;
        }
    }

    /**
     * Indents the first lines of the text by the thumbnail width. If the screen has no room beside
     * the image, the text is pushed below it instead.
     */
    public static void tryFlowText(String text, View thumbnailView, TextView messageView, Display display) {
        if (mNewClassAvailable) {
            // Raw pixel counts carry no MeasureSpec mode bits, so they act as UNSPECIFIED and the
            // thumbnail is measured at its natural size.
            thumbnailView.measure(display.getWidth(), display.getHeight());
            int height = thumbnailView.getMeasuredHeight();
            int width = thumbnailView.getMeasuredWidth();

            // Guess how much of the text will be indented by counting how
            // many lines would fit alongside the scaled image.
            float textLineHeight = messageView.getPaint().getTextSize();
            // Text size stands in for line height, so this is an estimate. For example, a 200 px
            // image with 40 px text gives 5 indented lines.
            int lines = (int) Math.floor(height / textLineHeight);

            // Relies on Html.fromHtml returning a SpannableStringBuilder; the span is added to it
            // in place.
            SpannableStringBuilder ss = (SpannableStringBuilder) Html.fromHtml(text);

            int screenWidth = display.getWidth();
            // Apply our span specifying how much to inset text
            // and how many lines it applies to.
            if ((screenWidth - width) < 100) {
                // Less than 100 px left beside the image: the text starts below it, offset by the
                // image height.
                messageView.setPadding(0, height, 0, 0);
                messageView.setText(Html.fromHtml(text));
            } else {
                // The span covers the whole text, but only the first `lines` lines get the left
                // margin equal to the image width.
                ss.setSpan(new MyLeadingMarginSpan2(lines, width), 0, ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                messageView.setText(ss);
            }


            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
            // Drops the RIGHT_OF rule so the text starts at the left edge under the thumbnail. The
            // padding or span above keeps it off the image.
            params.getRules()[RelativeLayout.RIGHT_OF] = 0;
        }
    }
}
