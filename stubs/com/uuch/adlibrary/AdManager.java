/*
 * Stand-in for the ad dialog library com.uuch.adlibrary (AdManager), not served: a full-window dialog built in
 * code that shows the ads' images in an androidx ViewPager over a coloured back view, with a close control
 * below them. Images load through Universal-Image-Loader when it is initialised, else stay blank. A tap on an
 * image goes to the OnImageClickListener. showAdDialog(animType): 0 shows the ads at once, any other value
 * slides them up from the bottom edge.
 */
package com.uuch.adlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.uuch.adlibrary.bean.AdInfo;

import java.util.List;

public class AdManager {

    /** Told of a tap on an ad's image. */
    public interface OnImageClickListener {

        void onImageClick(View view, AdInfo adInfo);
    }

    private final Activity mActivity;
    private final List<AdInfo> mAdInfos;
    private boolean mOverScreen;
    private ViewPager.PageTransformer mPageTransformer;
    private OnImageClickListener mOnImageClickListener;
    private int mBackViewColor = 0x99000000;
    private Dialog mDialog;
    private View mBackView;

    public AdManager(Activity activity, List<AdInfo> adInfos) {
        this.mActivity = activity;
        this.mAdInfos = adInfos;
    }

    /** Whether the dialog also covers the status bar. */
    public AdManager setOverScreen(boolean overScreen) {
        this.mOverScreen = overScreen;
        return this;
    }

    public AdManager setPageTransformer(ViewPager.PageTransformer pageTransformer) {
        this.mPageTransformer = pageTransformer;
        return this;
    }

    public void showAdDialog(int animType) {
        if (mActivity.isFinishing() || mAdInfos == null || mAdInfos.isEmpty()) {
            return;
        }
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        int panelWidth = metrics.widthPixels * 4 / 5;

        ViewPager pager = new ViewPager(mActivity);
        pager.setAdapter(new AdAdapter());
        if (mPageTransformer != null) {
            pager.setPageTransformer(true, mPageTransformer);
        }

        TextView close = new TextView(mActivity);
        close.setText("\u00D7");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAdDialog();
            }
        });

        LinearLayout panel = new LinearLayout(mActivity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.addView(pager, new LinearLayout.LayoutParams(panelWidth, panelWidth * 5 / 4));
        int closeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, metrics);
        panel.addView(close, new LinearLayout.LayoutParams(closeSize, closeSize));

        FrameLayout backView = new FrameLayout(mActivity);
        backView.setBackgroundColor(mBackViewColor);
        backView.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mBackView = backView;

        mDialog = new Dialog(mActivity, mOverScreen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setContentView(backView);
        mDialog.show();

        // Any non-zero animType slides the panel up from below the screen in 300 ms, whereas the
        // library picks the direction the ads enter from by animType.
        if (animType != 0) {
            panel.setTranslationY(metrics.heightPixels);
            panel.animate().translationY(0).setDuration(300).start();
        }
    }

    public void setBackViewColor(int color) {
        this.mBackViewColor = color;
        if (mBackView != null) {
            mBackView.setBackgroundColor(color);
        }
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.mOnImageClickListener = onImageClickListener;
    }

    public void dismissAdDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private class AdAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mAdInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final AdInfo adInfo = mAdInfos.get(position);
            ImageView image = new ImageView(mActivity);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(adInfo.getActivityImg(), image);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnImageClickListener != null) {
                        mOnImageClickListener.onImageClick(v, adInfo);
                    }
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
