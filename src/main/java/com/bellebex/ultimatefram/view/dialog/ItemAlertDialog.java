/*
 * Holds a list of strings, a click listener and a tag, and turns them into a separate
 * AlertDialog.Builder that shows the strings as a list of choices. Choosing an entry passes the
 * whole list, the chosen index and the tag to the listener. This dialog is not shown itself; the
 * caller shows the dialog made from the returned builder.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

public class ItemAlertDialog extends AlertDialog {

    private List<String> mItems;

    private OnItemAlertClickListener mListener;

    private Object mTag;

    public ItemAlertDialog(Context context) {
        super(context);
    }

    /**
     * 可以检测到那一项被点击
     */
    public interface OnItemAlertClickListener {
        void OnItemAlertClick(List<String> items, int position, Object tag);
    }

    /**
     * 可以检测到那一项被点击
     */

    public ItemAlertDialog setOnItemAlertClickListener(OnItemAlertClickListener mListener) {
        this.mListener = mListener;
        return this;
    }

    public ItemAlertDialog setItems(List<String> items) {
        mItems = items;
        return this;
    }

    public ItemAlertDialog setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public Builder build() {
        Builder dialog = new AlertDialog.Builder(getContext());
        // Expects setItems to have been called. The items are copied into an array at this point,
        // so later changes to the list do not change the rows already given to the builder.
        dialog.setItems(mItems.toArray(new String[mItems.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the chosen row in the array built above. The listener also
                // gets the list and tag as they are at click time.
                mListener.OnItemAlertClick(mItems, which, mTag);
            }
        });
        return dialog;
    }

}
