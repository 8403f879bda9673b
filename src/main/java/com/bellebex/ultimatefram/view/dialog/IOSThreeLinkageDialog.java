/*
 * Shows a full-width dialog at the bottom of the screen with three wheels, where the item picked
 * on one wheel decides the list shown on the next. The caller supplies three full data lists, a
 * title and an OnLinkageChangeListener, then calls show(). When level 1 changes, the listener gets
 * the selected item and the whole level-2 list and returns the subset to show. Level 2 then asks
 * for level 3 in the same way. The shown subset of level 2 is kept in mShownLevel2Data, and the
 * submit button reports the three wheel positions.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.wheel.OnWheelChangedListener;
import com.bellebex.ultimatefram.view.wheel.WheelView;
import com.bellebex.ultimatefram.view.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description IOS风格三级联动
 */
public class IOSThreeLinkageDialog<T> extends IOSDialog implements View.OnClickListener {

    /**
     * The key under which a Map item holds the text that its wheel row shows.
     */
    public static final String LINKAGE_TEXT = "s_text";
    private OnLinkageChangeListener mLinkageListener;
    private OnDoneClickListener mDoneClickListener;
    /**
     * 一，二，三级数据
     */
    private List<T> mLevel1Data, mLevel2Data, mLevel3Data;
    /**
     * wheelview1,2,3对应1,2,3级数据
     */
    private WheelView wheelLevel1, wheelLevel2, wheelLevel3;
    /**
     * 当前显示的二级数据
     */
    private List<T> mShownLevel2Data;
    /**
     * Stops repeated show() calls from adding the change listeners to each wheel again, which
     * would make every change run more than once.
     */
    private boolean mListenersAdded;

    // ///////////////////////////////////////////////////////////////////////////
    //
    // 构造
    //
    // ///////////////////////////////////////////////////////////////////////////
    public IOSThreeLinkageDialog(Context context) {
        this(context, R.style.DialogTransBottomStyle);
    }

    public IOSThreeLinkageDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void builder() {
        // 设置布局
        setContentViewIos(R.layout.lay_ios_three_linkage_dialog);
        // 根据适配属性，重新调整控件高度
        View parentHeight = (View) findViewById(R.id.tv_submit).getParent();
        Compatible.compatHeight(parentHeight, 150);
        wheelLevel1 = (WheelView) findViewById(R.id.wheel_level_1);
        wheelLevel2 = (WheelView) findViewById(R.id.wheel_level_2);
        wheelLevel3 = (WheelView) findViewById(R.id.wheel_level_3);

        // 设置默认属性
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // 设置弹出界面宽度占满屏幕
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        // Sets the window to the full screen width and pins it to the bottom, with no x or y
        // offset.
        params.width = ScreenInfo.getWidth();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(params);
        // 允许点击事件
        setOnClick(this, new int[]{R.id.tv_cancel, R.id.tv_submit});
    }

    /**
     * @param title String
     * @Description 设置标题
     */
    public IOSThreeLinkageDialog setTitleText(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        return this;
    }

    @Override
    final public void onClick(View v) {
        // A click on any registered view dismisses the dialog; only submit reports the selection
        // first.
        if (v.getId() == R.id.tv_submit) {
            if (mDoneClickListener != null) {
                // Positions are indexes into each wheel's shown list. The level-2 position points
                // into the filtered list, not into the full mLevel2Data passed with it.
                mDoneClickListener.onDone(wheelLevel1.getCurrentItem(), wheelLevel2.getCurrentItem(),
                        wheelLevel3.getCurrentItem(), mLevel1Data, mLevel2Data, mLevel3Data);
            }
        }
        dismiss();
    }

    @Override
    public void show() {
        // 数据,标题为空,打印日志
        if (UltimateUtils.isCollectionEmpty(mLevel1Data) || UltimateUtils.isCollectionEmpty(mLevel2Data)
                || UltimateUtils.isCollectionEmpty(mLevel3Data)) {
            UltimateLogger.d("请先设置数据");
        } else if (TextUtils.isEmpty(((TextView) findViewById(R.id.tv_title)).getText())) {
            UltimateLogger.d("Title不能为空");
        } else if (mLinkageListener == null) {
            UltimateLogger.d("请设置Linkage监听");
        } else {
            // The change listeners are added on the first successful show() call.
            wheelLevel1.setViewAdapter(new ArrayWheelAdapter(getContext(), mLevel1Data));
            // Adds the listeners only on the first show that passes all three checks. A show that
            // fails a check only logs and displays nothing.
            if (!mListenersAdded) {
                wheelLevel1.addChangingListener(new Level1ChangingListener());
                wheelLevel2.addChangingListener(new Level2ChangingListener());
                wheelLevel3.addChangingListener(new Level3ChangingListener());
                mListenersAdded = true;
            }
            // 一级的初值影响二级的wheelview,所以这边先初始化一级wheelview
            wheelLevel1.setCurrentItem(1);
            wheelLevel1.setCurrentItem(0);
            // With a single level-1 item there is no item 1 to pass through, so level 2 is filled
            // by asking the listener directly for item 0, with both positions 0.
            if (mLevel1Data.size() == 1) {
                updateLevel2(mLinkageListener.updateLevel2(mLevel1Data.get(0), mLevel2Data, 0, 0));
            }
            super.show();
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // 数据
    //
    // ///////////////////////////////////////////////////////////////////////////
    public void setLevel1Data(List<T> data) {
        mLevel1Data = data;
    }

    public void setLevel2Data(List<T> data) {
        mLevel2Data = data;
    }

    public void setLevel3Data(List<T> data) {
        mLevel3Data = data;
    }

    /**
     * @param data List<T>
     * @Description 根据二级数据更新二级wheelview
     */
    private void updateLevel2(List<T> data) {
        // 重新设置view的适配器
        mShownLevel2Data = data;
        ArrayWheelAdapter adapterLevel2 = new ArrayWheelAdapter(getContext(), data);
        wheelLevel2.setViewAdapter(adapterLevel2);
        // A non-empty list repeats the 1-then-0 step so the change cascades into level 3; a
        // single item updates level 3 directly.
        if (data.size() > 0) {
            wheelLevel2.setCurrentItem(1);
            wheelLevel2.setCurrentItem(0);
            if (data.size() == 1) {
                // Passes the current level-1 position and level-2 position 0, the only item there
                // is.
                updateLevel3(mLinkageListener.updateLevel3(data.get(0),
                        mLevel3Data, wheelLevel1.getCurrentItem(), 0));
            }
        } else {
            // 如果联动的二级数据为空，清空三级数据
            ArrayWheelAdapter adapterLevel3 = new ArrayWheelAdapter(getContext(), new ArrayList<T>());
            wheelLevel3.setViewAdapter(adapterLevel3);
        }
    }

    /**
     * @param data
     * @Description 根据三级数据更新三级wheelview
     */
    private void updateLevel3(List<T> data) {
        // 重新设置view的适配器
        ArrayWheelAdapter adapterLevel3 = new ArrayWheelAdapter(getContext(), data);
        wheelLevel3.setViewAdapter(adapterLevel3);
        // Each new level-3 list starts at its first row.
        wheelLevel3.setCurrentItem(0);
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // 联动辅助类
    //
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * @Description 一级wheelview被选中，二级数据联动
     */
    private class Level1ChangingListener implements OnWheelChangedListener {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // 重新设置二级数据
            updateLevel2(mLinkageListener.updateLevel2(mLevel1Data.get(newValue), mLevel2Data, oldValue, newValue));
        }
    }

    /**
     * @Description 二级wheelview被选中，三级数据联动
     */
    private class Level2ChangingListener implements OnWheelChangedListener {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // 重新设置三级数据
            updateLevel3(mLinkageListener.updateLevel3(mShownLevel2Data.get(newValue),
                    mLevel3Data, wheelLevel1.getCurrentItem(), newValue));
        }
    }

    /**
     * @Description 三级wheelview变化监听，不影响其他级
     */
    private class Level3ChangingListener implements OnWheelChangedListener {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
        }
    }

    private class ArrayWheelAdapter extends AbstractWheelTextAdapter {

        // Items
        private final List<T> mData;

        /**
         * Constructor
         *
         * @param context the current context
         * @param items
         */
        protected ArrayWheelAdapter(Context context, List<T> items) {
            super(context);
            mData = items;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // An empty list gives a null item, which falls through to the null return.
            Object item = mData.size() == 0 ? null : mData.get(index);
            if (index >= 0 && index < getItemsCount()) {
                if (item instanceof String) {
                    return item.toString();
                }
                // For example, a Map holding "Beijing" under LINKAGE_TEXT shows the row text
                // "Beijing". Items that are neither a String nor a Map are logged and show no
                // text.
                if (item instanceof Map) {
                    return UltimateUtils.getString(((Map) item).get(LINKAGE_TEXT));
                }
                UltimateLogger.d("不匹配的数据类型");
            }
            return null;
        }

        @Override
        protected void modifyTextView(TextView view) {
            // The item views are CompatTextViews, which scale this design size to the screen.
            view.setTextSize(60);
        }

        @Override
        public int getItemsCount() {
            return mData.size();
        }
    }

    public interface OnLinkageChangeListener {
        /**
         * Returns the list for the next wheel, given the item selected on the wheel above and the
         * full list for the next level.
         */
        List updateLevel2(Object data, List cls, int posLevel1, int posLevel2);

        List updateLevel3(Object data, List cls, int posLevel1, int posLevel2);
    }

    /**
     * @param listener OnLinkageChangeListener
     * @Description 监听一级二级联动
     */
    public void setOnLinkageChangeListener(OnLinkageChangeListener listener) {
        mLinkageListener = listener;
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // 点击确定辅助类
    //
    // ///////////////////////////////////////////////////////////////////////////
    public interface OnDoneClickListener {
        void onDone(int positionLevel1, int positionLevel2, int positionLevel3, List dataLevel1,
                    List dataLevel2, List dataLevel3);
    }

    /**
     * @param listener OnDoneClickListener
     * @Description 点击确定键监听，回调
     */
    public void setOnDoneListener(OnDoneClickListener listener) {
        mDoneClickListener = listener;
    }

}
