/*
 * Builds a two-button alert with a title, an optional message and positive and negative buttons,
 * laid out from a fixed layout while the base class is being constructed. The setters only record
 * text, colours and flags and return the dialog for chaining. show() applies the recorded state to
 * the views each time it runs, so settings changed between shows take effect on the next show.
 * Both buttons share one click handler, which reports the clicked view with the dialog's tag and
 * flag to the listener and then dismisses unless dismissal was turned off.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.UltimateUtils;

/**
 * 类说明：仿ios风格的Alert对话框
 */
public class IOSAlertDialog extends IOSDialog implements View.OnClickListener
{
	
	/**
	 * Assigned in builder(), which the base constructor calls before this class's field
	 * initializers run, so these fields must not be given initializers or those would overwrite
	 * the found views.
	 */
	private TextView tvTitle, tvMessage, tvPositive, tvNegative;
	
	private ViewGroup linContent;
	
	private View     vDivide;
	
	/**
	 * Original positive-button background, kept so show() can restore it after a single-button
	 * show replaced it.
	 */
	private Drawable mPositiveBg;
	
	private boolean	 mAllowDismiss	= true,
			mSingleOk;
	
	private OnIOSAlertClickListener mListener;
	
	/**
	 * Zero means unset, and show() then leaves the layout's colours in place, so a colour whose
	 * int value is 0 cannot be applied.
	 */
	private int			mTextColor,
	mPositiveColor, mNegativeColor;

	public IOSAlertDialog(Context context) {
		this(context, R.style.DialogScalePopupStyle);
	}
	
	public IOSAlertDialog(Context context, int style)
	{
		super(context, style);
	}
	
	@Override
	protected void builder()
	{
		setContentViewIos(R.layout.lay_ios_alert_dialog);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		tvPositive = (TextView) findViewById(R.id.tv_positive);
		tvNegative = (TextView) findViewById(R.id.tv_negative);
		vDivide = findViewById(R.id.v_divide);
		mPositiveBg = tvPositive.getBackground();
		
		linContent = (ViewGroup) findViewById(R.id.lin_content);
		
		Compatible.compatHeight((ViewGroup) tvPositive.getParent(), 135);
		
		setCancelable(true);
		// The back key cancels, but touches outside the window do not.
		setCanceledOnTouchOutside(false);
		
		setOnClick(this, tvPositive, tvNegative);
	}
	
	/**
	 * 对话框标题
	 * 
	 * @param strTitle
	 */
	public IOSAlertDialog setTitle(String strTitle)
	{
		tvTitle.setText(strTitle);
		return this;
	}
	
	/**
	 * 对话框内容
	 * 
	 * @param strMessage
	 */
	public IOSAlertDialog setMessage(String strMessage)
	{
		tvMessage.setText(strMessage);
		return this;
	}
	
	/**
	 * 取消按钮文本
	 * 
	 * @param strNegative:为空则保留原文本
	 */
	public IOSAlertDialog setNegativeText(String strNegative)
	{
		if (!UltimateUtils.isEmpty(strNegative))
			tvNegative.setText(strNegative);
		return this;
	}
	
	/**
	 * 确认按钮文本
	 * 
	 * @param strPositive:为空则保留原文本
	 */
	public IOSAlertDialog setPositiveText(String strPositive)
	{
		if (!UltimateUtils.isEmpty(strPositive))
			tvPositive.setText(strPositive);
		return this;
	}
	
	/**
	 * 只有 确认 按钮
	 * 
	 * @param mSingleOk
	 */
	public IOSAlertDialog setSingleOk(boolean mSingleOk)
	{
		this.mSingleOk = mSingleOk;
		return this;
	}
	
	/**
	 * 点击确认或取消按钮是否关闭对话框
	 * 
	 * @param mAllowDismiss
	 */
	public IOSAlertDialog setmAllowDismiss(boolean mAllowDismiss)
	{
		this.mAllowDismiss = mAllowDismiss;
		return this;
	}
	
	/**
	 * 自定义内容View
	 * 
	 * @param layoutId
	 */
	public IOSAlertDialog setCustomContentView(int layoutId)
	{
		// Inflated without a parent, so the layout root's own layout_* attributes do not become
		// layout params before it is added.
		setCustomContentView(LayoutInflater.from(getContext())
				.inflate(layoutId, null));
		return this;
	}
	
	/**
	 * 自定义内容View
	 * 
	 * @param contentView
	 */
	public IOSAlertDialog setCustomContentView(View contentView)
	{
		linContent.removeAllViews();
		linContent.addView(contentView);
		return this;
	}
	
	/**
	 * 标题字体size
	 * 
	 * @param sp
	 */
	public IOSAlertDialog setTitleTextSize(int sp)
	{
		tvTitle.setTextSize(sp);
		return this;
	}
	
	@Override
	public void show()
	{
		// A message that was never set, or was set empty, collapses, so a title-only alert leaves
		// no gap.
		tvMessage.setVisibility(TextUtils.isEmpty(tvMessage.getText()) ? View.GONE : View.VISIBLE);
		
		if (mSingleOk)
		{
			tvPositive.setBackgroundResource(R.drawable.bg_selector_bottom_corner);
			vDivide.setVisibility(View.GONE);
			tvNegative.setVisibility(View.GONE);
		}
		else
		{
			// Restores the saved background, so a dialog shown once as single-button and then
			// switched back looks like a normal two-button one again.
			tvPositive.setBackgroundDrawable(mPositiveBg);
			vDivide.setVisibility(View.VISIBLE);
			tvNegative.setVisibility(View.VISIBLE);
		}
		
		 if (mTextColor != 0)
		 {
			tvTitle.setTextColor(mTextColor);
			tvMessage.setTextColor(mTextColor);
		 }
		
		if (mPositiveColor != 0)
			tvPositive.setTextColor(mPositiveColor);
		
		if (mNegativeColor != 0)
			tvNegative.setTextColor(mNegativeColor);
		
		super.show();
	}

	@Override
	public void onClick(View v)
	{
		// Both buttons reach here, and the clicked view is what tells positive from negative. The
		// listener runs before dismissal, so it can still read the dialog's state.
		if (mListener != null)
			mListener.onIOSClick(v, getTag(), getFlag());
		if (mAllowDismiss)
			super.dismiss();
	}

	@Override
	public IOSAlertDialog setTag(Object tag)
	{
		super.setTag(tag);
		return this;
	}

	public IOSAlertDialog setOnIOSAlertClickListener(OnIOSAlertClickListener mListener)
	{
		this.mListener = mListener;
		return this;
	}
	
	public interface OnIOSAlertClickListener
	{
		public void onIOSClick(View view, Object tag, int flag);
	}

	public IOSAlertDialog setTextColor(int mTextColor) {
		this.mTextColor = mTextColor;
		return this;
	}

	public IOSAlertDialog setPositiveTextColor(int mPositiveColor) {
		this.mPositiveColor = mPositiveColor;
		return this;
	}

	public IOSAlertDialog setNegativeTextColor(int mNegativeColor) {
		this.mNegativeColor = mNegativeColor;
		return this;
	}
}
