/*
 * Numeric keypad popup that types into a fixed group of TextViews, one character per field,
 * filling them from left to right. setTextView must supply the fields before any key is pressed.
 * Digit and point keys go through setValue, which writes into the first empty field. When that
 * field is the last one and every field holds exactly one character, setValue calls the
 * OnSubmitListener. The delete key clears the last filled field.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;

public class KeyboardPopupWindow extends UltimatePopupWindow implements View.OnClickListener {
    public KeyboardPopupWindow(Context context) {
        // Full screen width and 35% of the screen height, for example 672 pixels on a screen 1920
        // pixels high.
        super(context, R.layout.lay_popup_keyboard, ViewGroup.LayoutParams.MATCH_PARENT, (int) (ScreenInfo.getHeight() * 0.35d), true);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {
        // All twelve keys share this popup's onClick, which tells them apart by view id.
        setOnClick(this, R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four, R.id.tv_five, R.id.tv_six, R.id.tv_seven, R.id.tv_eight, R.id.tv_nine, R.id.tv_zero, R.id.tv_ic_del, R.id.tv_point);
        setAnimationStyle(R.style.DialogTransBottomAnim);
    }

    @Override
    public void onClick(View v) {
        findViewById(R.id.tv_one);
        int id = v.getId();
        if (id == R.id.tv_one) {
            setValue(String.valueOf(1));
        } else if (id == R.id.tv_two) {
            setValue(String.valueOf(2));
        } else if (id == R.id.tv_three) {
            setValue(String.valueOf(3));
        } else if (id == R.id.tv_four) {
            setValue(String.valueOf(4));
        } else if (id == R.id.tv_five) {
            setValue(String.valueOf(5));
        } else if (id == R.id.tv_six) {
            setValue(String.valueOf(6));
        } else if (id == R.id.tv_seven) {
            setValue(String.valueOf(7));
        } else if (id == R.id.tv_eight) {
            setValue(String.valueOf(8));
        } else if (id == R.id.tv_nine) {
            setValue(String.valueOf(9));
        } else if (id == R.id.tv_zero) {
            setValue(String.valueOf(0));
        } else if (id == R.id.tv_point) {
            setValue(".");
        } else if (id == R.id.tv_ic_del) {
            delValue();
        }
    }

    /**
     * Turns the decimal point key on or off, for example to allow whole numbers only.
     */
    public void setPointEnable(boolean enable){
        findViewById(R.id.tv_point).setEnabled(enable);
    }

    private TextView[] tvs;

    public KeyboardPopupWindow setTextView(TextView... textViews) {
        this.tvs = textViews;
        return this;
    }

    /**
     * Scans backwards from the last field and clears only the first non-empty one it finds, so
     * fields empty in the reverse order of filling. When every field is empty, nothing changes.
     */
    public KeyboardPopupWindow delValue() {
        for (int i = tvs.length - 1; i >= 0; i--)
            if (!TextUtils.isEmpty(tvs[i].getText())) {
                tvs[i].setText("");
                break;
            }
        return this;
    }

    /**
     * The value goes into the first empty field from the left. Once all fields are filled, further
     * keys are ignored until delValue frees one.
     */
    private void setValue(String value) {
        int i;
        for (i = 0; i < tvs.length; i++)
            if (TextUtils.isEmpty(tvs[i].getText()))
                break;
        // every field is already filled
        if (i >= tvs.length)
            return;

        tvs[i].setText(value);
        // Submission is checked only when the last field was just filled. Four fields holding 1,
        // 2, 3 and 4 join to 1234, which has length 4, so onSubmit runs. A field holding more than
        // one character makes the length differ, and then onSubmit is not called.
        if (i == tvs.length - 1 && mListener != null) {
            StringBuffer stringBuffer = new StringBuffer();
            for (TextView tv : tvs)
                stringBuffer.append(tv.getText());
            if (!TextUtils.isEmpty(stringBuffer) && stringBuffer.length() == tvs.length)
                mListener.onSubmit();
        }
    }

    public interface OnSubmitListener {
        void onSubmit();
    }

    private OnSubmitListener mListener;

    public void setOnSubmitListener(OnSubmitListener mListener) {
        this.mListener = mListener;
    }
}
