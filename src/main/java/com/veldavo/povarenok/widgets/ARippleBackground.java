package com.veldavo.povarenok.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.veldavo.povarenok.R;

/**
 * Фон с расходящимся кругом (диалог сработавшего таймера).
 */
public class ARippleBackground extends RelativeLayout {

    /**
     * Length of one ripple cycle in milliseconds; the AnimatorSet passes it on to each of its
     * three animators.
     */
    private static final int DURATION = 2000;
    private static final int CIRCLE_SIZE_DP = 64;
    /**
     * The circle grows from 64 dp to four times that, 256 dp, while it fades to transparent.
     */
    private static final float MAX_SCALE = 4f;

    private View rippleView;
    private AnimatorSet animatorSet;

    public ARippleBackground(Context context) {
        super(context);
        init();
    }

    public ARippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // круг добавляется первым, поэтому лежит под дочерними view из разметки
        int size = (int) (CIRCLE_SIZE_DP * getResources().getDisplayMetrics().density);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(getResources().getColor(R.color.main_color));

        rippleView = new View(getContext());
        rippleView.setBackgroundDrawable(circle);
        rippleView.setVisibility(INVISIBLE);

        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(CENTER_IN_PARENT, TRUE);
        addView(rippleView, lp);
    }

    public void startRippleAnimation() {
        // A second call while the ripple runs keeps it going instead of stacking another set on
        // the same view.
        if (animatorSet != null && animatorSet.isRunning()) {
            return;
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                repeat(ObjectAnimator.ofFloat(rippleView, "scaleX", 1f, MAX_SCALE)),
                repeat(ObjectAnimator.ofFloat(rippleView, "scaleY", 1f, MAX_SCALE)),
                repeat(ObjectAnimator.ofFloat(rippleView, "alpha", 1f, 0f)));
        animatorSet.setDuration(DURATION);
        // The circle stays invisible until the first start, so no still disc shows before the
        // ripple begins.
        rippleView.setVisibility(VISIBLE);
        animatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // бесконечная анимация не должна жить после закрытия диалога
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Repeat is set on each child animator because AnimatorSet has no repeat count of its own;
     * RESTART makes each cycle jump back to the small opaque circle.
     */
    private static Animator repeat(ObjectAnimator animator) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }
}
