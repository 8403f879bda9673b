/*
 * A subclass of the makeramen RoundedImageView that adds no behavior. All three constructors only
 * forward to the library, so layouts can use this package's name.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆角/圆形图片(如头像)，由com.makeramen.roundedimageview.RoundedImageView实现，在布局中用riv_*属性设置。
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
