/*
 * Vertical letter index that sizes itself to its letters, draws them top to bottom with a fixed
 * gap and maps a touch's y position to a letter index. The listener is called when the touched
 * index changes. Letters stay unique and keep insertion order, and each addition requests a new
 * layout.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {
	
	/**
	 * Index of the letter under the finger, or -1 when there is none.
	 */
	private int mCurrentChoose = -1;
	private Paint mPaint;
	/**
	 * Gap in pixels between letters, 2 dp by default.
	 */
	private int mSpace;
	private OnTouchingLetterChangedListener mTouchingLetterListener;
	private final List<Character > mLetterList = new ArrayList<> ();
	
	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
	public SideBar (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super (context, attrs, defStyleAttr, defStyleRes);
		init ();
	}
	
	public SideBar (Context context, AttributeSet attrs, int defStyleAttr) {
		super (context, attrs, defStyleAttr);
		init ();
	}
	
	public SideBar (Context context) {
		this (context, null);
	}
	
	public SideBar (Context context, AttributeSet attr) {
		this (context, attr, 0);
	}
	
	private void init () {
		mSpace = (int) ScreenInfo.dip2Px (2);
		mPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor (getResources ().getColor (R.color.c_676767));
		mPaint.setAntiAlias (true);
		mPaint.setTextSize (Compatible.compatTextSize (36f));
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension (measureWidth (widthMeasureSpec), measureHeight (heightMeasureSpec));
	}
	
	private int measureWidth (int measureSpec) {
		int specMode = MeasureSpec.getMode (measureSpec);
		int specSize = MeasureSpec.getSize (measureSpec);
		int wrapSize = 0;
		if (specMode != MeasureSpec.EXACTLY) {
			// The wrap width is the widest single letter; an empty list measures 0 wide.
			if (mLetterList.size () > 0) {
				for (char c : mLetterList) {
					wrapSize = (int) Math.max (GraphicsUtil.getPaintFontWidth (mPaint, String.valueOf (c)),
							wrapSize);
				}
				specSize = wrapSize;
			} else {
				specSize = 0;
			}
		}
		return specSize;
	}
	
	private int measureHeight (int measureSpec) {
		int specMode = MeasureSpec.getMode (measureSpec);
		int specSize = MeasureSpec.getSize (measureSpec);
		int wrapSize = 0;
		if (specMode != MeasureSpec.EXACTLY) {
			if (mLetterList.size () > 0) {
				float wordHeight = GraphicsUtil.getPaintFontHeight (mPaint);
				wrapSize += (mLetterList.size () * wordHeight);
				// For n letters the height is n font heights plus n-1 gaps. For example, 26
				// letters of height 20 with a gap of 4 give 520 + 100 = 620. Each += truncates to
				// an int.
				wrapSize += (mLetterList.size () - 1) * mSpace;
				specSize = wrapSize;
			} else {
				specSize = 0;
			}
		}
		return specSize;
	}
	
	@Override
	protected void onDraw (Canvas canvas) {
		if (mLetterList.size () == 0) {
			return;
		}
		float letterHeight = GraphicsUtil.getPaintFontHeight (mPaint);
		float y;
		for (int i = 0; i < mLetterList.size (); i++) {
			if (i == 0) {
				y = letterHeight;
			} else {
				// The baseline of letter i is (i+1)*height + i*gap, so i = 0 gives height, the
				// same as the first branch. Letters are drawn at x 0.
				y = (i + 1) * letterHeight + mSpace * i;
			}
			canvas.drawText (String.valueOf (mLetterList.get (i)), 0, y, mPaint);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent (MotionEvent ev) {
		final float y = ev.getY ();
		final int oldChoose = mCurrentChoose;
		final boolean released = ev.getAction () == MotionEvent.ACTION_UP
				|| ev.getAction () == MotionEvent.ACTION_CANCEL;
		if (released) {
			// Release clears the selection, but the comparison below still uses the previous
			// index.
			mCurrentChoose = -1;
		}
		// y is scaled to an index: y 310 in a 620-pixel view with 26 letters gives 13. Touches
		// above or below the view give indices outside the list.
		final int choose = (int) ((y / getHeight ()) * mLetterList.size ());
		// Any change of index is consumed, even an out-of-range one, but only an in-range index
		// notifies the listener and redraws. An unchanged index falls through to normal dispatch.
		// On release the listener can still fire for a new letter while the selection stays -1.
		if (oldChoose != choose) {
			if (choose >= 0 && choose < mLetterList.size ()) {
				if (mTouchingLetterListener != null) {
					mTouchingLetterListener.onTouchingLetterChanged (String.valueOf (mLetterList.get (choose)));
				}
				if (!released) {
					mCurrentChoose = choose;
				}
				invalidate ();
			}
			return true;
		}
		return super.dispatchTouchEvent (ev);
	}
	
	public void addLetter (char c) {
		if (!mLetterList.contains (c)) {
			mLetterList.add (c);
			requestLayout ();
		}
	}
	
	public void addLetter (List<Character > letterList) {
		// Skipped entirely when every letter is already present, which avoids a needless layout
		// pass.
		if (!mLetterList.containsAll (letterList)) {
			for (Character c : letterList) {
				if (!mLetterList.contains (c)) {
					mLetterList.add (c);
				}
			}
			requestLayout ();
		}
	}
	
	public void setSpace (int space) {
		mSpace = space;
		// The gap changes the measured height, hence the layout request.
		requestLayout ();
	}
	
	public void setOnTouchingLetterChangedListener (OnTouchingLetterChangedListener l) {
		mTouchingLetterListener = l;
	}
	
	public void setLetterColor (int color) {
		mPaint.setColor (color);
	}
	
	public void setLetterSize (float size) {
		mPaint.setTextSize (Compatible.compatTextSize (size));
		requestLayout ();
		invalidate ();
	}
	
	public interface OnTouchingLetterChangedListener {
		
		void onTouchingLetterChanged(String s);
	}
}
