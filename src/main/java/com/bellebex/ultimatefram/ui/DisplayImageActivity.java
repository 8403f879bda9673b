/*
 * Full-screen pager that shows a list of image sources in one of two modes. In load mode it shows
 * a page counter and a save button, and tapping an image closes the screen. In review mode the
 * user toggles which images stay picked, and the picked list is returned as the activity result.
 * initEvent reads the extras and builds the pager and the controls for the chosen mode. From then
 * on, the page-change listener keeps mCurrentPosition, the counter and the pick icon in step,
 * while each page loads its image behind a spinner that the loading listener hides.
 */
package com.bellebex.ultimatefram.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.graphics.drawable.DownloadRenderer;
import com.bellebex.ultimatefram.graphics.drawable.LoadingDrawable;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.FlexibleBar;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DisplayImageActivity extends UltimateActivity
        implements View.OnClickListener, FlexibleBar.OnFlexibleBarClickListener {

    /**
     * TODO 数据类型：列表
     */
    public final static String DATA_TYPE_LIST = "data_list";
    /**
     * TODO 数据类型:json
     */
    public final static String DATA_TYPE_JSON = "data_json";
    /**
     * TODO 加载图片的类型
     */
    public final static String LOAD_TYPE      = "i_load_type";
    /**
     * TODO 数据类型
     */
    public final static String DATA_TYPE      = "s_data_type";
    /**
     * TODO 当前图片位置
     */
    public final static String POSITION       = "i_position";
    /**
     * TODO 模式
     */
    public final static String DISPLAY_MODE   = "s_display_mode";
    /**
     * TODO view模式
     */
    public final static String DISPLAY_LOAD   = "load";
    /**
     * TODO 检视模式
     */
    public final static String DISPLAY_REVIEW = "review";

    /**
     * Extra key for the image data. With the list data type it holds a List of strings; with the
     * json data type its value is parsed by JsonFormat.formatArray.
     */
    public final static String IMAGE_DATA = "c_data";


    /**
     * Duration in milliseconds of each bar slide in toggleBar.
     */
    private static final int ANIMATION_DURATION = 400;

    /**
     * TODO 图片数据
     */
    private List<String>        mDatum;
    /**
     * TODO viewPager
     */
    private ViewPager           vp;
    /**
     * Raw load-type int from the extras, converted by LoadType.valueOf both when loading a page
     * and when saving an image.
     */
    private int                 mLoadType;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Index of the page on screen; onPageSelected updates it, and the pick toggle and
     * setReviewPick read it.
     */
    private int                 mCurrentPosition;
    /**
     * Either DISPLAY_LOAD or DISPLAY_REVIEW. tvDone, flexibleBar and mPickDatum are set up only in
     * review mode, and tvIndicator is removed from the layout there.
     */
    private String              mDisplayMode;
    /**
     * TODO 指示器
     */
    private TextView            tvIndicator;

    /**
     * True while the review bars are on screen; toggleBar flips it and uses it to choose the slide
     * direction.
     */
    private         boolean     isBarShow = true;
    private         TextView    tvDone;
    private         FlexibleBar flexibleBar;
    /**
     * Images still picked in review mode; it starts with every image and is returned as the
     * result.
     */
    private         ArrayList<String> mPickDatum;


    @Override
    public int setContentView() {
        return R.layout.lay_display_image;
    }

    @Override
    public void initView() {
        ((ViewGroup) findViewById(R.id.frame_content)).addView(vp = new DisplayImageViewPager(this));
        tvIndicator = (TextView) findViewById(R.id.tv_indicator);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Map<String, Object> map = getExtras(
                LOAD_TYPE, DATA_TYPE, POSITION, DISPLAY_MODE
        );

        // An empty or missing mode falls back to load mode.
        mDisplayMode = UltimateUtils.isEmpty(map.get(DISPLAY_MODE)) ? DISPLAY_LOAD : map.get(DISPLAY_MODE).toString();

        // LOAD_TYPE must be present, because the cast unboxes an Integer.
        mLoadType = (int) map.get(LOAD_TYPE);

        // DATA_TYPE must be present and be one of the two data-type values, since mDatum is used
        // right after.
        if (map.get(DATA_TYPE).equals(DATA_TYPE_LIST)) {
            mDatum = (List<String>) getExtras(IMAGE_DATA).get(IMAGE_DATA);
        }
        else if (map.get(DATA_TYPE).equals(DATA_TYPE_JSON)) {
            mDatum = JsonFormat.formatArray(getExtras(IMAGE_DATA).get(IMAGE_DATA));
        }

        UltimateLogger.d("Display Images:" + mDatum.toString());

        DisplayImageOptions.Builder builder = UltimateImageLoaderHelper.getCloneImageOptionsLoad();
        // Clears the loading placeholder, so each page's progress spinner is the only sign of
        // loading.
        builder.showImageOnLoading(null);
        builder.showImageOnLoading(0);
        mDisplayImageOptions = builder.build();

        // No prebuilt views are passed; each page is inflated in instantiateItem.
        ImagePagerAdapter adapter = new ImagePagerAdapter(null);
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(new ImagePageChangeListener());

        if (mDisplayMode.equals(DISPLAY_LOAD)) {

            // Load mode reveals the save button and renders its glyph with the bundled icon font.
            TextView download = (TextView) findViewById(R.id.tv_ic_download);
            download.setVisibility(View.VISIBLE);
            setOnClick(this, download);

            download.setTypeface(Typeface.createFromAsset(getAssets(), "ultimateIconfont/iconfont.ttf"));
        }
        else if (mDisplayMode.equals(DISPLAY_REVIEW)) {
            // Review mode removes the load bar and the page counter from the layout, then shows
            // the review bar with its done button.
            View load = findViewById(R.id.rl_load);
            ((ViewGroup) load.getParent()).removeView(load);
            ((ViewGroup) tvIndicator.getParent()).removeView(tvIndicator);
            findViewById(R.id.rl_review).setVisibility(View.VISIBLE);

            tvDone = (TextView) findViewById(R.id.tv_done);
            tvDone.setOnClickListener(this);

            flexibleBar = (FlexibleBar) findViewById(R.id.flexible);
            flexibleBar.setOnFlexibleClickListener(this);

            TextView rightTextView = (TextView) flexibleBar.getRightTextView();
            rightTextView.setTypeface(Typeface.createFromAsset(getAssets(), "ultimateIconfont/iconfont.ttf"));
            flexibleBar.setRightTextSize(70);

            // Every image starts picked; the right bar button then removes or re-adds the current
            // one.
            mPickDatum = new ArrayList<>();
            mPickDatum.addAll(mDatum);
        }

        // A missing position opens the first image.
        mCurrentPosition = UltimateUtils.isEmpty(map.get(POSITION)) ? 0 : (int) map.get(POSITION);

        // The pager already sits at page 0, so setCurrentItem(0) would not call onPageSelected;
        // the counter and pick icon are therefore set directly. Any other position goes through
        // setCurrentItem, whose page-change callback does the same updates.
        if (mCurrentPosition == 0) {
            setIndicator(mCurrentPosition);
            setReviewPick();
        }
        else {
            vp.setCurrentItem(mCurrentPosition);
        }
        vp.setPageTransformer(true, new DepthPageTransformer());

        // With up to nine images, every page is kept alive; for example, 5 images give a limit of
        // 5. Larger sets keep the pager's default limit.
        if (mDatum.size() <= 9) {
            vp.setOffscreenPageLimit(mDatum.size());
        }
    }

    @Override
    public void onClick(View v) {
        // Save writes the current page's image into the public Pictures directory, under a
        // millisecond-timestamp name ending in .png.
        if (v.getId() == R.id.tv_ic_download) {

            String path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath();

            ExternalFileHelper.saveBitmap(
                    mDatum.get(vp.getCurrentItem()),
                    path + File.separator + System.currentTimeMillis() + ".png",
                    UltimateImageLoaderHelper.LoadType.valueOf(mLoadType)
            );
        }
        else if (v.getId() == R.id.tv_done) {
            // Done returns the picks with RESULT_OK; the bar's left button and the back key return
            // them with RESULT_CANCELED.
            onReviewFinish(Activity.RESULT_OK);
        }
    }

    @Override
    public void onLeftClickListener() {
        onReviewFinish(Activity.RESULT_CANCELED);
    }

    @Override
    public synchronized void onRightClickListener() {

        String path = mDatum.get(mCurrentPosition);

        if (mPickDatum.contains(path)) {
            mPickDatum.remove(path);
        }
        else {
            mPickDatum.add(path);
        }
        setReviewPick();
    }

    @Override
    public void onTitleClickListener() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here in either mode, so it ends the screen through onReviewFinish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onReviewFinish(Activity.RESULT_CANCELED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * TODO 检视模式结束
     */
    private void onReviewFinish(int resultCode) {

        Intent intent = new Intent();
        intent.putStringArrayListExtra(PhotoAlbumActivity.PICK_IMG, mPickDatum);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * TODO 指示器
     */
    private void setIndicator(int currentPos) {
        // The counter view is removed in review mode, so there is nothing to update.
        if (mDisplayMode.equals(DISPLAY_REVIEW))
            return;

        // Shows a 1-based position against the page count; for example, page index 2 of 5 gives
        // the arguments 3 and 5.
        String tv = getString(R.string.text_f_indicator, currentPos + 1, vp.getAdapter().getCount());
        tvIndicator.setText(tv);
    }

    private void toggleBar() {
        // Hiding slides the done button down by its own height and the flexible bar up by its own
        // height; showing runs the same moves in reverse.
        if (isBarShow) {
            isBarShow = false;

            ObjectAnimator.ofFloat(tvDone, "translationY", 0f, tvDone.getHeight())
                    .setDuration(ANIMATION_DURATION).start();

            ObjectAnimator
                    .ofFloat(flexibleBar, "translationY", 0, -flexibleBar.getHeight())
                    .setDuration(ANIMATION_DURATION)
                    .start();
        }
        else {
            isBarShow = true;

            ObjectAnimator.ofFloat(tvDone, "translationY", tvDone.getHeight(), 0f)
                    .setDuration(ANIMATION_DURATION).start();

            ObjectAnimator
                    .ofFloat(flexibleBar, "translationY", -flexibleBar.getHeight(), 0)
                    .setDuration(ANIMATION_DURATION)
                    .start();
        }
    }

    private void setReviewPick() {
        if (!mDisplayMode.equals(DISPLAY_REVIEW))
            return;

        // A picked image shows the picked glyph in the accent color; any other image shows the
        // unpicked glyph in white.
        String url = mDatum.get(mCurrentPosition);
        if (mPickDatum.contains(url)) {
            flexibleBar.setRightText(R.string.xe60e);
            flexibleBar.setRightTextColor(getResources().getColor(R.color.c_53ccde));
        }
        else {
            flexibleBar.setRightText(R.string.xe60d);
            flexibleBar.setRightTextColor(Color.WHITE);
        }
    }

    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The position is stored first because setReviewPick reads it.
            mCurrentPosition = position;
            setIndicator(position);
            setReviewPick();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    private class ImagePagerAdapter extends UltimatePagerAdapter {

        public ImagePagerAdapter(List<View> list) {
            super(list);
        }

        @Override
        public int getCount() {
            // A null image list shows no pages.
            return mDatum == null ? 0 : mDatum.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.lay_display_image_detail, null);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.iv_img);

            // Tapping an image toggles the review bars in review mode and closes the screen in
            // load mode.
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (mDisplayMode.equals(DISPLAY_REVIEW))
                        toggleBar();
                    else
                        finish();
                }
            });

            ImageView progress = (ImageView) view.findViewById(R.id.iv_pro);
            // Each page gets its own spinner, started here and hidden by LoadingListener once the
            // load ends.
            LoadingDrawable indeterminate = new LoadingDrawable(new DownloadRenderer(DisplayImageActivity.this));
            progress.setImageDrawable(indeterminate);
            indeterminate.start();

            UltimateImageLoaderHelper.loadImage(
                    mDatum.get(position),
                    imageView,
                    UltimateImageLoaderHelper.LoadType.valueOf(mLoadType), null,
                    mDisplayImageOptions,
                    new LoadingListener(progress)
            );

            // The inflated page is added to the container and returned as the key object for that
            // position.
            container.addView(view);

            return view;
        }

        private class LoadingListener extends SimpleImageLoadingListener {

            private final View mProgress;

            public LoadingListener(View progress) {
                mProgress = progress;
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Each failure type maps to a user message posted through MessageHandler, and the
                // spinner is hidden whatever the reason.
                String message = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }

                MessageHandler.sendMessage(
                        MessageHandler.MessageInfo.getMessageInfo(
                                null, message, null
                        ), 0x00017000
                );

                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mProgress.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 捕捉拦截触摸事件时抛出的异常
     */
    private static class DisplayImageViewPager extends ViewPager {
        public DisplayImageViewPager(Context context) {
            super(context);
        }


        public DisplayImageViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }


        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            try {
                // Returning false when the superclass throws lets the gesture go on to the page
                // instead of letting the exception propagate.
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }

    }
}
