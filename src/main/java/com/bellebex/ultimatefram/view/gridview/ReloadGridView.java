/*
 * Puts a grid into the reload list container. buildAbsListView creates a HeaderGridView and stores
 * it in mGv. initReloadAbsListView then copies the XML padding, scrollbar flags and column count
 * onto that grid, so it relies on buildAbsListView having run first. The spacing setters take dp
 * values and convert them to pixels before passing them on.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.listview.ReloadAbsListView;

public class ReloadGridView extends ReloadAbsListView {

    /**
     * Grid created by buildAbsListView; null until that call, so every setter here needs it to
     * have run.
     */
    protected GridView mGv;

    public ReloadGridView(Context context) {
        this(context, null);
    }

    public ReloadGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected AbsListView buildAbsListView() {
        // Assigns the field and returns the same instance, so the container and this class share
        // one grid.
        return (mGv = new HeaderGridView(getContext()));
    }

    @Override
    protected void initReloadAbsListView(AttributeSet attrs, int defStyleAttr) {
        final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ReloadGridView);
        // The generic padding is the default for each side, e.g. padding=8px with paddingLeft=12px
        // gives left 12 and top, right and bottom 8.
        final int padding = ta.getDimensionPixelSize(R.styleable.ReloadGridView_android_padding, 0);
        final int paddingLeft = ta.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingLeft, padding);
        final int paddingTop = ta.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingTop, padding);
        final int paddingRight = ta.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingRight, padding);
        final int paddingBottom = ta.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingBottom, padding);
        mGv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Scrollbars are only changed when the attribute is set; otherwise the grid keeps its own
        // defaults.
        if (ta.hasValue(R.styleable.ReloadGridView_android_scrollbars)) {
            int scrollbars = ta.getInt(R.styleable.ReloadGridView_android_scrollbars, 0x200);
            // Bit 0x200 drives the vertical bar and bit 0x100 the horizontal one, so a value of
            // 0x300 enables both.
            mGv.setVerticalScrollBarEnabled((scrollbars & 0x200) != 0);
            mGv.setHorizontalScrollBarEnabled((scrollbars & 0x100) != 0);
        }
        // With no numColumns attribute the grid gets a single column.
        setNumColumns(ta.getInt(R.styleable.ReloadGridView_android_numColumns, 1));
        ta.recycle();
    }

    public void setNumColumns(int num) {
        mGv.setNumColumns(num);
    }

    public void setVerticalSpacing(int spacing) {
        // The dp value becomes pixels and the int cast truncates, so 1.5 dp on a 1.5x screen gives
        // 2 px.
        mGv.setVerticalSpacing((int) ScreenInfo.dip2Px(spacing));
    }

    public void setHorizontalSpacing(int spacing) {
        mGv.setHorizontalSpacing((int) ScreenInfo.dip2Px(spacing));
    }
}
