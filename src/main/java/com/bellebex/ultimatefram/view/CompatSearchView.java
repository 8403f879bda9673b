/*
 * Builds a search bar in code: a rounded white box holding a search icon, a single-line input and
 * a clear icon, followed by a cancel label. Each edit to the input passes through an
 * UltimateTextWatcher into onTextChanged, which shows the clear icon only while the input is not
 * empty. Tapping the clear icon empties the input, and tapping cancel is forwarded to an optional
 * OnCancelListener. The remaining public methods delegate straight to the input, the rounded box
 * or the cancel label.
 */
package com.bellebex.ultimatefram.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;

/**
 * 自定义搜索框
 */
public class CompatSearchView extends LinearLayout implements View.OnClickListener, UltimateTextWatcher.OnTextChangedListener {
    /**
     * The only input field, so every text, hint, focus and editor-action method reads or writes
     * it.
     */
    private EditText mEt;
    private LinearLayout mLinSearch;
    private TextView tvCancel;
    private TypefaceTextView tvClean;
    /**
     * Stays null until setOnCancelClickListener is called, which is why onClick checks it.
     */
    private OnCancelListener mCancelListener;

    public CompatSearchView(Context context) {
        this(context, null);
    }

    public CompatSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end up here with defStyleAttr 0, so init runs once per instance.
     */
    public CompatSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument super constructor exists only from API 21, hence the annotation; it also
     * runs init.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CompatSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // A parent that adds this view with its own LayoutParams replaces this height.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Compatible.compatibleSize(163)));
        setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        setPadding((int) ScreenInfo.dip2Px(11),0,(int) ScreenInfo.dip2Px(11),0);
        setGravity(Gravity.CENTER_VERTICAL);
        mLinSearch = new LinearLayout(getContext());
        // Width 0 with weight 1 lets the box take all width the cancel label leaves, including the
        // full row once cancel is hidden with GONE.
        mLinSearch.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mLinSearch.setOrientation(HORIZONTAL);
        mLinSearch.setGravity(Gravity.CENTER_VERTICAL);
        mLinSearch.setPadding((int) ScreenInfo.dip2Px(7),0,(int) ScreenInfo.dip2Px(7),0);
        GradientDrawable draw = new GradientDrawable();
        draw.setColor(Color.WHITE);
        // The stroke width is 1 raw pixel and is not scaled by density.
        draw.setStroke(1,getResources().getColor(R.color.c_c9c9c9));
        draw.setCornerRadius(ScreenInfo.dip2Px(5));
        mLinSearch.setBackgroundDrawable(draw);
        TypefaceTextView tvSearch = new TypefaceTextView(getContext());
        tvSearch.setTypefacePath("ultimateIconfont/iconfont.ttf");
        tvSearch.setText(R.string.text_icon_search);
        tvSearch.setTextColor(getResources().getColor(R.color.c_999999));
        // A CompatTextView scales this design size to the screen itself, while the input text
        // below is scaled here and set in raw pixels.
        tvSearch.setTextSize(50);
        tvClean = new TypefaceTextView(getContext());
        tvClean.setTypefacePath("ultimateIconfont/iconfont.ttf");
        tvClean.setText(R.string.xe6b4);
        tvClean.setTextColor(getResources().getColor(R.color.c_999999));
        tvClean.setTextSize(50);
        tvClean.setOnClickListener(new OnCleanClickListener());
        // INVISIBLE rather than GONE keeps the icon's space, so the input does not change width
        // when the icon appears.
        tvClean.setVisibility(INVISIBLE);
        mEt = new EditText(getContext());
        mEt.setHint(android.R.string.search_go);
        mEt.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // An empty BitmapDrawable replaces the EditText's default background.
        mEt.setBackgroundDrawable(new BitmapDrawable());
        // The size is already computed in pixels, so COMPLEX_UNIT_PX stops Android from scaling it
        // a second time.
        mEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(40));
        // Passing this routes every change to onTextChanged below.
        mEt.addTextChangedListener(new UltimateTextWatcher(this));
        mEt.setSingleLine();
        mEt.setTextColor(getResources().getColor(R.color.c_343434));
        mEt.setHintTextColor(getResources().getColor(R.color.c_999999));
        // Focus is requested at construction; clearSearchViewFocus releases it.
        mEt.requestFocus();
        // The keyboard shows a search key, and its press reaches the listener given to
        // setOnEditorActionListener.
        mEt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEt.setGravity(Gravity.CENTER_VERTICAL);
        mEt.setPadding((int) ScreenInfo.dip2Px(10.5f),(int) ScreenInfo.dip2Px(8.5f),(int) ScreenInfo.dip2Px(10.5f),(int) ScreenInfo.dip2Px(8.5f));
        // The order of these calls fixes the left-to-right order: icon, input, clear icon.
        mLinSearch.addView(tvSearch);
        mLinSearch.addView(mEt);
        mLinSearch.addView(tvClean);
        addView(mLinSearch);
        // Added after the box, so it sits at the right edge with no weight, taking only its text
        // width.
        tvCancel = new CompatTextView(getContext());
        tvCancel.setTextSize(45);
        tvCancel.setText(android.R.string.cancel);
        tvCancel.setOnClickListener(this);
        tvCancel.setPadding((int) ScreenInfo.dip2Px(11),0,0,0);
        addView(tvCancel);
    }

    /**
     * Only tvCancel is registered with this listener, because tvClean has its own, so every call
     * here means cancel.
     */
    @Override
    public void onClick(View v) {
        if(mCancelListener != null){
            mCancelListener.onCancel();
        }
    }

    @Override
    public void onTextChanged(Editable s, boolean isEmpty) {
        // isEmpty is supplied by the watcher, so the clear icon follows the input's content after
        // typing, setText or clearing.
        if(!isEmpty){
            tvClean.setVisibility(VISIBLE);
        }else{
            tvClean.setVisibility(INVISIBLE);
        }
    }

    public void setOnCancelClickListener(OnCancelListener listener){
        mCancelListener = listener;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener){
        mEt.setOnEditorActionListener(listener);
    }

    public void addTextChangedListener(TextWatcher watcher){
        mEt.addTextChangedListener(watcher);
    }

    public void setText(String text){
        mEt.setText(text);
    }
    public void setHint(String text){mEt.setHint(text);}

    /**
     * Returns an empty string, not null, when the input is empty.
     */
    public String getText(){return mEt.getText().toString();}

    public void setCancelVisibility(int visibility){
        tvCancel.setVisibility(visibility);
    }
    public void setCancelTextColor(int color){
        tvCancel.setTextColor(color);
    }
    /**
     * Replaces the rounded GradientDrawable built in init.
     */
    public void setSearchViewBackgroundResource(int resource){
        mLinSearch.setBackgroundResource(resource);
    }
    public void clearSearchViewFocus(){
        mEt.clearFocus();
    }
    public interface OnCancelListener{
        public void onCancel();
    }
    private class OnCleanClickListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            // Clearing goes through the EditText, so every attached watcher sees the change,
            // including the one feeding onTextChanged.
            mEt.setText(null);
        }
    }
}
