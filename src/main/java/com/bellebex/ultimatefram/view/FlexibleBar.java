/*
 * Builds a title bar as a RelativeLayout holding a left icon-font text view, a centered
 * single-line title, a right text view and a thin bottom divider, all created in init from XML
 * attributes with fallbacks. The bar's own left and right padding are moved into fields and
 * applied to the left and right children instead, so those children reach the bar's edges. Any of
 * the three slots can be replaced by a custom view, and setOnFlexibleClickListener then routes
 * clicks through onClick, by view id, to one listener. Custom views should be set before the
 * listener, since it is attached only to the views present at that call. The bar's height is
 * forced in setLayoutParams to the value init resolves.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.textview.BadgeTextView;
import com.bellebex.ultimatefram.view.textview.CompatTextView;

/**
 * FlexibleBar
 */
public class FlexibleBar extends RelativeLayout implements View.OnClickListener {


    private static final float DEFAULT_PADDING = 16.0f;
    /**
     * Horizontal insets in pixels, taken by init from the bar's own left and right padding, or
     * from DEFAULT_PADDING passed through ScreenInfo.dip2Px when that padding is 0;
     * setDefLeftPadding and setDefRightPadding read them.
     */
    private int mStartPadding;
    private int mEndPadding;
    /**
     * Bar height in pixels, resolved once by init; setLayoutParams writes it into every layout
     * params given to the bar.
     */
    private float mFlexHeight;
    /**
     * Default slot views; each is set to null when setCustomLeftView, setCustomFlexTitle or
     * setCustomRightView replaces it.
     */
    private BadgeTextView tvLeft;
    private CompatTextView tvTitle;
    private BadgeTextView tvRight;
    View linView;

    /**
     * Null until the matching setCustom method runs; while non-null, the listener wiring and
     * setTitleClickable act on these instead of the default views.
     */
    private View mCustomLeftView;
    private View mCustomRightView;

    private View mCustomTitle;
    /**
     * Receiver of all three click callbacks; it stays null until setOnFlexibleClickListener gets a
     * non-null value.
     */
    private FlexibleBar.OnFlexibleBarClickListener mFlexListener;

    /**
     * set OnFlexibleBarClickListener
     *
     * @param mFlexListener
     */
    public void setOnFlexibleClickListener(FlexibleBar.OnFlexibleBarClickListener mFlexListener) {
        // A null argument returns at once and keeps any earlier listener and click wiring.
        if (mFlexListener == null) {
            return;
        }
        // Each slot is wired to this bar's onClick, preferring the custom view when one exists; a
        // custom view added after this call is not wired.
        if (mCustomLeftView != null) {
            mCustomLeftView.setOnClickListener(this);
        } else {
            tvLeft.setOnClickListener(this);
        }
        if (mCustomTitle != null) {
            mCustomTitle.setOnClickListener(this);
        } else {
            tvTitle.setOnClickListener(this);
        }
        if (mCustomRightView != null) {
            mCustomRightView.setOnClickListener(this);
        } else {
            tvRight.setOnClickListener(this);
        }
        // setOnClickListener makes the title clickable, so it is switched off again here: title
        // taps reach onTitleClickListener only after setTitleClickable(true) is called.
        setTitleClickable(false);

        this.mFlexListener = mFlexListener;
    }

    public void setTitleClickable(boolean clickable) {
        if (mCustomTitle != null) {
            mCustomTitle.setClickable(clickable);
        } else {
            tvTitle.setClickable(clickable);
        }
    }

    /**
     * all onClick will be callback this
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Routes by id rather than by reference: the default and custom left and right views carry
        // flexible_bar_left and flexible_bar_right, and any other id, including a custom title's,
        // counts as a title click.
        if (v.getId() == R.id.flexible_bar_left) {
            mFlexListener.onLeftClickListener();
        } else if (v.getId() == R.id.flexible_bar_right) {
            mFlexListener.onRightClickListener();
        } else {
            mFlexListener.onTitleClickListener();
        }
    }

    /**
     * FlexibleBar Click CallBack
     */
    public interface OnFlexibleBarClickListener {
        /**
         * FlexibleBar Left TextView OnClick
         */
        void onLeftClickListener();

        /**
         * FlexibleBar Right TextView OnClick
         */
        void onRightClickListener();

        /**
         * FlexibleBar Title TextView OnClick
         */
        void onTitleClickListener();
    }

    /**
     * set Title Text
     *
     * @param title the title text
     */
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    /**
     * set Title ResId
     *
     * @param titleResId the title ResId
     */
    public void setTitle(int titleResId) {
        tvTitle.setText(titleResId);
    }

    /**
     * set Title TextColor
     *
     * @param colorValue the title TextColor
     */
    public void setTitleColor(int colorValue) {
        tvTitle.setTextColor(colorValue);
    }

    /**
     * get Title Text
     *
     * @return title text
     */
    public String getTitle() {
        return tvTitle.getText().toString();
    }

    /**
     * set Right Text
     *
     * @param text the Right text
     */
    public void setRightText(CharSequence text) {
        tvRight.setText(text);
    }

    public void setRightText(int textResId) {
        tvRight.setText(textResId);
    }

    /**
     * set Left Text
     *
     * @param text the Left text
     */
    public void setLeftText(CharSequence text) {
        tvLeft.setText(text);

    }

    public void setLeftText(int textResId) {
        tvLeft.setText(textResId);
    }

    /**
     * set Title Text size
     *
     * @param size title Text size
     */
    public void setTitleTextSize(float size) {
        tvTitle.setTextSize(size);
    }

    /**
     * set Right Text size
     *
     * @param size Right Text size
     */
    public void setRightTextSize(float size) {
        tvRight.setTextSize(size);
    }

    /**
     * set Left Text size
     *
     * @param size Left Text size
     */
    public void setLeftTextSize(float size) {
        tvLeft.setTextSize(size);
    }

    /**
     * set Left TextView Padding
     *
     * @param padding_Left
     * @param padding_Top
     * @param padding_Right
     * @param padding_Bottom
     */
    public void setLeftPadding(int padding_Left, int padding_Top, int padding_Right, int padding_Bottom) {
        tvLeft.setPadding(padding_Left, padding_Top, padding_Right, padding_Bottom);
    }

    /**
     * get TitleTextView
     *
     * @return TitleTextView
     */
    public CompatTextView getTitleTextView() {
        return tvTitle;
    }

    /**
     * get RightTextView
     *
     * @return RightTextView
     */
    public BadgeTextView getRightTextView() {
        return tvRight;
    }

    public BadgeTextView getLeftTextView() {
        return tvLeft;
    }

    public void setRightTextEnable(boolean flag) {
        tvRight.setEnabled(flag);
    }

    public void setRightTextVisible(int visible) {
        tvRight.setVisibility(visible);
    }

    public void setLeftTextColor(int color) {
        tvLeft.setTextColor(color);
    }

    public void setLeftTextColor(ColorStateList color) {
        tvLeft.setTextColor(color);
    }

    public void setRightTextColor(int color) {
        tvRight.setTextColor(color);
    }

    public void setRightTextColor(ColorStateList color) {
        tvRight.setTextColor(color);
    }

    public void setLeftBadgeCount(int count) {
        tvLeft.setBadgeCount(count);
    }

    /**
     * Replaces the title slot: the default title and any earlier custom title are removed, and the
     * new view is centered. Existing RelativeLayout params keep their size and gain
     * CENTER_IN_PARENT, while params of any other type are replaced by WRAP_CONTENT ones, losing
     * their width and height. The view is given no id, so onClick treats it as the title.
     */
    public void setCustomFlexTitle(View customTitle) {
        removeView(tvTitle);
        removeView(mCustomTitle);
        tvTitle = null;
        ViewGroup.LayoutParams params = customTitle.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) params;
            rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) params;
            rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        customTitle.setLayoutParams(params);
        mCustomTitle = customTitle;
        addView(mCustomTitle);
    }

    /**
     * The same replacement for the right slot, aligned to the right edge and centered vertically.
     * The view is given flexible_bar_right so onClick sends its taps to onRightClickListener, and
     * setDefRightPadding overwrites its horizontal padding and zeroes its top and bottom padding.
     */
    public void setCustomRightView(View customRightView) {
        removeView(tvRight);
        removeView(mCustomRightView);
        tvRight = null;
        ViewGroup.LayoutParams params = customRightView.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) params;
            rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) params;
            rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        customRightView.setLayoutParams(params);
        customRightView.setId(R.id.flexible_bar_right);
        setDefRightPadding(customRightView);
        mCustomRightView = customRightView;
        addView(mCustomRightView);
    }

    /**
     * Mirror of setCustomRightView for the left slot: aligned left, given flexible_bar_left and
     * the default left padding, which replaces the view's own padding.
     */
    public void setCustomLeftView(View customLeftView) {
        removeView(tvLeft);
        removeView(mCustomLeftView);
        tvLeft = null;

        ViewGroup.LayoutParams params = customLeftView.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) params;
            rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) params;
            rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        customLeftView.setLayoutParams(params);
        customLeftView.setId(R.id.flexible_bar_left);
        setDefLeftPadding(customLeftView);
        mCustomLeftView = customLeftView;
        addView(mCustomLeftView);
    }

    private void setDefLeftPadding(View v) {

        // init moves the bar's left and right padding into these fields, falling back to
        // DEFAULT_PADDING. With start 20 and end 30 the view gets (20, 0, 30, 0).
        final int startPadding = mStartPadding;
        final int endPadding = mEndPadding;
        v.setPadding(startPadding, 0, Math.max(startPadding, endPadding), 0);
    }

    /**
     * Puts the end inset on the left and the larger of the two insets on the right; with start 20
     * and end 30 the view gets (30, 0, 30, 0), and with start 40 and end 10 it gets (10, 0, 40,
     * 0).
     */
    private void setDefRightPadding(View v) {

        final int startPadding = mStartPadding;
        final int endPadding = mEndPadding;
        v.setPadding(endPadding, 0, Math.max(startPadding, endPadding), 0);
    }

    public View getCustomFlexTitle() {
        return mCustomTitle;
    }

    private void init(AttributeSet attrs, int defStyleAttrs) {

        // Avoid conflicting with padding
        final int startPadding = (int) (getPaddingLeft() == 0 ? ScreenInfo.dip2Px(DEFAULT_PADDING) : getPaddingLeft());
        final int endPadding = (int) (getPaddingRight() == 0 ? ScreenInfo.dip2Px(DEFAULT_PADDING) : getPaddingRight());
        // The insets are kept in fields and the bar's horizontal padding is cleared next, so the
        // children sit flush with the bar edges and carry the inset themselves.
        mStartPadding = startPadding;
        mEndPadding = endPadding;
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        Context context = getContext();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlexibleBar);
        // A background from XML or a style wins; only when none is set is flexBackgroundColor
        // applied, falling back to the c_53ccde color resource.
        if (getBackground() == null) {
            int allColor = getResources().getColor(R.color.c_53ccde);
            int backgroundColor = typedArray.getColor(R.styleable.FlexibleBar_flexBackgroundColor, allColor);
            setBackgroundColor(backgroundColor);
        }
        float flexHeight = typedArray.getDimension(R.styleable.FlexibleBar_flexHeight, 0);
        // A missing or zero flexHeight falls back to android:actionBarSize as resolved from the
        // attributes and theme; if that also gives nothing, the height stays 0.
        if (flexHeight == 0) {
            TypedArray actionBarArray = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.actionBarSize});
            flexHeight = actionBarArray.getDimension(0, 0);
            actionBarArray.recycle();
        }
        mFlexHeight = flexHeight;

        // One color state list, from flexTitleColor or else the bg_selector_status_while resource,
        // is shared by the title, left and right text, so all three follow the same states.
        ColorStateList titleTextColor = typedArray.getColorStateList(R.styleable.FlexibleBar_flexTitleColor);
        if (titleTextColor == null) {
            titleTextColor = getResources().getColorStateList(R.color.bg_selector_status_while);
        }
        // Recycled only after the last attribute read, since a recycled typed array can't be read
        // again.
        typedArray.recycle();

        tvLeft = new BadgeTextView(context);
        tvTitle = new CompatTextView(context);
        tvRight = new BadgeTextView(context);
        linView = new View(context);

        // onClick matches on these ids; the title gets no fixed id and so falls to the title
        // branch.
        tvLeft.setId(R.id.flexible_bar_left);
        tvRight.setId(R.id.flexible_bar_right);
        //tvTitle layout params
        RelativeLayout.LayoutParams compatTextViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        compatTextViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        //tvTitle default attr
        tvTitle.setTextSize(60);
        tvTitle.setLayoutParams(compatTextViewLayoutParams);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        // Text set later passes through the length filter, so the title keeps at most 12
        // characters, and single-line mode ellipsizes at the end if those still don't fit.
        tvTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        tvTitle.setSingleLine();
        //Title
        tvTitle.setTextColor(titleTextColor);
        //tvLeft layout params
        RelativeLayout.LayoutParams compatleftImageViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // MATCH_PARENT height makes the left view span the full bar height, so taps above or below
        // its glyph still hit it.
        compatleftImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        compatleftImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        //tvLeft
       Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "ultimateIconfont/iconfont.ttf");
        tvLeft.setTypeface(iconfont);
        tvLeft.setTextSize(50);
        tvLeft.setTextColor(titleTextColor);
        tvLeft.setText(R.string.text_icon_back);
        setDefLeftPadding(tvLeft);
        tvLeft.setLayoutParams(compatleftImageViewLayoutParams);
        //tvLeft Badge
        tvLeft.setBadgeVisible(false);
        //tvRight layout params
        RelativeLayout.LayoutParams compatrightImageViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        compatrightImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        compatrightImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        //tvRight
        tvRight.setPadding(endPadding, 0, Math.max(startPadding, endPadding), 0);
        tvRight.setLayoutParams(compatrightImageViewLayoutParams);
        tvRight.setTextSize(50);
        // This applies the same values as the explicit setPadding above, so the right view ends
        // with (end, 0, max(start, end), 0).
        setDefRightPadding(tvRight);
        tvRight.setTextColor(titleTextColor);
        tvRight.setBadgeVisible(false);

        RelativeLayout.LayoutParams linParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(0.5f));
        linParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linView.setBackgroundColor(Color.parseColor("#e5e5e5"));
        linView.setLayoutParams(linParams);
        // Children are added in this order, so the divider is drawn last, over the bottom of the
        // full-height left and right views.
        addView(tvLeft);
        addView(tvTitle);
        addView(tvRight);
        addView(linView);
    }


    public FlexibleBar(Context context) {
        this(context, null);
    }

    public FlexibleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexibleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }


    public void setLeftBadgeVisible(boolean visible) {
        tvLeft.setBadgeVisible(visible);
    }

    public void setRightBadgeVisible(boolean visible) {
        tvRight.setBadgeVisible(visible);
    }

    public void setLinViewVisible(int visible) {
        linView.setVisibility(visible);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Any height from XML or from the caller is replaced by mFlexHeight, truncated to int, and
        // the passed params object itself is changed. init runs in the constructor, so the value
        // is ready before a parent first sets params.
        params.height = (int) mFlexHeight;
        super.setLayoutParams(params);

    }
}
