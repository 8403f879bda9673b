/*
 * Shows a yes/no confirmation alert whose settings are stored by chainable setters and applied in
 * one of two ways. Either onCreate puts them on this dialog when it is shown directly, or build()
 * copies them into a new AlertDialog.Builder. The positive button passes the current tag and flag
 * to the listener. The negative button, which setSingleOk(true) leaves out, only dismisses, and
 * only when mAllowDismiss is true.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

public class ParamAlertDialog extends AlertDialog {

    private OnParamAlertClickListener mListener;

    private int mFlag;

    private Object mTag;

    /**
     * Affects only the negative button's own dismiss call; the positive button never checks it.
     */
    private boolean mAllowDismiss = true;

    private boolean mSingleOk = false;

    private String mTitle = "提示";

    private String mMessage;

    private String mPositiveText = "是";

    private String mNegativeText = "否";

    //扩展:设置点击对其他区域无效
    private boolean mCancelable = true;

    public ParamAlertDialog(Context context) {
        super(context);
    }

    public ParamAlertDialog setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public ParamAlertDialog setMessage(String mMessage) {
        this.mMessage = mMessage;
        return this;
    }

    public ParamAlertDialog setTag(Object tag) {
        this.mTag = tag;
        return this;
    }

    public ParamAlertDialog setAllowDismiss(boolean allowDismiss) {
        this.mAllowDismiss = allowDismiss;
        return this;
    }

    public Object getTag() {
        return mTag;
    }

    public ParamAlertDialog setFlag(int mFlag) {
        this.mFlag = mFlag;
        return this;
    }

    public int getFlag() {
        return mFlag;
    }

    public ParamAlertDialog setSingleOk(boolean singleOk) {
        mSingleOk = singleOk;
        return this;
    }

    public ParamAlertDialog setOnParamAlertClickListener(OnParamAlertClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Shown directly (callers hand the dialog itself to showDialog) it takes the same title,
     * message and buttons that build() gives its copy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls the parent's setter directly, because this class's setTitle and setMessage only
        // store the value.
        super.setTitle(mTitle);
        super.setMessage(mMessage);
        setCancelable(mCancelable);
        // The listener is set once the dialog is created, so getTag() and getFlag() are read at
        // the moment the button is clicked.
        setButton(BUTTON_POSITIVE, mPositiveText, (dialog, which) -> mListener.OnParamAlertClick(dialog, getTag(), getFlag()));
        if (!mSingleOk) {
            setButton(BUTTON_NEGATIVE, mNegativeText, (dialog, which) -> {
                if (mAllowDismiss) {
                    dialog.dismiss();
                }
            });
        }
        // Title, message and buttons are set before super.onCreate, which builds the alert's
        // layout from them.
        super.onCreate(savedInstanceState);
    }

    /**
     * The builder is separate from this dialog. Dialogs made from it still read this object's tag
     * and flag when clicked, so changing them after build() changes what the listener receives.
     */
    public Builder build() {
        Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(mTitle);
        dialog.setMessage(mMessage);
        dialog.setCancelable(mCancelable);
        dialog.setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                mListener.OnParamAlertClick(dialog, getTag(), getFlag());
            }
        });
        if (!mSingleOk) {
            dialog.setNegativeButton(mNegativeText, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (mAllowDismiss) {
                        dialog.dismiss();
                    }
                }
            });
        }
        return dialog;
    }


    public ParamAlertDialog setPositiveText(String positiveText) {
        this.mPositiveText = positiveText;
        return this;
    }

    public ParamAlertDialog setNegativeText(String negativeText) {
        this.mNegativeText = negativeText;
        return this;
    }

    public ParamAlertDialog setMCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
        return this;
    }

    public interface OnParamAlertClickListener {
        void OnParamAlertClick(DialogInterface dialog, Object tag, int flag);
    }
}
