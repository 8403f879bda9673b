/*
 * Combines an UltimateMaterialRecyclerView, inflated from a layout, with a SideBar added at the
 * right edge and centred vertically. Touching a letter scans the adapter rows for the first one
 * whose SIDE_KEY value maps to that letter, then scrolls the list there. The letters and their
 * colour and size are set by forwarding to the SideBar.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;

import java.util.List;
import java.util.Map;

public class UltimateSideMaterialRecyclerView extends RelativeLayout implements SideBar.OnTouchingLetterChangedListener {

    private UltimateMaterialRecyclerView mUltimateRecycler;

    /**
     * The key each row map in the adapter data must carry for the letter lookup.
     */
    public static final String SIDE_KEY = "ultimate_side";

    private SideBar mSideBar;

    public UltimateSideMaterialRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateSideMaterialRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateSideMaterialRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The four-argument View constructor exists only from API level 21.
     */
    public UltimateSideMaterialRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.lay_simple_material_ultimate_recycle_view, this);
        // The cast assumes the inflated layout's view with this id is an
        // UltimateMaterialRecyclerView.
        mUltimateRecycler = (UltimateMaterialRecyclerView) findViewById(R.id.ultimate_recycler_view);
        mSideBar = new SideBar(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mSideBar.setLayoutParams(params);
        addView(mSideBar);
        mSideBar.setOnTouchingLetterChangedListener(this);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Only the first character of the touched letter is used.
        char c = s.charAt(0);
        int position = getPositionForSection(c);
        // A lookup with no match returns -1 and leaves the scroll position unchanged.
        if (position != -1) {
            mUltimateRecycler.getLayoutManager().scrollToPosition(position);
        }
    }

    /**
     * Returns the index of the first matching row, or -1 when there is no match or the adapter is
     * not an UltimateRecycleAdapter. The char from onTouchingLetterChanged is widened to int, so
     * 'B' arrives as 66 and is compared with the first char of the matchA_Z result.
     */
    public int getPositionForSection(int section) {
        RecyclerView.Adapter adapter = mUltimateRecycler.getAdapter();
        if (adapter instanceof UltimateRecycleAdapter) {
            List<Map<String, Object>> adapterData = ((UltimateRecycleAdapter) adapter).getAdapterData();
            for (int i = 0; i < adapterData.size(); i++) {
                Map<String, Object> stringObjectMap = adapterData.get(i);
                if (UltimateUtils.matchA_Z(stringObjectMap.get(SIDE_KEY)).charAt(0) == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Forwards to the SideBar, which holds the letters shown.
     */
    public void addLetter(char leter) {
        mSideBar.addLetter(leter);
    }

    public void addLetter(List<Character> leters) {
        mSideBar.addLetter(leters);
    }

    public void setLetterColor(int letterColor) {
        mSideBar.setLetterColor(letterColor);
    }

    public void setLetterSize(float textSize) {
        mSideBar.setLetterSize(textSize);
    }
}
