/*
 * Builds a horizontal bar of toggle tabs, optionally separated by thin dividers, where checking a
 * tab drops a popup of up to three linked list columns beneath the bar. The data for each tab is a
 * list of maps, and a map's DATA_RELEVANCE entry holds the child list shown in the next column, so
 * clicking a row fills the next column until a row without children is reached. That leaf click
 * closes the popup and reports the chosen rows from every column together with the tab index. Item
 * layouts and data must be set through setExpandItemRes and setExpandData before a tab is first
 * checked, because the popup reads both when it is built and is then cached per tab.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.adapter.SingleChooseAdapter;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.bellebex.ultimatefram.view.textview.ToggleTextView;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the check listener of every tab it creates, so checking or unchecking a tab routes
 * through onCheckedChanged.
 */
public class ExpandTabView extends LinearLayout implements ToggleTextView.OnCheckedChangeListener{
    /**
     * One popup per tab index, created lazily by show and reused on every later show of that tab.
     */
    private Map<Integer, ExpandPopupWindow> mExpandPopupMap;
    /**
     * Tabs in the order they were added; setTabText and getTabText index into this list, not into
     * the child views, which also include dividers.
     */
    private List<ToggleTextView> mToggleTv;
    /**
     * text标题大小
     */
    private float mTextSize = 50;

    /**
     * tab标题颜色
     */
    private int mTextColor = Color.GRAY;
    /**
     * Takes precedence over mTextColor when set; both, like the text size, are read only in addTab
     * and so reach only tabs added afterwards.
     */
    private ColorStateList mTextColorStateList;

    /**
     * Index of the tab last checked or unchecked, -1 before any; the popup reads it to pick its
     * item layouts and passes it to the callbacks.
     */
    private int mExpandIndex = -1;

    private OnTabClickListener mTabClickListener;
    private OnExpandRecyclerDataChangeObserver mExpandDataChangeObserver;
    private OnExpandListSelectListener mExpandListSelectListener;

    /**
     * 每个分栏中各列的item布局资源
     */
    private int[][] mExpandItemRes;
    /**
     * Root list for each tab, indexed by tab id; each element is cast to a Map that may carry a
     * DATA_RELEVANCE child list.
     */
    private List[] mExpandData;

    /**
     * Controls the dividers between popup columns.
     */
    private boolean mExpandParryVisibility = true;
    /**
     * Controls the dividers between tabs, and also changes how addTab derives tab ids.
     */
    private boolean mNavigationParryVisibility = true;

    /**
     * Map key under which a row stores the list of rows for the next column.
     */
    public static final String DATA_RELEVANCE = "relevance";

    public ExpandTabView(Context context) {
        this(context, null);
    }

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mExpandPopupMap = new HashMap<>();
        setOrientation(HORIZONTAL);
        mToggleTv = new ArrayList<>();
    }

    /**
     * 设置 item text size
     *
     * @param textSize
     */
    public void setTabTextSize(float textSize) {
        mTextSize = textSize;
    }

    /**
     * 设置 item text color
     *
     * @param textColor
     */
    public void setTabTextColor(int textColor) {
        mTextColor = textColor;
    }

    /**
     * 设置 item text colorlist
     */
    public void setTabTextColorStateList(
            ColorStateList textColorStateList) {
        mTextColorStateList = textColorStateList;
    }

    /**
     * 添加分栏集合
     *
     * @param texts
     */
    public void addTab(ArrayList<String> texts) {
        // Appends each string in order, so tab ids follow the list order.
        for (int i = 0; i < texts.size(); i++) {
            addTab(texts.get(i));
        }
    }

    /**
     * 添加item分栏
     *
     * @param text
     */
    public void addTab(String text) {
        addTab(text, getChildCount());
    }

    /**
     * 添加item分栏
     * @param resId
     */
    public void addTab(int resId) {
        addTab(resId, getChildCount());
    }

    /**
     * 想指定栏目添加item分栏
     * @param resId text id
     * @param position 指定栏目
     */
    public void addTab(int resId, int position) {
        addTab(getResources().getString(resId), position);
    }

    /**
     * 想指定栏目添加item分栏
     * @param text
     * @param position 指定栏目
     */
    public void addTab(String text, int position) {
        Context context = getContext();

        final ToggleTextView item = new ToggleTextView(context);
        item.setTypefacePath("ultimateIconfont/iconfont.ttf");
        // Zero width with weight 1 shares the bar width equally among the tabs.
        item.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        item.setTextSize(mTextSize);
        item.setGravity(Gravity.CENTER);
        item.setText(text);
        item.update();

        if (mTextColorStateList != null) {
            item.setTextColor(mTextColorStateList);
        } else {
            item.setTextColor(mTextColor);
        }

        addView(item, position);

        // The divider is appended at the end of the bar rather than at position, so it sits right
        // after the tab only when the tab itself was appended.
        if (mNavigationParryVisibility) {
            /**
             * 添加分割
             */
            View parry = new View(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) ScreenInfo.dip2Px(1),
                    LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, (int) ScreenInfo.dip2Px(8), 0, (int) ScreenInfo.dip2Px(8));
            parry.setLayoutParams(layoutParams);
            parry.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
            addView(parry);
        }

        // With dividers each tab takes two children, so appended tabs sit at child positions 0, 2,
        // 4 and get ids 0, 1, 2; without dividers the position is the id. These ids index
        // mExpandData, mExpandItemRes and the popup map.
        if (position == 0) {
            item.setId(0);
        } else {
            item.setId(mNavigationParryVisibility ? position / 2 : position);
        }

        item.setOnCheckedChangeListener(this);

        mToggleTv.add(item);
    }

    /**
     * 根据标题索引设置标题
     *
     * @param title
     * @param position
     */
    public void setTabText(String title, int position) {
        // An index at or past the tab count is ignored. Both on and off texts are set so the title
        // is the same in either state.
        if (position < mToggleTv.size()) {
            ToggleTextView tv = mToggleTv.get(position);
            tv.setTextOff(title);
            tv.setTextOn(title);
            tv.update();
        }
    }

    /**
     * 根据标题索引获取标题
     *
     * @param position
     */
    public String getTabText(int position) {
        // Returns null for an index past the tab count or for a tab without text.
        if (position < mToggleTv.size() && mToggleTv.get(position).getText() != null) {
            return mToggleTv.get(position).getText().toString();
        }
        return null;
    }

    /**
     * Compares by id, so every tab with another id is unchecked while the given tab keeps its
     * state.
     */
    private void defaultStatusExcept(ToggleTextView current) {
        for (ToggleTextView tv : mToggleTv) {
            if (current.getId() != tv.getId()) {
                tv.setChecked(false);
            }
        }
    }

    /**
     * 初始化默认状态
     */
    private void defaultStatus() {
        // Called when a popup closes, so no tab stays checked after its popup is gone.
        for (ToggleTextView tv : mToggleTv) {
            tv.setChecked(false);
        }
    }

    /**
     * 收缩展开分栏
     *
     * @param view
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(ToggleTextView view, boolean isChecked) {
        // The tab id doubles as the index into data, layouts and popups.
        int tag = view.getId();

        // The other tabs are unchecked first so they do not stay checked while this one becomes
        // active.
        defaultStatusExcept(view);
        mExpandIndex = tag;

        if(view.isChecked()) {
            // A listener returning true takes over the click and no popup is shown; with no
            // listener, or false, this tab's popup drops down.
            if (mTabClickListener != null && mTabClickListener.onExpandTabClick(tag)) {

            } else {
                show(mExpandIndex);
            }
        } else {
            // Unchecking closes this tab's popup if one was ever created.
            dismiss(tag);
        }
    }

    /**
     * 设置点击事件监听
     *
     * @param onTabClickListener
     */
    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        mTabClickListener = onTabClickListener;
    }

    /**
     * 设置分栏数据修改监听
     *
     * @param expandDataChangeObserver
     */
    public void setOnExpandDataChangeObserver(OnExpandRecyclerDataChangeObserver expandDataChangeObserver) {
        mExpandDataChangeObserver = expandDataChangeObserver;
    }

    public void setOnExpandListSelectListener(OnExpandListSelectListener listSelectListener) {
        mExpandListSelectListener = listSelectListener;
    }

    public void setNavigationParryVisible(boolean visible) {
        mNavigationParryVisibility = visible;
    }

    /**
     * 设置每个分栏各列的item布局
     * @param itemRes 每个分栏一组item布局, 最大支持3列联动数据
     */
    public void setExpandItemRes(int[]... itemRes) {
        // Indexed by tab id; each inner array gives one layout per column, and its length sets the
        // column count, from 1 to 3.
        mExpandItemRes = itemRes;
    }

    public void setExpandData(List... data) {
        // Indexed by tab id, like the item layouts.
        mExpandData = data;
    }

    public List[] getExpandData() {
        return mExpandData;
    }

    /**
     * 更新指定分栏的数据
     * @param position 分栏位置
     * @param data 分栏数据
     */
    public void updateData(int position, List data) {
        // Replaces the slot in the array; a popup already built for that tab keeps the list it was
        // given, since show passes data only when it builds the popup.
        mExpandData[position] = data;
    }

    public void show(int index) {
        // Built once per tab: full screen, tinted black at alpha 76 (255 * 0.3 truncated), and
        // given this tab's root list.
        if (mExpandPopupMap.get(index) == null) {
            ExpandPopupWindow popu = new ExpandPopupWindow(getContext(), LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            popu.setAnimationStyle(R.style.TransTopAnim);
            popu.setColorBackGroundDrawable("#000000", (int) (255*0.3));
            popu.setData(mExpandData[index]);
            mExpandPopupMap.put(index, popu);
        }

        // Anchored below the whole bar, not below the single tab.
        mExpandPopupMap.get(index).showAsDropDown(this);
    }

    public void dismiss(int index) {
        // Does nothing for a tab whose popup was never shown.
        if (mExpandPopupMap.get(index) != null) {
            mExpandPopupMap.get(index).dismiss();
        }
    }

    /**
     * Lets the host intercept a tab being checked; returning true suppresses the popup.
     */
    public interface OnTabClickListener{
        /**
         * 栏目点击事件监听，当返回为true时，默认不出发该事件
         * @param position 点击位置
         * @return
         */
        boolean onExpandTabClick(int position);
    }

    /**
     * Called for each row the popup binds, so the host fills the row views itself; tag is the
     * column index and tabIndex the active tab.
     */
    public interface OnExpandRecyclerDataChangeObserver {
        /**
         * 分栏数据改变监听
         * @param data 数据体
         * @param holder   数据视觉体
         * @param position 数据位置
         * @param tag 列表索引
         * @param tabIndex 栏目位置
         */
        void onChange(Object data, Holder holder, int position, int tag, int tabIndex);
        
    }

    /**
     * Receives the popup's own selection list, one map per column up to the leaf clicked; the
     * popup keeps editing that same list on later clicks.
     */
    public interface OnExpandListSelectListener {

        /**
         * 选择item的数据回调
         * @param selectDatum 选择的数据
         * @param tabIndex 点击的栏目
         */
        void onSelect(List<Object> selectDatum, int tabIndex);
    }

    /**
     * Popup holding the linked columns of one tab; it keeps the row chosen in each column so
     * reopening restores the chain.
     */
    private class ExpandPopupWindow extends UltimatePopupWindow implements View.OnClickListener{
        private List<ListView> mLvList;
        private List mData;
        /**
         * Chosen row maps in column order, cut back whenever an earlier column is clicked.
         */
        private List<Object> mSelectData;
        /**
         * Column index to chosen row position; entries after the last clicked column are removed.
         */
        private Map<Integer, Integer> mSelectPosition;
        private int[] mItemRes;

        public ExpandPopupWindow(Context context, int width, int height, boolean outside) {
            super(context, width, height, outside);

        }

        @Override
        protected void initView() {
            // Reads mExpandIndex, so the layouts come from the tab that onCheckedChanged recorded
            // most recently.
            mItemRes = mExpandItemRes != null ? mExpandItemRes[mExpandIndex] : null;
            if (mExpandData != null && mItemRes != null) {
                // More than three layouts throws; an empty array builds no content and leaves
                // mLvList null, which showAsDropDown then skips.
                if (mItemRes.length > 3) {
                    throw new IllegalArgumentException("The biggest support 3 groups linked data");
                }

                if (mItemRes.length > 0 && mItemRes.length <= 3) {
                    mLvList = new ArrayList<>();
                    mSelectData = new ArrayList<>();
                    mSelectPosition = new HashMap<>();

                    LinearLayout parentLayout = new LinearLayout(getContext());
                    parentLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout dataLayout = new LinearLayout(getContext());
                    dataLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // Columns share the width equally; the first is white, the second light grey,
                    // and a third keeps the default background.
                    for (int i = 0; i < mItemRes.length; i++) {
                        ListView listView = new ListView(getContext());
                        listView.setLayoutParams(new LinearLayout.LayoutParams(0,
                                LinearLayout.LayoutParams.MATCH_PARENT, 1));
                        listView.setVerticalScrollBarEnabled(false);
                        dataLayout.addView(listView);

                        if (i == 0) {
                            listView.setBackgroundColor(Color.WHITE);
                        } else if (i == 1){
                            listView.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
                        }

                        //创建分割线
                        if (i != mItemRes.length-1 && mExpandParryVisibility) {
                            View parry = new View(getContext());
                            parry.setLayoutParams(new ViewGroup.LayoutParams(
                                    (int) ScreenInfo.dip2Px(1),
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                            parry.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
                            dataLayout.addView(parry);
                        }
                        mLvList.add(listView);
                    }

                    // Stacks vertically a top line, the columns, a bottom line, then a full-width
                    // icon row whose click closes the popup.
                    View topLine = new View(getContext());
                    topLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) ScreenInfo.dip2Px(1)));
                    topLine.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
                    parentLayout.addView(topLine);
                    parentLayout.addView(dataLayout);

                    View line = new View(getContext());
                    line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) ScreenInfo.dip2Px(1)));
                    line.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
                    parentLayout.addView(line);

                    TypefaceTextView icon = new TypefaceTextView(getContext());
                    icon.setTypefacePath("ultimateIconfont/iconfont.ttf");
                    icon.setText(R.string.xe641);
                    icon.setTextColor(getResources().getColor(R.color.c_676767));
                    icon.setPadding(0, (int) ScreenInfo.dip2Px(3), 0, (int) ScreenInfo.dip2Px(3));
                    icon.setGravity(Gravity.CENTER);
                    icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    icon.setOnClickListener(this);
                    icon.setBackgroundColor(Color.WHITE);
                    parentLayout.addView(icon);

                    // Made focusable so the content can receive the key events handled by the key
                    // listener set here.
                    parentLayout.setOnKeyListener(this);
                    parentLayout.setFocusable(true);
                    parentLayout.setFocusableInTouchMode(true);
                    setContentView(parentLayout);
                }
            } else {
                throw new NullPointerException("The expand data or expand item is null");
            }
        }

        @Override
        protected void initEvent() {

        }

        @Override
        public void onClick(View v) {
            // The icon row is the only view given this click listener, so clicking it closes the
            // popup.
            dismiss();
        }

        @Override
        public void onDismiss() {
            super.onDismiss();
            // Unchecks every tab when the popup's onDismiss runs, returning the bar to its default
            // state.
            defaultStatus();
        }

        @Override
        public void showAsDropDown(View anchor) {
            super.showAsDropDown(anchor);

            if (mLvList != null && mLvList.size() > 0) {
                ListView listView = mLvList.get(0);
                // The columns container, the first list's parent, is capped at 200dp when the root
                // list has more than 10 rows, else wraps its content; mData must be non-null here.
                if (mData.size() > 10) {
                    ((ViewGroup) listView.getParent()).setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) ScreenInfo.dip2Px(200)));
                } else {
                    ((ViewGroup) listView.getParent()).setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }

                // Every column is rebuilt from the saved choices each time the popup opens.
                for (int i = 0; i < mLvList.size(); i++) {
                    if (i == 0) {
                        setListAdapter(i, mData);
                    } else if (mSelectPosition.containsKey(i-1)) {
                        // Walks from the root along the chosen row of each earlier column, or row
                        // 0 where none was saved; saved {0: 3, 1: 1} gives column 2 the child list
                        // of row 1 inside the child list of row 3. A missing child list ends the
                        // walk with null.
                        List data = mData;
                        for (int j = 0; j < i && data != null; j++) {
                            Integer position = mSelectPosition.get(j);
                            Map datum = (Map) data.get(position != null ? position : 0);
                            data = (List) datum.get(DATA_RELEVANCE);
                        }

                        setListAdapter(i, data);
                    } else {
                        //如果指定指定的联动前置数据没有，就自动拿第一项数据
                        List data = (List) ((Map) mData.get(0)).get(DATA_RELEVANCE);
                        int index = 1;

                        while (index < i) {
                            index++;
                            data = (List) ((Map) data.get(0)).get(DATA_RELEVANCE);
                        }
                        setListAdapter(i, data);
                    }
                }
            }
        }

        /**
         * show calls this right after building the popup and before its first showAsDropDown.
         */
        public void setData(List data) {
            mData = data;
        }

        /**
         * 设置每个item以及获取数据
         * @param index 列表索引
         * @param data 列表数据
         */
        protected void setListAdapter(int index, List data){
            // The click listener is replaced on each call so it stays bound to this column index.
            ListView listView = mLvList.get(index);
            listView.setOnItemClickListener(new ExpandRelevanceItemClickListener(index));
            // An existing adapter gets its rows replaced; otherwise a new adapter starts empty
            // with this column's layout and then receives the rows.
            if (listView.getAdapter() != null) {
                ((ExpandListAdapter) listView.getAdapter()).resetData(data);
            } else {
                ExpandListAdapter adapter = new ExpandListAdapter(getContext(),
                        new ArrayList<>(), mItemRes[index], index);

                adapter.addAllDatum(data);
                listView.setAdapter(adapter);
            }
        }

        /**
         * One per column; a click either ends the selection at a leaf or fills the next column.
         */
        private class ExpandRelevanceItemClickListener implements AdapterView.OnItemClickListener {
            private final int mIndex;

            public ExpandRelevanceItemClickListener(int index) {
                mIndex = index;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // chooseItem marks the clicked row in this column's adapter.
                Map datum = (Map) parent.getItemAtPosition(position);
                ((ExpandListAdapter) parent.getAdapter()).chooseItem(position);
                // A click in a column replaces the choices from that column onward, so they
                // are cleared before this row is added.
                while (mSelectData.size() > mIndex) {
                    mSelectData.remove(mSelectData.size() - 1);
                }
                // Records this column's row and drops deeper entries, so showAsDropDown falls back
                // to first rows for those columns.
                mSelectPosition.put(mIndex, position);
                for (int j = mIndex + 1; j < mLvList.size(); j++) {
                    mSelectPosition.remove(j);
                }
                mSelectData.add(datum);

                // A row with no child list, or an empty one, is a leaf: the popup closes and the
                // listener gets the whole chain, such as [row from column 0, row from column 1],
                // with the tab index.
                if (!datum.containsKey(DATA_RELEVANCE)
                        || UltimateUtils.isCollectionEmpty((List) datum.get(DATA_RELEVANCE))) {
                    dismiss();
                    if (mExpandListSelectListener != null) {
                        mExpandListSelectListener.onSelect(mSelectData, mExpandIndex);
                    }
                } else {
                    // Only the next column is refilled; columns after it keep their current rows
                    // until that column is clicked.
                    List data = (List) datum.get(DATA_RELEVANCE);
                    setListAdapter(mIndex + 1, data);
                }
            }
        }

        /**
         * Column adapter whose rows are bound entirely by the host observer.
         */
        private class ExpandListAdapter extends SingleChooseAdapter {
            private final int mIndex;

            public ExpandListAdapter(Context context, List data, int itemLayout, int index) {
                super(context, data, itemLayout);
                mIndex = index;
            }

            @Override
            public void convert(Object data, Holder holder, int position, boolean firstInit) {
                // Without an observer nothing is bound, so each row shows its inflated layout as
                // is; mExpandIndex is read at bind time.
                if (mExpandDataChangeObserver != null) {
                    mExpandDataChangeObserver.onChange(data, holder, position, mIndex, mExpandIndex);
                }
            }
        }
    }
}
