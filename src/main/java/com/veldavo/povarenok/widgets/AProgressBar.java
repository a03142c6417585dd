/*
 * A custom View that draws a horizontal band with a row of dots and a thumb bitmap above it. Dots
 * whose position as a fraction of the row is at or below progress/100 use the selected paint.
 * onMeasure derives the dot count, thumb offset and centring padding from the measured width, and
 * onDraw uses them. setProgress stores a percentage and redraws. setProgressAnimated drives
 * setProgress through a ValueAnimator that is reused across calls, and onDetachedFromWindow
 * cancels it.
 */
package com.veldavo.povarenok.widgets;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.util.CommonUtils;

public class AProgressBar extends View {
	
	private int mWidth;
	
	private Bitmap mThumb;
	private Paint mPaintBackground;
	private Paint mPaintSelected;
	private Paint mPaintUnselected;
	
	/**
	 * Stays 0 until onMeasure runs, so no dots are drawn before the first measure.
	 */
	private int mDotCount = 0;
	private int mProgress = 0;
	/**
	 * Starts as the pb_padding dimension and is recomputed in onMeasure to centre the dot row.
	 */
	private int mPaddingLeftToRight;
	private int mDistanceBetweenDots;
	private int mDotSize;
	private int mThumbHeight;
	private int mThumbWidth;
	private int mBodyHeight;
	/**
	 * Vertical offset of the band, leaving room for the part of the thumb that sits above it.
	 */
	private int mTopPaddingThumb;
	
	private boolean animate = true;
	private ValueAnimator animator;
	private static final AccelerateDecelerateInterpolator DEFAULT_INTERPOLATER = new AccelerateDecelerateInterpolator();
	
	public AProgressBar(Context context) {
		super(context);
		init();
	}

	public AProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}
	

	public AProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}
	
	/**
	 * The thumb bitmap and the selected paint share one colour, chosen by the isDark flag.
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		
		Resources res = getResources();
		
		int borderColor = R.color.text_color;
		
		boolean isDark = getResources().getBoolean(R.bool.isDark);
		
		if ( isDark ) {
			mThumb = CommonUtils.changeBitmapColor(BitmapFactory.decodeResource(getResources(), R.drawable.ic_pb_indicator), getResources().getColor(borderColor));
		}else {
			mThumb = CommonUtils.changeBitmapColor(BitmapFactory.decodeResource(getResources(), R.drawable.ic_pb_indicator), getResources().getColor(R.color.btn_pressed));
		}
				
		// The thumb size drives the measured height and the thumb's horizontal offset.
		mThumbHeight = mThumb.getHeight();
		mThumbWidth = mThumb.getWidth();
		
		mBodyHeight = (int)res.getDimension(R.dimen.pb_h);
		mPaddingLeftToRight = (int)res.getDimension(R.dimen.pb_padding);
		mDistanceBetweenDots = (int)res.getDimension(R.dimen.pb_dot_padding);		
		mDotSize = (int)res.getDimension(R.dimen.pb_dot_size);
		
		mPaintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintBackground.setColor(Color.parseColor("#cdd2cb"));
		mPaintBackground.setStyle(Paint.Style.FILL);
		
		mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintSelected.setColor(getContext().getResources().getColor(isDark ? borderColor : R.color.btn_pressed));
		mPaintSelected.setStyle(Paint.Style.FILL);
		
		mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintUnselected.setColor(Color.parseColor("#9da598"));
		mPaintSelected.setStyle(Paint.Style.FILL);
		
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		mWidth = getMeasuredWidth();
		
		// Example: width 300, pb_padding 10, dot 6 and gap 4 give (300 - 20) / 10 = 28 dots, then
		// padding (300 - (28 * 10 - 4)) / 2 = 12.
		mDotCount = (mWidth-((int)getResources().getDimension(R.dimen.pb_padding)*2))/(mDotSize+mDistanceBetweenDots);		
		// Example: thumb height 20, dot 6 and body 10 give 20 - 6 - 2 = 12, so the measured height
		// is 22.
		mTopPaddingThumb = mThumbHeight - mDotSize - (mBodyHeight-mDotSize)/2;
		// Center the row of dots horizontally
		mPaddingLeftToRight = (mWidth-(mDotCount*(mDotSize+mDistanceBetweenDots)-mDistanceBetweenDots))/2;
		
		setMeasuredDimension(mWidth, mBodyHeight+mTopPaddingThumb);
		
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {	
		
		canvas.drawRect(0, mTopPaddingThumb, mWidth, mBodyHeight+mTopPaddingThumb, mPaintBackground);
				
		for ( int i=0; i < mDotCount; ++i ) {
		
			// Dot i is centred at padding + dot/2 + i * (dot + gap); at i = 0 the extra term is
			// zero anyway.
			int centerX = mPaddingLeftToRight+(mDotSize/2);		
			
			if ( i != 0 ) {
				centerX += (mDotSize+mDistanceBetweenDots)*i;
			}
			
			// Centres each dot vertically inside the band.
			int centerY = mTopPaddingThumb + (mBodyHeight-mDotSize)/2 + mDotSize/2;		
			
			canvas.drawCircle(centerX, centerY, mDotSize/2, isOn(i) ? mPaintSelected : mPaintUnselected);
		}
		
		// The thumb starts a third of its width left of the first dot's edge and moves across
		// width - 2 * padding in proportion to progress. Example: width 300, padding 12, thumb 18
		// and 50% give 12 - 6 + 138 = 144.
		int thumbX = (int)((mPaddingLeftToRight-(mThumbWidth/3))+(mWidth-mPaddingLeftToRight*2)*getPosition());
		
		
		canvas.drawBitmap(mThumb, thumbX, 0, null);
		
		super.onDraw(canvas);
	};
	
	/**
	 * Is the dot on
	 * 
	 * @param i number of dot
	 * @return is dot on
	 */
	private boolean isOn(int i) {
		
		// Example: with 28 dots at 50%, dots 0 through 14 are on, since 14/28 = 0.5. Dot 0 is on
		// even at 0% because 0 <= 0.
		float curPoint = i/(float)mDotCount;
		float position = getPosition();
		
		return  curPoint <= position;
	}
	
	/**
	 * Get current position of bar as a fraction of its length
	 * 
	 * @return position from 0 to 1
	 */
	private float getPosition() {

		// Progress is stored as given with no clamping, so the fraction follows it directly.
		return mProgress/(float)100;
	}	
	
	/**
	 * Get the progress of bar in %
	 * 
	 * @return progress
	 */
	public int getProgress() {
		return mProgress;
	}
	/**
	 * Set progress in %
	 * 
	 * @param progress new progress
	 */
	@SuppressLint("NewApi")
	public synchronized void setProgressAnimated(int progress) {
		
		
		// Below API 11 there is no ValueAnimator, so progress jumps straight to the value.
		if(Build.VERSION.SDK_INT >= 11) 
		{
			if ( !animate ) {
				setProgress(progress);
				
			}else {
				
				// For an existing animator, the cancel is posted to the main looper before the
				// restart is posted below, so the two run in that order.
				if ( animator != null ) {
					
					 Handler handler = new Handler(Looper.getMainLooper());
					 handler.post(new Runnable() {					
						@Override
						public void run() {
							if(Build.VERSION.SDK_INT >= 11) {
								animator.cancel();
							}
						}
					});			         
				}
				
				if ( animator == null ) {
					

					// The first animated call creates the animator from the current progress and
					// starts it at once. Later calls reuse it with new start and end values.
					animator = ValueAnimator.ofInt(getProgress(), progress);
					animator.setInterpolator(DEFAULT_INTERPOLATER);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator an) {
							if(Build.VERSION.SDK_INT >= 11) {
								setProgress((Integer) an.getAnimatedValue());
							}
						}
					});
					animator.start();
				}else {
					
					animator.setIntValues(getProgress(), progress);
				
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							
							if(Build.VERSION.SDK_INT >= 11) {
								animator.start();
							}
						}
					});
				}
			}
			
		}else {
			
			setProgress(progress);
		}
	}
	
	/**
	 * Set progress in %
	 * 
	 * @param progress new progress
	 */
	public void setProgress(int progress) {
				
		this.mProgress = progress;
		
		invalidate();
	}
	
	public boolean isAnimate() {
		return animate;
	}
	
	public void setAnimate(boolean animate) {
		this.animate = animate;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Stops a running animation so it no longer calls setProgress on a detached view.
		if ( animator != null ) {
			
			if(Build.VERSION.SDK_INT >= 11) {
				animator.cancel();
			}
		}
	}
}
