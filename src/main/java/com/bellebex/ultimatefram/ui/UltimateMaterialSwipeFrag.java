/*
 * Adds swipe-to-reveal rows to the material recycler fragment. buildAdapter installs a private
 * adapter that extends the base fragment's SimpleRecyclerAdapter and passes every
 * SwipeItemManagerInterface call to a SwipeItemManagerImpl bound to it. Each new holder's
 * swipeLayout is configured through buildSwipe, and on each bind the item manager updates the
 * row's swipe state before the regular convert fills it. setMode reaches the adapter through a
 * field, so buildAdapter must have run before it is called.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeItemManagerImpl;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeItemManagerInterface;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 3.ultimate recycle adapter 4.recyclerview 5.MaterialRefreshLayout 6.swipelayout
 */
public abstract class UltimateMaterialSwipeFrag<Adapter extends UltimateRecycleAdapter<Data>, Data>
		extends UltimateMaterialRecyclerFrag<Adapter, Data> {
	/**
	 * The same object that buildAdapter returns, kept under its concrete type so setMode can reach
	 * the swipe manager.
	 */
	private SwipeRecycleAdapter swipeRecycleAdapter;

	@Override
	public Adapter buildAdapter() {
		swipeRecycleAdapter = new SwipeRecycleAdapter(getContext(),
				new ArrayList<Data>(), getItemViewRes());
		return (Adapter) swipeRecycleAdapter;
	}

	public void setMode(SwipeItemManagerInterface.Mode mode) {
		swipeRecycleAdapter.setMode(mode);
	}

	/**
	 * Default setup for each row: revealed by dragging from the right edge, with the hidden view
	 * lying beneath the surface. Subclasses can override this to change it.
	 */
	protected void buildSwipe(SwipeLayout swipeLayout) {
		swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
		swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
	}

	private class SwipeRecycleAdapter extends
			UltimateRecyclerFrag<Adapter, Data>.SimpleRecyclerAdapter implements
			SwipeItemManagerInterface {
		private final SwipeItemManagerImpl mItemManger = new SwipeItemManagerImpl(
				this);

		public SwipeRecycleAdapter(Context ctx, List<Data> list, int layout) {
			super(ctx, list, layout);
		}

		public SwipeRecycleAdapter(Context ctx, List<Data> list,
				int layout_begin, Map<Integer, Data> item_views, int layout) {
			super(ctx, list, layout_begin, item_views, layout);
		}

		@Override
		protected RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent,
				int viewType) {
			// A subclass may build its own holder through onCreateHolder, and a null result falls
			// back to the base adapter's holder. Either holder needs a non-null swipeLayout for
			// buildSwipe.
			UltimateRecycleHolder holder = (UltimateRecycleHolder) UltimateMaterialSwipeFrag.this
					.onCreateHolder(parent, viewType, (Adapter) this);
			if (holder == null) {
				holder = (UltimateRecycleHolder) super.onCreateUltimateHolder(parent, viewType);
			}
			SwipeLayout swipeLayout = holder.swipeLayout;
			buildSwipe(swipeLayout);
			return holder;
		}

		@Override
		protected void convert(Data data, UltimateRecycleHolder holder,
				int position) {
			// Rebinds the recycled holder's swipe state to this position before the content is
			// filled.
			mItemManger.updateConvertView(holder, position);
			super.convert(data, holder, position);
		}

		/**
		 * This and the following overrides pass straight to the item manager, which tracks open
		 * rows according to its current Mode.
		 */
		@Override
		public void openItem(int position) {
			mItemManger.openItem(position);
		}

		@Override
		public void closeItem(int position) {
			mItemManger.closeItem(position);
		}

		@Override
		public void closeAllExcept(SwipeLayout layout) {
			mItemManger.closeAllExcept(layout);
		}

		@Override
		public List<Integer> getOpenItems() {
			return mItemManger.getOpenItems();
		}

		@Override
		public List<SwipeLayout> getOpenLayouts() {
			return mItemManger.getOpenLayouts();
		}

		@Override
		public void removeShownLayouts(SwipeLayout layout) {
			mItemManger.removeShownLayouts(layout);
		}

		@Override
		public boolean isOpen(int position) {
			return mItemManger.isOpen(position);
		}

		@Override
		public SwipeItemManagerInterface.Mode getMode() {
			return mItemManger.getMode();
		}

		@Override
		public void setMode(SwipeItemManagerInterface.Mode mode) {
			mItemManger.setMode(mode);
		}
	}

}
