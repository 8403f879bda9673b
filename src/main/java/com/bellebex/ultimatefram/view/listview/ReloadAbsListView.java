/*
 * Wraps an AbsListView built by a subclass inside a pull-to-refresh frame and adds headers,
 * footers, a parallax header and load-more paging on top of it. The constructor builds the list
 * through buildAbsListView(), adds it as a child, then calls initReloadAbsListView for subclass
 * setup. Scroll events reach this class only after addOnScrollListener has registered it; onScroll
 * records the visible range, and onScrollStateChanged uses that range to show the load-more footer
 * and call OnLoadMoreListener. Callers then report back through onLoadMoreComplete or
 * onLoadMoreError, which clear the loading flag so the next idle scroll at the bottom can trigger
 * again.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.gridview.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

public abstract class ReloadAbsListView extends CompatPtrFrame implements AbsListView.OnScrollListener {
	private AbsListView			mALv;
	/**
	 * Starts true, so no load-more fires until onLoadMoreComplete or onLoadMoreError has been
	 * called once.
	 */
	private boolean				mIsLoading	= true;

	private boolean				mLoadMoreEnable;
	/**
	 * Listeners that get every scroll callback after the built-in handling; this instance itself
	 * is never stored here.
	 */
	private final List<OnScrollListener>	mOnScrollListener	= new ArrayList<>();
	private OnLoadMoreListener	mLoadListener;
	private View				mALvHeaderView;
	private View				mLoadMoreView;
	private View				mALvFooterView;
	/**
	 * One past the index of the last visible row, compared with mTotalItemCount to tell that the
	 * end of the list is on screen.
	 */
	private int					mLastVisibleItem;
	private int					mTotalItemCount;
	private boolean				mIsHeaderParallaxScroll;
	private ProgressBar			proBar;
	private TextView			tvFooter;
	private String				loadMore;
	private String				noMoreData;
	private boolean				isError;
	private final ArrayList<View>	mFooterViewList	= new ArrayList<>();
	private final ArrayList<View>	mHeaderViewList	= new ArrayList<>();

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public ReloadAbsListView(Context context) {
		this(context, null);
	}

	public ReloadAbsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReloadAbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// init() runs first so that getAbsListView() already returns the built list inside the
		// subclass hook.
		init();
		initReloadAbsListView(attrs, defStyle);
	}

	protected abstract void initReloadAbsListView(AttributeSet attrs, int defStyle);

	protected abstract AbsListView buildAbsListView();

	private void init() {
		mALv = buildAbsListView();
		mALv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setAbsListViewBackgroundColor(Color.WHITE);
		addView(mALv);
	}

	public void setAdapter(ListAdapter adapter) {
		mALv.setAdapter(adapter);
	}

	public ListAdapter getAdapter() {
		return mALv.getAdapter();
	}

	public void setEmptyView(int layoutId) {
		setEmptyView(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
	}

	/**
	 * Needs the frame to already have a parent ViewGroup, since the empty view is added there
	 * beside this frame with the same layout params object.
	 */
	public void setEmptyView(View emptyView) {
		ViewGroup container = (ViewGroup) getParent();
		emptyView.setLayoutParams(getLayoutParams());
		container.addView(emptyView);
		mALv.setEmptyView(emptyView);
	}
	
	public View getEmptyView(){
		return mALv.getEmptyView();
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean enabled) {
		mALv.setVerticalScrollBarEnabled(enabled);
	}
	
	@Override
	public void setScrollBarStyle(int defaultScrollbar) {
		mALv.setScrollBarStyle(defaultScrollbar);
	}

	/**
	 * The first listener added, whatever it is, makes this instance the list's OnScrollListener;
	 * passing this itself only does that registration, as addParallaxView does, and is not stored.
	 */
	public void addOnScrollListener(OnScrollListener onScrollListener) {
		if (UltimateUtils.isCollectionEmpty(mOnScrollListener)) {
			mALv.setOnScrollListener(this);
		}
		if (!onScrollListener.equals(this)) {
			mOnScrollListener.add(onScrollListener);
		}
	}

	public void setAbsListViewBackgroundColor(int color) {
		mALv.setBackgroundColor(color);
	}

	@SuppressWarnings("unchecked")
	public <ALV extends AbsListView> ALV getAbsListView() {
		return (ALV) mALv;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mALv.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mALv.setOnItemLongClickListener(listener);
	}

	/**
	 * Only ListView and HeaderGridView accept headers, yet every non-null view is recorded in
	 * mHeaderViewList, and the latest one becomes the parallax target.
	 */
	public void addHeaderView(View view) {
		if (view == null) { return; }
		mHeaderViewList.add(view);
		View header;
		if (mALv instanceof ListView) {
			ListView lv = (ListView) mALv;
			mALvHeaderView = header = view;
			lv.addHeaderView(header);
		} else if (mALv instanceof HeaderGridView) {
			HeaderGridView gv = (HeaderGridView) mALv;
			mALvHeaderView = header = view;
			gv.addHeaderView(header);
		} else {
			UltimateLogger.d(mALv.getClass().getSimpleName() + " not support to add header.");
		}
	}

	public void addParallaxView(View view) {
		addHeaderView(view);
		addOnScrollListener(this);
		mIsHeaderParallaxScroll = true;
	}

	/**
	 * Only a ListView accepts footers; other list types just log, though the view is still
	 * recorded.
	 */
	public void addFooterView(View view) {
		if (view == null) { return; }
		mFooterViewList.add(view);
		View footer;
		if (mALv instanceof ListView) {
			ListView lv = (ListView) mALv;
			mALvFooterView = footer = view;
			lv.addFooterView(footer);
		} else {
			UltimateLogger.d(mALv.getClass().getSimpleName() + " not support to add footer.");
		}
	}

	public ArrayList<View> getHeaderViewList(){
		return mHeaderViewList;
	}

	public ArrayList<View> getFooterViewList(){
		return mFooterViewList;
	}

	/**
	 * The tracked list shrinks only when ListView confirms the view was one of its headers.
	 */
	public void removeHeaderView(View view){
		if(mALv instanceof ListView){
			ListView lv = (ListView) mALv;
			if(lv.removeHeaderView(view)){
				mHeaderViewList.remove(view);
			}
		}
	}

	public void removeFooterView(View view){
		if(mALv instanceof ListView){
			ListView lv = (ListView) mALv;
			if(lv.removeFooterView(view)){
				mFooterViewList.remove(view);
			}
		}
	}

	public View getAbsFooterView() {
		return mALvFooterView;
	}

	public View getAbsHeaderView() {
		return mALvHeaderView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Triggers only when load-more is enabled, the last row is on screen (first 5 + 10 visible
		// = total 15), the list has come to rest, no load or refresh is running and a listener is
		// set.
		if (mLoadMoreEnable && mTotalItemCount == mLastVisibleItem
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE && !mIsLoading
				&& !isRefresh() && mLoadListener != null) {
			addLoadMoreView();
			proBar.setVisibility(View.VISIBLE);
			// The footer text is read from resources once and cached in loadMore.
			tvFooter.setText(loadMore == null ? (loadMore = getContext().getString(R.string.text_load_more))
					: loadMore);
			mIsLoading = true;
			isError = false;
			mLoadListener.onLoadMore();
			// Schedules the footer removal 10 seconds later; it is skipped if an error has been
			// flagged by then.
			postRemoveLoadMoreView();
		}
		for (OnScrollListener onScrollListener : mOnScrollListener) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		mLastVisibleItem = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
		// Parallax applies only while row 0, the header, is the first visible row.
		if (mALvHeaderView != null && mIsHeaderParallaxScroll && firstVisibleItem == 0) {
			scrollHeader(getScrollY(view));
		}
		for (OnScrollListener onScrollListener : mOnScrollListener) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Top of the first visible child, which goes negative as the list scrolls up; 0 when no child
	 * is laid out.
	 */
	private int getScrollY(AbsListView view) {
		View c = view.getChildAt(0);
		if (c == null) { return 0; }
		return c.getTop();
	}

	private void scrollHeader(int scrollY) {
		// Clamps to the header height: a top of -90 with a 60 px header gives -60, and the header
		// ends translated by 20 px, a third of the scroll in the opposite direction.
		scrollY = Math.max(scrollY, -mALvHeaderView.getHeight());
		mALvHeaderView.setTranslationY(scrollY);
		mALvHeaderView.setTranslationY(-scrollY / 3.0f);
	}

	/**
	 * Ignored unless load-more is enabled; isError makes the pending delayed removal keep the
	 * footer showing the no-more text.
	 */
	public void onLoadMoreError() {
		if (!mLoadMoreEnable) { return; }
		isError = true;
		mIsLoading = false;
		dispatchLoadError();
	}

	private void addLoadMoreView() {
		// Removing first keeps the footer from being attached twice.
		if (mALv instanceof ListView) {
			((ListView) mALv).removeFooterView(mLoadMoreView);
			((ListView) mALv).addFooterView(mLoadMoreView);
		} else {
			UltimateLogger.d(mALv.getClass().getSimpleName() + " not support to add loadMore view.");
		}
	}

	private void postRemoveLoadMoreView() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				removeLoadMore();
			}
		}, 10 * 1000);
	}

	private void removeLoadMore() {
		if (!isError && mALv instanceof ListView) {
			((ListView) mALv).removeFooterView(mLoadMoreView);
		}
	}

	public void setLoadMoreEnable(boolean loadMoreEnable) {
		mLoadMoreEnable = loadMoreEnable;
	}

	/**
	 * Must be called before a load-more or an error can be shown, since proBar and tvFooter only
	 * come from this inflated footer.
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener loadListener) {
		setLoadMoreEnable(true);
		mLoadListener = loadListener;
		mLoadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.lay_load_more, this,
				false);
		tvFooter = (TextView) mLoadMoreView.findViewById(R.id.tv_footer);
		proBar = (ProgressBar) mLoadMoreView.findViewById(R.id.pro_bar);
	}

	private void dispatchLoadError() {
		proBar.setVisibility(View.GONE);
		tvFooter.setText(noMoreData == null ? (noMoreData = getContext().getString(R.string.text_no_more))
				: noMoreData);
	}

	/**
	 * Drops the footer at once unless an error is flagged.
	 */
	public void onLoadMoreComplete() {
		mIsLoading = false;
		removeLoadMore();
	}

	public void backgroundRefresh() {
		onRefresh();
	}
}
