package com.bellebex.ultimatefram.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * EditText & button relevance
 * so simple to use!
 */
public class Relevance{

	public static void relevanceView(TextView tv, View relevanceView, BaseAdapter ... adapters){
		relevanceView(tv, relevanceView, 1, adapters);
	}

	public static void relevanceView(TextView tv, View relevanceView, int textLength, BaseAdapter ... adapters){
		tv.addTextChangedListener(new RelevanceTextWatcher(relevanceView, textLength, adapters));
	}

	public static void relevanceView(TextView tv, View relevanceView, int minTextLength, int maxTextLength, BaseAdapter ... adapters){
		tv.addTextChangedListener(new RelevanceTextWatcher(relevanceView, minTextLength, maxTextLength, adapters));
	}

	public static void relevanceView(TextView[] tvs, View relevanceView){
		int[] textViewMinLengths = new int[tvs.length];
		for (int i = 0; i < tvs.length; i++) {
			textViewMinLengths[i] = 1;
		}
		relevanceView(tvs, textViewMinLengths, relevanceView);
	}

	/**
	 * Enables the relevance view only when every TextView holds at least its minimum text length.
	 * @param tvs relevance TextViews
	 * @param textViewMinLengths TextViews length
	 * @param relevanceView control button
	 */
	public static void relevanceView(TextView[] tvs, int[] textViewMinLengths, View relevanceView){

		RelevanceTextWatcher relevanceTextWatcher = new RelevanceTextWatcher(tvs, textViewMinLengths, relevanceView);

		for(TextView tv : tvs){
			tv.addTextChangedListener(relevanceTextWatcher);
		}
	}

	/**
	 * Relevance Component
	 */
	private static class RelevanceTextWatcher implements TextWatcher {

	    /**
	     * Need controlling views
	     */
		private final View mRelevanceView;
		/**
		 * Minimum trimmed input length for {@link #mRelevanceView} to be enabled
		 */
		private int mMinLength;
		/**
		 * Maximum trimmed input length, applied only when greater than 0
		 */
		private int mMaxLength;

        /**
         * Need controlling views when {@link #mIsMulti} = true
         */
        private TextView[] mTvs;
        /**
         * Multi TextViews corresponding length {@link #mTvs}
         */
        private int[] mMinLengths;
        /**
         * As name is relevance adapters.
         */
        private BaseAdapter[] mAdapters;
		/**
		 * Multi TextViews when mIsMulti == true
		 */
		private final boolean mIsMulti;

		public RelevanceTextWatcher(View relevanceView, int minLength, BaseAdapter[] adapters){
			this.mIsMulti = false;
			this.mRelevanceView = relevanceView;
			this.mMinLength = minLength;
			this.mAdapters = adapters;
		}

		public RelevanceTextWatcher(View relevanceView, int minLength, int maxLength, BaseAdapter[] adapters){
			this.mIsMulti = false;
			this.mRelevanceView = relevanceView;
			this.mMinLength = minLength;
			this.mMaxLength = maxLength;
			this.mAdapters = adapters;
		}

		public RelevanceTextWatcher(TextView[] tvs, int[] minLengths, View relevanceView){
			this.mIsMulti = true;
			this.mTvs = tvs;
			this.mMinLengths = minLengths;
			this.mRelevanceView = relevanceView;
		}

		public void setMinLength(int minLength){
			this.mMinLength = minLength;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			if(mIsMulti){
				boolean isRelevance = true;
				for(int i = 0; i < mTvs.length; i++){
					if(mTvs[i].getText().toString().trim().length() < mMinLengths[i])
						isRelevance = false;
				}
				relevanceChange(isRelevance);
				return;
			}


			int inputTxtlength = s.toString().trim().length();

			boolean isConAdapter = false;
			if(mAdapters != null && mAdapters.length > 0){
				// 需要多个数据源
				isConAdapter = true;
				for (BaseAdapter adapter : mAdapters) {
					if(adapter.getCount() <= 0)
						isConAdapter = false;
				}
				relevanceChange(inputTxtlength >= mMinLength || isConAdapter);
			}else if(mMaxLength > 0){
				// 不需要数据源 但是输入文本需要限制
				relevanceChange(inputTxtlength >= mMinLength && inputTxtlength <= mMaxLength);
			}else{
				// 不需要数据源 不作输入文本限制
				relevanceChange(inputTxtlength >= mMinLength);
			}

		}

		private void relevanceChange(boolean isRelevance){
			if(isRelevance)
				mRelevanceView.setEnabled(true);
			else
				mRelevanceView.setEnabled(false);
		}
	}

}
