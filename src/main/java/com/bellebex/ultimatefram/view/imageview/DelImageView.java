/*
 * Builds an image with a round delete badge entirely in code. The image gets top and right margins
 * of half the badge size, and the badge sits at the top-right corner on top of it. A tap on the
 * badge passes the image view to the listener.
 */
package com.bellebex.ultimatefram.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 右上角带删除角标的图片：图片铺满（四周可设圆角），角标压在图片右上角，点击角标回调
 * {@link OnDelClickListener}。子控件在构造时用代码生成，可直接作为布局根节点。
 */
public class DelImageView extends FrameLayout {

	private RoundedImageView mImageView;
	private View mDelView;
	private OnDelClickListener mDelClickListener;

	public DelImageView(Context context) {
		this(context, null);
	}

	public DelImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// 20dp converted to pixels for the current display; for example, at density 2 this is
		// 40px, so each margin is 20px.
		final int badgeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		// 图片上、右各让出半个角标，角标的圆心正好落在图片右上角
		mImageView = new RoundedImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		final LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageParams.topMargin = badgeSize / 2;
		imageParams.rightMargin = badgeSize / 2;
		addView(mImageView, imageParams);

		mDelView = new DelBadge(context);
		mDelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, badge taps are consumed and do nothing.
				if (mDelClickListener != null) {
					mDelClickListener.onDelClick(mImageView);
				}
			}
		});
		// Added after the image, so the badge is drawn above it and gets touches on the overlap
		// first.
		addView(mDelView, new LayoutParams(badgeSize, badgeSize, Gravity.TOP | Gravity.RIGHT));
	}

	public ImageView getImageView() {
		return mImageView;
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE; only the badge changes, the image keeps its margins.
	 */
	public void setDelViewVisibility(int visibility) {
		mDelView.setVisibility(visibility);
	}

	/**
	 * 图片圆角半径，单位 px
	 */
	public void setBorderRadius(int radius) {
		mImageView.setCornerRadius(radius);
	}

	public void setOnDelClickListener(OnDelClickListener listener) {
		mDelClickListener = listener;
	}

	public interface OnDelClickListener {
		void onDelClick(ImageView view);
	}

	/**
	 * 红底白叉的圆形角标
	 */
	private static class DelBadge extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		DelBadge(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The circle fills the smaller side, centred. For a 40px badge: radius 20, arm 8,
			// stroke max(1, 20 / 5) = 4px, round caps.
			final float radius = Math.min(getWidth(), getHeight()) / 2f;
			final float cx = getWidth() / 2f;
			final float cy = getHeight() / 2f;
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xffef4437);
			canvas.drawCircle(cx, cy, radius, mPaint);
			// 叉的半臂长为半径的 0.4
			final float arm = radius * 0.4f;
			mPaint.setColor(0xffffffff);
			mPaint.setStrokeWidth(Math.max(1f, radius / 5));
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, mPaint);
			canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, mPaint);
		}
	}
}
