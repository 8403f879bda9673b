/*
 * Adapts a caller-owned data list, plus an optional position-keyed header map, to
 * UltimateRecyclerView, and lays each row out as header, data items, load-more and footers.
 * getItemViewType gives the header type 1 and the load-more type 2. Each footer gets a negative
 * type, recorded in mFooterViewTypeMap, and data rows get whatever getViewType returns.
 * onCreateViewHolder routes on that type: 1 and 2 go to the base class, footer types wrap their
 * stored view, and all others inflate the item layout. onBindViewHolder hands data rows to the
 * subclass's convert, attaches the click listeners and plays an entrance animation the first time
 * a higher position is bound. The insert, clear and remove methods change the same list the
 * adapter reads from, then notify.
 */
package com.bellebex.ultimatefram.view.recycleview.adapter;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc   : UltimateRecyclerView 封装
 * </pre>
 */
public abstract class UltimateRecycleAdapter<Data> extends UltimateViewAdapter {

    /**
     * Layout inflated for every ordinary data row in onCreateUltimateHolder.
     */
    private final int mResItemID;

    // 表头数据
    private final Map<Integer, Data> mHeaderDatum;

    /**
     * Layout inflated for header holders in onCreateHeaderViewHolder; the three-argument
     * constructor leaves it 0.
     */
    private final int mResHeaderItemId;

    private final Context mContext;
    /**
     * Held as given, not copied, so changes made through insert, clear or getAdapterData act on
     * the caller's list.
     */
    private final List<Data> mDatum;
    private final LayoutInflater mInflater;
    /**
     * Milliseconds, as passed to Animator.setDuration.
     */
    private static final int ANIM_DURATION = 300;

    private static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE;
    public final static String HEADER_ID = "headerId";

    private final Interpolator mInterpolator = new LinearInterpolator();
    /**
     * Highest adapter position already animated; starting at -1 lets position 0 animate on its
     * first bind.
     */
    private int mLastPosition = -1;

    private UltimateRecycleAdapter.OnHeaderClickListener<Data> mHeaderListener;
    private UltimateRecycleAdapter.OnItemClickListener<Data> mItemListener;
    private UltimateRecycleAdapter.OnHeaderLongClickListener<Data> mHeaderLongListener;
    private UltimateRecycleAdapter.OnItemLongClickListener<Data> mItemLongListener;

    /**
     * Passes a null header map and header layout 0, so this form suits lists without header data;
     * clear() checks for the null map.
     */
    public UltimateRecycleAdapter(Context context, List<Data> datum, @LayoutRes int resItemId) {
        this(context, datum, resItemId, null, 0);
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param datum 数据源
     * @param resItemId 子项的资源 ID
     * @param headerDatum 表头数据
     * @param resHeaderId 表头的资源 ID
     */
    public UltimateRecycleAdapter(Context context, List<Data> datum, @LayoutRes int resItemId, Map<Integer, Data> headerDatum, @LayoutRes int resHeaderId) {
        mContext = context;
        mDatum = datum;
        mResItemID = resItemId;
        this.mHeaderDatum = headerDatum;
        this.mResHeaderItemId = resHeaderId;
        // The weak reference is dereferenced at once while the parameter still holds the context,
        // so the inflater is built from that same context.
        mInflater = LayoutInflater.from(new WeakReference<>(context).get());
    }

    @Override
    public int getAdapterItemCount() {
        // Counts data rows only; header, load-more and footer rows are excluded.
        int itemCount = mDatum.size();
        return itemCount;
    }

    @Override
    protected int totalAdditionalItems() {
        // Header adds one; load-more adds one only when there is data and it is enabled, e.g.
        // header plus 5 items with load-more gives 2.
        int additionalItems = 0;
        if (hasHeaderView())
            additionalItems++;
        if (getAdapterItemCount() > 0 && enableLoadMore())//if there's items we add a load more
            additionalItems++;
        return additionalItems;
    }

    //添加footer数量
    @Override
    public int getItemCount() {
        // Footer views are counted on top of whatever the base class reports, so footers lie after
        // every other row.
        return super.getItemCount() + getFooterViewCount();
    }

    /**
     * Maps each negative footer view type to the exact view, so onCreateViewHolder can wrap that
     * view for the type.
     */
    private Map<Integer, View> mFooterViewTypeMap = new HashMap<>();

    @Override
    public final int getItemViewType(final int position) {
        // Footers are tested first, so their positions never reach the header and load-more checks
        // below.
        if (isOnFooterRange(position)) {
            // Positions are non-negative, so footer types fall between Integer.MIN_VALUE and -1,
            // e.g. position 7 gives MIN_VALUE + 7, distinct from 0, 1 and 2.
            int viewType = position + Integer.MIN_VALUE;

            // 同一个footer view只保留一个类型
            View viewAtPosition = getFooterViewAtPosition(position);
            // A footer whose position shifted would keep an old type, so the old entry is removed
            // and each view keeps one type; the break ends the loop right after removing from the
            // map it iterates.
            if (mFooterViewTypeMap.containsValue(viewAtPosition)) {
                for (Map.Entry<Integer, View> entry : mFooterViewTypeMap.entrySet()) {
                    if (entry.getValue().equals(viewAtPosition)) {
                        mFooterViewTypeMap.remove(entry.getKey());
                        break;
                    }
                }
            }
            mFooterViewTypeMap.put(viewType, viewAtPosition);
            return viewType;
        }
        // With no data, position 0 is the header if there is one, otherwise load-more when
        // enabled; the last position is load-more when enabled, and anything else falls through to
        // getViewType.
        if (getAdapterItemCount() == 0) {//如果只是展示Header 和loadMore
            if (position == 0 && hasHeaderView())
                return 1;//is header
            else if (position == 0) {
                if (enableLoadMore())
                    return 2;//is loadMore
            } else if (isLastItem(position))//loadMore
            {
                if (enableLoadMore())
                    return 2;//is loadMore
            }

        } else if (getAdapterItemCount() > 0) {//如果只展示 header加数据
            // With data, the last row is load-more when enabled and row 0 is the header when
            // present.
            if (position == getItemCount() - 1) {
                if (enableLoadMore()) {
                    return 2;//is loadMore
                }
            }
            if (position == 0) {
                if (hasHeaderView()) {
                    return 1;
                }
            }
        }

        //普通数据项
        return getViewType(position);
    }

    /**
     * True for the last row when a custom load-more view is set, or for row 0 when a header is
     * shown.
     */
    public boolean isHeaderOfFooter(int position) {
        if (position == getItemCount() - 1 && customLoadMoreView != null
                || position == 0 && hasHeaderView()) {
            return true;
        }
        return false;
    }

    /**
     * 添加数据源
     *
     * @param allData
     */
    public void insert(Data allData) {
        // Appends by passing the current list size as the insert position.
        insert(allData, mDatum.size());
    }


    /**
     * insert
     * 修改数据保存数据进行通知修改
     *
     * @param data 单项数据
     * @param position 定位
     */
    public void insert(Data data, int position) {
        // Delegates to the base class with the backing list so it can both insert and notify.
        super.insertInternal(mDatum, data, position);
    }

    /**
     * 将页面返回的数据条目包含到各自的组中
     *
     * @param newData 新增加的项目
     * @param clearPrevious
     */
    public void insertAll(List<Data> newData, boolean clearPrevious) {
        // When clearPrevious is set the old rows go first; a null newData then just leaves the
        // list empty before the full refresh.
        if (clearPrevious) {
            mDatum.clear();
        }
        if (newData != null) {
            mDatum.addAll(newData);
        }
        notifyDataSetChanged();
    }

    public void insertAll(final List<Data> newData) {
        insertAll(newData, false);
    }

    /**
     * 将页面返回的数据条目包含到各自的组中
     *
     * @param newData 新增加的项目
     * @param clearPrevious
     */
    public void insertAll(List<Data> newData, @NonNull Map<Integer, Data> headerData, boolean clearPrevious) {
        // Also clears and extends the header map, so this needs the five-argument constructor with
        // a non-null map, and headerData must not be null for putAll.
        if (clearPrevious) {
            mDatum.clear();
            mHeaderDatum.clear();
        }
        if (newData != null) {
            mDatum.addAll(newData);
        }
        mHeaderDatum.putAll(headerData);
        notifyDataSetChanged();
    }


    /**
     * 清除数据
     */
    public void clear() {
        // The header map is null when the three-argument constructor was used.
        if (mHeaderDatum != null)
            mHeaderDatum.clear();
        clearInternal(mDatum);
    }

    /**
     * itemRemove
     * 移除单项
     *
     * @param position
     */
    public void itemRemove(int position) {
        super.removeInternal(mDatum, position);
    }

    /**
     * 根据position修改数据源中值
     *
     * @param position
     * @param data
     */
    public void itemChange(int position, Data data) {
        // position is an adapter position: with a header, position 3 replaces data index 2 but
        // notifies row 3; an empty list is left untouched.
        if (mDatum.size() > 0) {
            if (customHeaderView != null) {
                mDatum.remove(position - 1);
                mDatum.add(position - 1, data);
            } else {
                mDatum.remove(position);
                mDatum.add(position, data);
            }
            notifyItemChanged(position);
        }
    }

    public Data getItem(int position) {
        // Shifts past the header so adapter row 1 maps to data index 0; positions past the data
        // end, such as load-more or footer rows, return null.
        if (hasHeaderView()) {
            position--;
        }

        if (mDatum != null && position < mDatum.size()) {
            synchronized (mLock) {
                return mDatum.get(position);
            }
        } else {
            return null;
        }
    }

    /**
     * Reads the data list at the raw position, without the header shift getItem applies, and
     * returns null outside 0 to size - 1.
     */
    public Data getHeaderItem(int position) {
        if (mDatum != null && position >= 0 && position < mDatum.size()) {
            synchronized (mLock) {
                return mDatum.get(position);
            }
        } else {
            return null;
        }
    }

    private boolean isLastItem(int position) {
        return position == getItemCount() - 1;
    }

    public List<Data> getAdapterData() {
        return mDatum;
    }

    /**
     * Default type for every data row; subclasses may override, but types 1 and 2 would be routed
     * to the base class's header and load-more holders.
     */
    protected int getViewType(int position) {
        return 0;
    }

    /**
     * Binds one data item to its holder; called only for data rows, with the item already resolved
     * through getItem.
     */
    protected abstract void convert(Data data, UltimateRecycleHolder holder, int position);

    /**
     * Default entrance animation is the base class's ScaleIn on the whole row view.
     */
    protected Animator[] getItemAnimations(RecyclerView.ViewHolder holder) {
        return getAdapterAnimations(holder.itemView, AdapterAnimationType.ScaleIn);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and load-more holders come from the base class, registered footer types wrap
        // their stored view, and every other type gets the item layout.
        if (viewType == 2 || viewType == 1) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            if (mFooterViewTypeMap.containsKey(viewType)) {
                return newFooterHolder(mFooterViewTypeMap.get(viewType));
            } else {
                return onCreateUltimateHolder(parent, viewType);
            }
        }
    }

    protected RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(mResItemID, parent, false), this);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast requires every holder reaching here, header, load-more and footer included, to
        // be an UltimateRecycleHolder.
        final UltimateRecycleHolder viewHolder = (UltimateRecycleHolder) holder;
        final int itemViewType = viewHolder.getItemViewType();
        // Header, load-more and footer rows get nothing bound here but still pass through the
        // animation step below.
        if (itemViewType == 2 || itemViewType == 1 || isFooter(itemViewType)) {
        } else {
            // convert gets the item via getItem (header-adjusted) but is passed the layout
            // position.
            convert(getItem(position), viewHolder, viewHolder.getLayoutPosition());
            if (mItemListener != null) {
                // Listeners are replaced on every bind and read the layout position at click time,
                // so a row moved after binding reports its current position and data.
                viewHolder.getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int layoutPosition = viewHolder.getLayoutPosition();
                        mItemListener.onRecycleItemClickListener(getItem(layoutPosition), view, layoutPosition, viewHolder.getItemId(), itemViewType);
                    }
                });
            }
            if (mItemLongListener != null) {
                viewHolder.getContentView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        int layoutPosition = viewHolder.getLayoutPosition();
                        mItemLongListener.onRecycleItemLongClickListener(getItem(layoutPosition), view, layoutPosition, viewHolder.getItemId(), itemViewType);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        }

        // Only rows bound past the highest position yet animate: binding 0 to 5 animates each and
        // sets 5, and rebinding 3 later resets its view instead.
        int adapterPosition = position;
        if (adapterPosition > mLastPosition) {
            for (Animator anim : getItemAnimations(viewHolder)) {
                anim.setDuration(ANIM_DURATION).start();
                anim.setInterpolator(mInterpolator);
            }
            mLastPosition = adapterPosition;
        } else {
            UltimateUtils.reset(viewHolder.itemView);
        }
    }

    @Override
    public long generateHeaderId(int position) {
        // Uses the data list entry at this raw position; an entry UltimateUtils.isEmpty rejects
        // gets -1, as does the default convertHeaderId.
        Data item = getHeaderItem(position);
        if (!UltimateUtils.isEmpty(item)) {
            return convertHeaderId(position, item);
        }
        return -1;
    }

    /**
     * 初始化表头 Holder
     *
     * @param parent
     * @return
     */
    @Override
    public UltimateRecycleHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Uses the stored inflater and the header layout given to the constructor.
        return new UltimateRecycleHolder(mInflater.inflate(mResHeaderItemId, parent, false), this);
    }

    @Override
    public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder, int position) {
        UltimateRecycleHolder viewHolder = (UltimateRecycleHolder) holder;
        // Header data is looked up by adapter position; null is bound when
        // UltimateUtils.isMapEmpty reports the map empty.
        final Data header = UltimateUtils.isMapEmpty(mHeaderDatum) ? null : mHeaderDatum.get(position);
        convertHeader(header, viewHolder, position);
        if (mHeaderListener != null) {
            final UltimateRecycleHolder vh = viewHolder;
            // The header data is captured at bind time, while the position is read at click time.
            final Data data = header;
            viewHolder.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHeaderListener.onRecycleHeaderClick(data, vh.getLayoutPosition(), vh.getItemId());
                }
            });
        }
        if (mHeaderLongListener != null) {
            final UltimateRecycleHolder vh = viewHolder;
            final Data data = header;
            viewHolder.getContentView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mHeaderLongListener.onRecycleHeaderLongClick(data, vh.getLayoutPosition(), vh.getItemId());
                    return false;
                }
            });
        }
    }

    /**
     * No-op by default; subclasses fill header views here.
     */
    protected void convertHeader(Data header, UltimateRecycleHolder holder, int position) {
    }

    /**
     * Default gives no distinct header id, matching generateHeaderId's fallback.
     */
    protected long convertHeaderId(int position, Data item) {
        return -1;
    }

    @Override
    protected void notifyAfterRemoveAllData(int noOfItemsRemoved, int removingPosition) {
        // Chooses notifications by the empty-view policy; any exception is printed, not rethrown.
        try {
            Boolean headerVisible = false;
            int visibleHeaderOffset = 0;
            if (hasHeaderView()) {
                headerVisible = true;
                visibleHeaderOffset = 1;
            }
            // Example: header shown and 4 rows removed gives totalItems 5, so
            // keep-header-and-load-more notifies rows 1 to 4 as changed, while clear-all removes
            // rows 0 to 4.
            int totalItems = noOfItemsRemoved + (headerVisible ? 1 : 0);

            // When the base class reports load-more display handling, or nothing was removed, no
            // notification is sent here.
            if (detectDispatchLoadMoreDisplay(noOfItemsRemoved, removingPosition)) {
                //现在这只加载更多
            } else if (noOfItemsRemoved == 0) {

            } else if (mEmptyViewPolicy == UltimateRecyclerView.EMPTY_KEEP_HEADER_AND_LOARMORE) {
                if (hasHeaderView()) {
                    notifyItemRangeChanged(visibleHeaderOffset, totalItems - 1);
                } else {
                    notifyDataSetChanged();
                }
            } else if (mEmptyViewPolicy == UltimateRecyclerView.EMPTY_KEEP_HEADER) {

                // Keeping the header removes from just after it, counting the load-more row too
                // when enabled.
                int loadMoreOffset = !enableLoadMore() ? 0 : 1;
                notifyItemRangeRemoved(visibleHeaderOffset, noOfItemsRemoved + loadMoreOffset);
                removeDispatchLoadMoreView();

            } else if (mEmptyViewPolicy == UltimateRecyclerView.EMPTY_CLEAR_ALL) {
                notifyItemRangeRemoved(0, totalItems);
                removeDispatchLoadMoreView();

            } else if (mEmptyViewPolicy == UltimateRecyclerView.EMPTY_SHOW_LOADMORE_ONLY) {
                notifyItemRangeRemoved(0, totalItems);
                revealDispatchLoadMoreView();

            } else {
                notifyItemRangeRemoved(0, totalItems);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The data list is reordered before the base class handles the move, so rows read the new
        // order.
        swapPositions(mDatum, fromPosition, toPosition);
        super.onItemMove(fromPosition, toPosition);
    }

    @Override
    public final UltimateRecycleHolder newFooterHolder(View view) {
        return new UltimateRecycleHolder(view, this);
    }

    @Override
    public final UltimateRecycleHolder newHeaderHolder(View view) {
        return new UltimateRecycleHolder(view, this);
    }

    private boolean isOnFooterRange(int position) {
        if (getFooterViewCount() < 0) return false;
        if (getAdapterItemCount() > 0) {
            // With data, index is the last data row and footers follow it: header, 3 items and 2
            // footers give footer rows 4 and 5.
            int index = (hasHeaderView() ? 1 : 0) + getAdapterItemCount() - 1;
            if (index >= 0 && position > index && position <= index + getFooterViewCount()) {
                return true;
            }
        } else { // 如果adapter中只有footer
            int headCount = hasHeaderView() ? 1 : 0;
            // With no data, the footer range starts right after the optional header.
            if (position >= headCount && position <= headCount + getFooterViewCount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A type counts as a footer only once getItemViewType has registered it.
     */
    private boolean isFooter(int type) {
        return mFooterViewTypeMap != null && mFooterViewTypeMap.containsKey(type);
    }

    private int getFooterViewCount() {
        return mFooterViewList.size();
    }

    //存放底部view
    private final ArrayList<View> mFooterViewList = new ArrayList<>();

    /**
     * Returns the live list; views added here directly skip the refresh addFooterView performs.
     */
    public ArrayList<View> getFooterViewList() {
        return mFooterViewList;
    }

    /**
     * Example: header and 3 items put position 4 at footer index 0.
     */
    private View getFooterViewAtPosition(int position) {
        // Footers follow the optional header and the data, so the offset past them is the index.
        return mFooterViewList.get(position - (hasHeaderView() ? 1 : 0) - getAdapterItemCount());
    }

    /**
     * Appends and refreshes everything; the footer's view type is assigned when getItemViewType
     * next reaches its row.
     */
    public void addFooterView(View view) {
        mFooterViewList.add(view);
        notifyDataSetChanged();
    }

    public Context getContext() {
        return mContext;
    }

    public void setOnHeaderClickListener(UltimateRecycleAdapter.OnHeaderClickListener<Data> listener) {
        mHeaderListener = listener;
    }

    public void setOnHeaderLongClickListener(UltimateRecycleAdapter.OnHeaderLongClickListener<Data> listener) {
        mHeaderLongListener = listener;
    }

    public void setOnItemClickListener(UltimateRecycleAdapter.OnItemClickListener<Data> listener) {
        mItemListener = listener;
    }

    public void setOnItemLongClickListener(UltimateRecycleAdapter.OnItemLongClickListener<Data> listener) {
        mItemLongListener = listener;
    }

    /**
     * Returns the same live list as getAdapterData.
     */
    public List<Data> getmDatum() {
        return mDatum;
    }

    /**
     * Invoked by the listener set in onBindHeaderViewHolder, with the header map entry captured at
     * bind time.
     */
    public interface OnHeaderClickListener<Data> {
        /**
         * Called when a header is clicked.
         *
         * @param data  The header data bound to the clicked header.
         * @param adapterPosition The layout position of the clicked header.
         * @param itemId  The item id of the clicked header holder.
         */
        void onRecycleHeaderClick(Data data, int adapterPosition, long itemId);
    }

    /**
     * An interface for listening to a header being long clicked.
     */
    public interface OnHeaderLongClickListener<Data> {
        /**
         * Called when a header is long clicked.
         *
         * @param data  The header data bound to the clicked header.
         * @param adapterPosition The layout position of the clicked header.
         * @param itemId  The item id of the clicked header holder.
         */
        void onRecycleHeaderLongClick(Data data, int adapterPosition, long itemId);
    }

    /**
     * Set on each data row's content view in onBindViewHolder; data is fetched again with getItem
     * at click time.
     */
    public interface OnItemClickListener<Data> {
        /**
         * Called when an item is clicked.
         *
         * @param data     The data of the clicked item.
         * @param view     The view that was clicked.
         * @param adapterPosition The layout position of the clicked item.
         * @param itemId     The item id of the clicked holder.
         * @param itemViewType The view type of the clicked item.
         */
        void onRecycleItemClickListener(Data data, View view, int adapterPosition, long itemId, int itemViewType);
    }

    /**
     * An interface for listening to an item being long clicked.
     */
    public interface OnItemLongClickListener<Data> {
        /**
         * Called when an item is long clicked.
         *
         * @param data     The data of the clicked item.
         * @param view     The view that was clicked.
         * @param adapterPosition The layout position of the clicked item.
         * @param itemId     The item id of the clicked holder.
         * @param itemViewType The view type of the clicked item.
         */
        void onRecycleItemLongClickListener(Data data, View view, int adapterPosition, long itemId, int itemViewType);
    }
}
