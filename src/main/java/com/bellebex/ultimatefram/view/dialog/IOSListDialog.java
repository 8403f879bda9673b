/*
 * Shows a bottom-anchored action list made of an optional title, a RecyclerView of text rows and a
 * cancel button, in a window four fifths of the screen wide. Callers add items and set texts
 * before show(). show() binds the list to an adapter on its first non-empty call, refreshes it on
 * later calls, caps the visible height at six rows and opens the dialog only when there is
 * something to list. Each row is a centred text view whose background depends on its position and
 * on whether a title is showing. Tapping a row dismisses the dialog and reports the item, its
 * position and the dialog tag.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：仿照iPhone的列表对话框
 */
public class IOSListDialog extends IOSDialog implements View.OnClickListener
{
    /**
     * Row height before scaling by ScreenInfo.getScale(); it is used both for each row and for the
     * list's maximum height.
     */
    private final int IOS_LIST_ITEM_HEIGHT = 115;
    private RecyclerView mlv;
    
    /**
     * Shared with the adapter once the adapter exists, so additions and clear() act on the data it
     * shows; the list is never replaced after it is created.
     */
    private ArrayList<IOSListItem> mListDatum;
    
    private IOSListAdapter mAdapter;
    private TextView tvTitle, tvCancel;
    private OnIOSItemClickListener mIOSItemClickListener;
    private boolean mIsShowTitle;

    public IOSListDialog(Context context) {
        this(context, R.style.DialogTransBottomStyle);
    }

    public IOSListDialog(Context context, int style) {
        super(context, style);
    }
    
    @Override
    protected void builder()
    {
        setContentViewIos(R.layout.lay_ios_list_dialog);
        
        mlv = (RecyclerView)findViewById(R.id.ultimate_recycler_view);
        mlv.setHasFixedSize(false);
        mlv.setLayoutManager(new LinearLayoutManager(getContext()));
        
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        
        tvCancel.setOnClickListener(this);
        
        Compatible.compatHeight(new View[] { tvTitle, tvCancel },
                new int[] { 115, 120 });
        
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        
        params.x = 0;
        params.y = 0;
        // The width is four fifths of the screen width, so 1080 gives 864. The x and y offsets are
        // zeroed so gravity alone places the window at the bottom centre.
        params.width = ScreenInfo.getWidth() * 4 / 5;
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setAttributes(params);
    }
    
    public IOSListDialog setTitleText(String title)
    {
        // Read when rows are bound to pick their backgrounds, so set the title before show().
        mIsShowTitle = true;
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }
    
    public IOSListDialog setCancelText(String cancle)
    {
        tvCancel.setText(cancle);
        return this;
    }

    public IOSListDialog setCancelTextColor(int cancelColor)
    {
        tvCancel.setTextColor(cancelColor);
        
        return this;
    }
    
    private void createData()
    {
        if (mListDatum == null)
            mListDatum = new ArrayList<IOSListItem>();
    }
    
    public IOSListDialog setIOSListData(List<IOSListItem> datum)
    {
        createData();
        // Appends rather than replaces; call clear() first to swap the whole list.
        mListDatum.addAll(datum);

        return this;
    }
    
    public IOSListDialog addListItem(String text, int color)
    {
        createData();
        mListDatum.add(new IOSListItem(text, color));

        return this;
    }

    public IOSListDialog clear()
    {
        // Empties the list in place instead of nulling it, so an existing adapter stays bound to
        // the same list.
        if (mListDatum != null)
            mListDatum.clear();
        
        return this;
    }
    
    public void show()
    {
        showIOSListItem();
        
        // With no items, or none ever added, the dialog stays closed and show() has no visible
        // effect.
        if (mAdapter != null && !UltimateUtils.isCollectionEmpty(mListDatum))
            super.show();
    }

    /**
     * 加载列表项，并按最多6项设置列表高度
     */
    @SuppressWarnings("unchecked")
    private void showIOSListItem()
    {
        ArrayList<IOSListItem> listDatum = mListDatum;
        
        // The adapter is created only once and keeps this list; later shows only notify it of
        // changes.
        if (mAdapter == null && !UltimateUtils.isCollectionEmpty(listDatum))
        {
            mAdapter = new IOSListAdapter(getContext(), listDatum, 0);
            mlv.setAdapter(mAdapter);
        }
        else if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }

        ViewGroup.LayoutParams maxHeightLp = mlv.getLayoutParams();
        
        // Visible height is min(size, 6) rows, so 10 items at scale 1 give 115 x 6 = 690 px and
        // the rest scroll. With null or empty data the height becomes 0.
        int maxNumb = listDatum == null ? 0 : listDatum.size();
        int maxCount = maxNumb < 6 ? maxNumb : 6;
        
        maxHeightLp.height = (int) (IOS_LIST_ITEM_HEIGHT * ScreenInfo.getScale() * maxCount);
        
        mlv.setLayoutParams(maxHeightLp);
    }

    @Override
    public final void onClick(View v)
    {
        // Only the cancel button is registered with this handler, and it closes the dialog without
        // notifying the item listener.
        dismiss();
    }

    public IOSListDialog setOnIOSItemClickListener(OnIOSItemClickListener ml)
    {
        this.mIOSItemClickListener = ml;
        return this;
    }
    
    private class IOSListAdapter extends UltimateRecycleAdapter
    {
        
        public IOSListAdapter(Context context, List dataList, int layoutId) {
            super(context, dataList, layoutId);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent, int viewType)
        {
            // Each row is a single text view built in code and sized to one scaled row height.
            TextView tv =  new CompatTextView(parent.getContext());

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (IOS_LIST_ITEM_HEIGHT * ScreenInfo.getScale()));

            tv.setLayoutParams(params);

            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(45);
            tv.setSingleLine();
            return new UltimateRecycleHolder(tv, this);
        }

        @Override
        protected void convert(Object d, final UltimateRecycleHolder holder, int position) {

            final IOSListItem item = (IOSListItem) d;

            final TextView tv = (TextView) holder.getContentView();

            tv.setText(item.mText);

            // An item colour of 0 falls back to the R.color.c_037BFF resource.
            holder.setTextColor(tv, item.mColor == 0 ? IOSListDialog.this.getResources().getColor(R.color.c_037BFF) : item.mColor);

            int itemCount = getAdapterItemCount();

            int pos = holder.getLayoutPosition();

            // Background by position: with a title, every row but the last gets the middle piece
            // and the last gets the bottom piece. Without a title, three rows get top, middle and
            // bottom, and a lone row gets the single shape.
            if (itemCount == 1)
            {
                if (mIsShowTitle)
                {
                    tv.setBackgroundResource(R.drawable.bg_selector_bottom);
                }
                else
                {
                    tv.setBackgroundResource(R.drawable.bg_selector_single);
                }
            }
            else
            {
                if (mIsShowTitle)
                {
                    if (pos < itemCount - 1)
                    {
                        tv.setBackgroundResource(R.drawable.bg_selector_mid);
                    }
                    else
                    {
                        tv.setBackgroundResource(R.drawable.bg_selector_bottom);
                    }
                }
                else
                {
                    if (pos == 0)
                    {
                        tv.setBackgroundResource(R.drawable.bg_selector_top);
                    }
                    else if (pos > 0 && pos < itemCount - 1)
                    {
                        tv.setBackgroundResource(R.drawable.bg_selector_mid);
                    }
                    else
                    {
                        tv.setBackgroundResource(R.drawable.bg_selector_bottom);
                    }
                }
            }

            // The click handler is attached only while binding, so a listener set after rows were
            // bound reaches those rows only when they are bound again.
            if (mIOSItemClickListener != null)
                holder.setOnClickListener(tv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before calling back. The position is read at click time, so it
                        // matches the row's current place in the list.
                        IOSListDialog.this.dismiss();

                        mIOSItemClickListener.onIOSItemClick(item, tv, holder.getLayoutPosition(), IOSListDialog.this.getTag());
                    }
                });
        }
    }
    
    /**
     * Immutable text and colour for one row; a colour of 0 means the default row colour is used.
     */
    public static class IOSListItem
    {
        private final String mText;
        private final int mColor;

        public IOSListItem(String text, int color)
        {
            this.mText = text;
            this.mColor = color;
        }
        
        public int getColor()
        {
            return mColor;
        }
        
        public String getText()
        {
            return mText;
        }

    }
    
    public interface OnIOSItemClickListener
    {
        /**
         * 
         * @Description:IOSListDialog中按钮点击事件监听
         * @param item
         *            该Item信息
         * @param view
         *            点击的View
         * @param pos
         *            点击的第几个Position
         * @param tag
         *            在创建本Dialog时setTag的值
         */
        void onIOSItemClick(IOSListItem item, TextView view, int pos, Object tag);
    }
}
