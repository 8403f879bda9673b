/*
 * A VideoView whose measured size is the space the layout offers, not a box shaped to the video's
 * aspect ratio.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 铺满布局给定区域的VideoView：不按视频宽高比缩小自身，轮播图中的视频与图片占同样大小。
 */
public class MyVideoView extends VideoView {

	public MyVideoView(Context context) {
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure is not called, so VideoView's aspect-fit sizing is skipped.
		// getDefaultSize returns the spec size for EXACTLY and AT_MOST, and the suggested minimum
		// only for UNSPECIFIED.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
