/*
 * Image view that shows a centered spinner and a percent label while an image loads. loadImage
 * passes the view to UltimateImageLoaderHelper with a listener that hides both indicators on
 * completion, failure or cancel. The default progress listener turns byte counts into a percent
 * for setTextProgress, which reveals the indicators and hides them again at 100.
 */
package com.bellebex.ultimatefram.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class ProgressImageView extends RelativeLayout {

    private ImageView mIv;
    private ProgressBar mPro;
    private TextView mTvPro;

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Context context = getContext();
        mIv = new ImageView(context);
        // Inverse progress style, so the spinner is drawn for a dark background.
        mPro = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        mTvPro = new TextView(context);

        LayoutParams imgLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mIv.setLayoutParams(imgLayoutParams);
        // Bounds follow the image's aspect ratio, capped at 350 dp high and 160 dp wide.
        mIv.setAdjustViewBounds(true);
        mIv.setMaxHeight((int) ScreenInfo.dip2Px(350));
        mIv.setMaxWidth((int) ScreenInfo.dip2Px(160));

        LayoutParams tvLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mTvPro.setLayoutParams(tvLayoutParams);
        mTvPro.setTextSize(Compatible.compatTextSize(13f));
        mTvPro.setTextColor(Color.WHITE);
        mTvPro.setText("0%");
        // Label and spinner stay hidden until the first progress update.
        mTvPro.setVisibility(INVISIBLE);

        LayoutParams proLayoutParams = new LayoutParams((int) ScreenInfo.dip2Px(35), (int) ScreenInfo.dip2Px(35));
        proLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mPro.setLayoutParams(proLayoutParams);
        mPro.setVisibility(INVISIBLE);

        // Add order sets drawing order, so the label is drawn over the spinner and both over the
        // image.
        addView(mIv);
        addView(mPro);
        addView(mTvPro);
    }

    /**
     * Example: 45 shows "45%"; 100 or more hides both. The checks look only for INVISIBLE, so
     * after loadComplete sets GONE, later calls do not show the indicators again.
     */
    public void setTextProgress(int progress) {
        if (mPro.getVisibility() == INVISIBLE) mPro.setVisibility(VISIBLE);
        if (mTvPro.getVisibility() == INVISIBLE) mTvPro.setVisibility(VISIBLE);
        if (progress < 100) mTvPro.setText(progress + "%");
        else {
            mTvPro.setVisibility(INVISIBLE);
            mPro.setVisibility(INVISIBLE);
        }
    }

    public void loadImage(Object path) {
        // Defaults to HTTP loading and the built-in percent listener.
        this.loadImage(path, UltimateImageLoaderHelper.LoadType.HTTP, new DefImageLoadingProgressListener());
    }

    /**
     * A caller's progress listener replaces the default, so the label only changes if that
     * listener calls setTextProgress.
     */
    public void loadImage(Object path, ImageLoadingProgressListener progressListener) {
        this.loadImage(path, UltimateImageLoaderHelper.LoadType.HTTP, progressListener);
    }

    public void loadImage(Object path, UltimateImageLoaderHelper.LoadType loadType, ImageLoadingProgressListener progressListener) {
        // Every load uses DefImageLoadingListener, so the indicators are hidden whatever progress
        // listener is passed.
        UltimateImageLoaderHelper.loadImage(path, mIv, loadType, null, new DefImageLoadingListener(), progressListener);
    }

    public ImageView getImageView() {
        return mIv;
    }

    /**
     * GONE rather than INVISIBLE, which also stops setTextProgress from showing them again.
     */
    public void loadComplete() {
        mPro.setVisibility(GONE);
        mTvPro.setVisibility(GONE);
    }

    private class DefImageLoadingProgressListener implements ImageLoadingProgressListener {
        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            // The 100L makes the product long, so large byte counts do not overflow int:
            // 30,000,000 of 60,000,000 gives 50.
            setTextProgress((int) (current * 100L / total));
        }
    }

    private class DefImageLoadingListener implements ImageLoadingListener {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            loadComplete();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            loadComplete();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            loadComplete();
        }
    }
}
