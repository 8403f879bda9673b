/*
 * A Fragment that shows a paged image carousel with dot indicators, optional wrap-around looping
 * and timed auto-advance, and a video panel that can be swapped with the picture pager. Callers
 * set cycle or wheel mode first, then call setData, which copies the page views, builds the dots
 * and installs the adapter. Page-change callbacks turn wrap-copy pages back into real ones through
 * currentPosition, and snap to that page without animation when scrolling stops. Auto-advance runs
 * as a loop: runnable sends WHEEL or WHEEL_WAIT to handler, and the handler reposts runnable each
 * time. The video side is driven by setvideo, playVideo, initVideo and the player listeners, which
 * share the flags and timeVideo below.
 */
package com.bellebex.ultimatefram.util.cycleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.util.GestureListener;
import com.bellebex.ultimatefram.util.MyVideoView;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.ToastTool;
import com.bumptech.glide.Glide;
import com.danikula.videocache.HttpProxyCacheServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 支持无限循环的轮播控件
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener{

    /**
     * 轮播图片分页视图
     */
    private BaseViewPager viewPager;

    /**
     * 滚动图片视图适配器
     */
    private ViewPagerAdapter adapter;

    /**
     * 图片视图缓冲列表
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    /**
     * 中间添加底部小圆点的图标
     */
    private ImageView[] indicators;

    /**
     * 轮播图片点击事件
     */
    private ImageCycleViewListener mImageCycleViewListener;
    /**
     * 轮播时间
     */
    private int time = 5000;
    /**
     * 轮播内容列表
     */
    private List<ADInfo> infos;
    /**
     * 圆点指示器
     */
    private LinearLayout indicatorLayout;
    /**
     * 滚动位置
     */
    private int currentPosition = 0;
    /**
     * 滚动状态是否触
     */
    private boolean isScrolling = false;
    /**
     * 是否循环
     */
    private boolean isCycle = false;
    /**
     * 是否可以自动滚动
     */
    private boolean isWheel = false;
    /**
     * Last positionOffsetPixels seen while item 0 is scrolled; onPageScrolled compares the next
     * value against it to spot a drag moving back toward item 0.
     */
    private int lastValue = -1;
    /**
     * 上次切换时刻
     */
    private long releaseTime = 0;
    // 转动
    private int WHEEL = 100;
    // 等待
    private int WHEEL_WAIT = 101;
    /**
     * Created in onCreateView, so setWheel and runnable need the view to exist before they post to
     * it.
     */
    private CycleViewPagerHandler handler;
    /**
     * Assigned only in setvideo; the proxy cache, toasts and animations in the video methods use
     * it.
     */
    private Context mContext;
    protected TextView tvVideo, tvPic, tvNum;
    private BaseViewPager parentViewPager;
    private FrameLayout viewPagerFragmentLayout;
    protected LinearLayout linVideo;
    protected MyVideoView myVideoView;
    protected ImageView imgVideo, mImage;
    protected ProgressBar proBar, process;
    private String videoUrl;
    /**
     * Playback position in milliseconds, saved on pause and on buffering updates and zeroed on
     * completion; showVideo seeks back to it.
     */
    protected int timeVideo = 0;
    /**
     * Set by setVideo or initVideo; onResume restores the play button and cover image only while
     * it is true.
     */
    protected boolean haveVideo = false;
    /**
     * Stays true until the player is seen playing after prepare; playVideo builds the player only
     * while it is true, and onError sets it back so the next tap starts over.
     */
    protected boolean isFirst = true;

    /**
     * Set when playback ends; the next play then uses resume instead of start, and buffering
     * updates keep timeVideo at 0.
     */
    protected boolean isComplete = false;
    /**
     * isClick marks a play tap since the last resume; isClicked marks that onPause ran;
     * isFirstClick marks any play tap. onPrepared pauses only when the last two are true and the
     * first is false.
     */
    private boolean isClick = false;
    private boolean isClicked = false;
    private boolean isFirstClick = false;
    /**
     * Set by either setWheel overload; together with canShowVideo it enables swipe-to-video in
     * onPageScrolled and the left fling in MyGestureListener.
     */
    private boolean haveCycle = false;
    public RelativeLayout rlVideo;
    /**
     * Total shown in the "n/total张" counter, and the item hideVideo moves to when right is true.
     */
    private int picNum = 1;
    /**
     * When false, hideVideo moves the pager to item 1 instead of picNum.
     */
    private boolean right = true;
    private boolean canScollVideo = true;
    FrameLayout layout_viewager_content;

    /**
     * Set by setvideo; swipe-to-video and the left fling that returns to pictures only act once it
     * is true.
     */
    private boolean canShowVideo = false;

    /**
     * Binds every child view, wires click and touch listeners and builds the auto-scroll handler;
     * setData, setvideo and the other setters all read these views, so they must run afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_contet, null);
        layout_viewager_content =  view.findViewById(R.id.layout_viewager_content);
        layout_viewager_content.setOnClickListener(this);
        myVideoView = view.findViewById(R.id.myvideoview);
        proBar = view.findViewById(R.id.pro_bar);
        linVideo = view.findViewById(R.id.lin_video);
        rlVideo = view.findViewById(R.id.rl_video);

        tvVideo = view.findViewById(R.id.tv_video);
        imgVideo = view.findViewById(R.id.img_video);
        mImage = view.findViewById(R.id.image);
        tvPic = view.findViewById(R.id.tv_pic);
        tvNum = view.findViewById(R.id.tv_num);
        viewPager = view.findViewById(R.id.viewPager);

        imgVideo.setOnClickListener(this);
        tvPic.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        rlVideo.setLongClickable(true);

        // Flings on the video panel and on the still image go to MyGestureListener, where a left
        // fling can switch back to the picture pager.
        rlVideo.setOnTouchListener(new MyGestureListener(mContext));
        mImage.setOnTouchListener(new MyGestureListener(mContext));

        indicatorLayout = view.findViewById(R.id.layout_viewpager_indicator);
        viewPagerFragmentLayout =  view.findViewById(R.id.layout_viewager_content);
        // Touching a playing video pauses it, keeps its position for showVideo and shows the play
        // button; returning false lets the touch carry on to other listeners.
        myVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (myVideoView.isPlaying()) {
                    timeVideo = myVideoView.getCurrentPosition();
                    Log.d("MediaPlayer", "暂停" + timeVideo);
                    imgVideo.setVisibility(View.VISIBLE);
                    myVideoView.pause();
                }
                return false;
            }
        });

		// WHEEL moves one page unless the user is dragging, stamps releaseTime and reposts
		// runnable after time; WHEEL_WAIT only reposts. Both do nothing when there are no pages,
		// which ends the loop.
		handler = new CycleViewPagerHandler(getActivity()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == WHEEL && imageViews.size() != 0) {
                    if (!isScrolling) {
                        int max = imageViews.size() + 1;
                        // Example with 5 views in cycle mode: currentPosition 3 gives item 4, the
                        // trailing wrap copy; onPageSelected maps it to 1, and the idle scroll
                        // state then jumps to item 1 without animation.
                        int position = (currentPosition + 1) % imageViews.size();
                        viewPager.setCurrentItem(position, true);
                        if (position == max) {
                            viewPager.setCurrentItem(1, false);
                        }

                    }
                    releaseTime = System.currentTimeMillis();
                    // Removing pending callbacks first keeps at most one queued runnable, so
                    // repeated messages do not stack timers.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable,
                            time);
                    return;
                }
                if (msg.what == WHEEL_WAIT && imageViews.size() != 0) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable,
                            time);
                }
            }

        };
        return view;
    }
    
    /**
     * Hides the counter for non-picture content or a single picture, otherwise starts it at
     * "1/count张"; the count is kept for later counter updates and hideVideo.
     */
    public void setPicNum(boolean isPic, int count){
    	if (!isPic || count <= 1) {
    		tvNum.setVisibility(View.GONE);
		}else {
			tvNum.setVisibility(View.VISIBLE);
			tvNum.setText("1/" + count + "张");
		}
    	this.picNum = count;
    }

    /**
     * 添加viewPager
     *
     * @param views
     * @param listener
     */
    public void setData(List<ImageView> views, List<ADInfo> data,
                        ImageCycleViewListener listener) {
        // Same as the four-argument setData, starting at position 0.
        setData(views, data, listener, 0);
    }


    /**
     * Leaves only the static image visible, hides the pager, video controls and counter, and
     * disables the video panel.
     */
    public void setNull() {
        imgVideo.setVisibility(View.GONE);
        linVideo.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        tvNum.setVisibility(View.GONE);
        mImage.setVisibility(View.VISIBLE);
        rlVideo.setEnabled(false);
    }

    /**
     * Pauses only after playback has actually started (isFirst false), and shows the play button
     * so the user can resume.
     */
    public void setPause() {
        if (!isFirst && myVideoView.isPlaying()) {
            myVideoView.pause();
            imgVideo.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides the page counter and the video controls, leaving the pager and image as they are.
     */
    public void setViewGone() {
        tvNum.setVisibility(View.GONE);
        linVideo.setVisibility(View.GONE);
    }

    public void hideIndicatorLayout(){
    	indicatorLayout.setVisibility(View.GONE);
    }
    
    /**
     * 添加viewPager
     *
     * @param views    页面元素
     * @param listener 监听
     * @param position 跳转位置
     */
    public void setData(List<ImageView> views, List<ADInfo> data,
                        ImageCycleViewListener listener, int position) {
        // Listener and data are stored before the empty check, so an empty call still replaces
        // them.
        this.mImageCycleViewListener = listener;
        this.infos = data;
        imageViews.clear();

        // With no views the whole content area is hidden and the existing adapter is refreshed so
        // it reports zero pages; dots and adapter are otherwise left as they were.
        if (views.size() == 0) {
            viewPagerFragmentLayout.setVisibility(View.GONE);
            refreshData();
            return;
        }
        viewPagerFragmentLayout.setVisibility(View.VISIBLE);
        // The caller's views are copied into this fragment's own list, which the adapter and
        // handler read.
        for (ImageView v : views) {
            imageViews.add(v);
        }
        int size = views.size();
        indicators = new ImageView[size];

        // Cycle mode expects one wrap copy at each end, so the dots count two fewer: 5 views give
        // 3 dots. With fewer than two views the array size would be negative and the allocation
        // throws.
        if (isCycle) {
            size = size - 2;
            indicators = new ImageView[size];
        }
        indicatorLayout.removeAllViews();

        for (int i = 0; i < indicators.length; i++) {
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_indicator, null);
            indicators[i] = inflate.findViewById(R.id.image_indicator);
            indicatorLayout.addView(inflate);
        }
        adapter = new ViewPagerAdapter();

        // Marks the first dot now; onPageSelected, triggered by setCurrentItem below, sets the
        // real one.
        setIndicator(0);

        // Keeps up to three pages attached on each side of the current one.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // Out-of-range positions fall back to 0; in cycle mode the position then shifts past the
        // leading copy, so position 2 becomes item 3.
        if (position < 0 || position >= views.size()) {
            position = 0;
        }
        if (isCycle) {
            position = position + 1;
        }

        viewPager.setCurrentItem(position);
    }

    /**
     * 设置indicator的位置在底部居中
     */
    public void setIndicatorCenter() {
        // Pins the dot row to the bottom of its RelativeLayout parent, centred horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorLayout.setLayoutParams(params);

    }

    /**
     * 设置indicator水平居中,并按centerY(dp)设置距底部的距离
     */
    public void setIndicatorCenterY(int centerY) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pager height is converted to dp to get the top margin; example: a 200dp pager and
        // centerY 20 give a top margin of 180dp and a bottom margin of 20dp, both converted back
        // to pixels. Before layout getHeight returns 0.
        float px2Dip = ScreenInfo.px2Dip(viewPager.getHeight());
        //底部间距
        params.setMargins(0, (int) ScreenInfo.dip2Px(px2Dip - centerY), 0, (int) ScreenInfo.dip2Px((float) centerY));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorLayout.setLayoutParams(params);

    }

    /**
     * 是否循环
     *
     * @param isCycle
     */
    public void setCycle(boolean isCycle) {
        // Must be set before setData, which uses it to size the dots and pick the start item;
        // onPageSelected and the click handler also read it.
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /**
     * 设置是否自动滚动
     * @param isWheel 滚动
     */
    public void setWheel(boolean isWheel) {
        // Always turns cycle mode on. Enabling posts the first run; disabling posts nothing, and
        // runnable stops sending messages once isWheel is false, so the loop ends.
        this.isWheel = isWheel;
        isCycle = true;
        if (isWheel) {
            handler.postDelayed(runnable, time);
        }
        haveCycle = true;
    }

    /**
     * Only enables the video swipe behaviour; looping and auto-scroll are unchanged.
     */
    public void setWheel() {
        haveCycle = true;
    }

    public void setVideo() {
        haveVideo = true;
    }

    public boolean isWheel() {
        return isWheel;
    }

    /**
     * 刷新滚图
     */
    public void releaseHeight() {
        // Resets the root view's height to MATCH_PARENT and rebuilds the pages; getView is null
        // before onCreateView.
        this.getView().getLayoutParams().height = ViewPager.LayoutParams.MATCH_PARENT;
        refreshData();
    }
    /**
     * 设置轮播时间
     * @param time 毫秒
     */
    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Since the adapter reports POSITION_NONE for every page, this rebuilds all attached pages.
     */
    public void refreshData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 轮播控件的监听事件
     *
     */
    public static interface ImageCycleViewListener {

        /**
         * 单击图片事件
         *
         * @param position
         * @param imageView
         */
        public void onImageClick(ADInfo info, int position, View imageView);

    }

    /**
     * Pages are the ImageViews themselves: instantiateItem adds a view and returns it as the page
     * key, and isViewFromObject matches by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView v = imageViews.get(position);
            // The click handler reads currentPosition when clicked, not the adapter position of
            // this page.
            if (mImageCycleViewListener != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("ViewPager", "mImageCycleViewListener");
                        // In cycle mode, infos is indexed by currentPosition - 1 because of the one
                        // leading wrap copy.
                        mImageCycleViewListener.onImageClick(infos.get(isCycle ? currentPosition - 1 : currentPosition), currentPosition, v);
                    }
                });
            }
            container.addView(v);
            return v;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and re-create every page on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Empty or "null" values leave mImage unchanged; otherwise Glide loads the URL into mImage
     * with icon_banner as both placeholder and error image.
     */
    public void setVideoImg(Context mContext, String video_img) {
        if (!video_img.equals("") && !video_img.equals("null")) {
            if (video_img.contains("jpg") || video_img.contains("jpeg")) {
                Glide.with(mContext).load("" + video_img).placeholder(R.drawable.icon_banner).error(R.drawable.icon_banner).into(mImage);
            }else{
                Glide.with(mContext).load(video_img).placeholder(R.drawable.icon_banner).error(R.drawable.icon_banner).into(mImage);
            }
        }
    }

    /**
     * Appending "" turns a null URL into "null", so null, "null" and "" all mean no video: the
     * video panel hides and the pager and image show. Otherwise the video panel replaces the
     * pager; playback waits for a tap on the play button.
     */
    public void setvideo(String video, FragmentActivity mContext) {
        canShowVideo = true;
        this.mContext = mContext;
        this.videoUrl = video;
        imgVideo.setVisibility(View.VISIBLE);
        if ((videoUrl + "").equals("null") || (videoUrl + "").equals("")) {
            rlVideo.setVisibility(View.GONE);
            linVideo.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.VISIBLE);
            return;
        } else {
            viewPager.setVisibility(View.GONE);
            linVideo.setVisibility(View.VISIBLE);
            rlVideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the frame fetch synchronously on the calling thread and also sets mImage. An
     * IllegalArgumentException is logged and null returned; the retriever is released in every
     * case and any other Throwable is rethrown as is.
     */
    public Bitmap getNetVideoBitmap(String videoUrl) {
        try {
            mImage.setVisibility(View.VISIBLE);
            Bitmap bitmap = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // 根据文件路径获取缩略图
                retriever.setDataSource(videoUrl, new HashMap());
                // 获得第一帧图片
                bitmap = retriever.getFrameAtTime();
                mImage.setImageBitmap(bitmap);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                retriever.release();
            }
            return bitmap;
        } catch (Throwable t) {
            // release() may declare a checked exception; rethrow it unchanged
            throw sneakyThrow(t);
        }
    }

    /**
     * Generic erasure makes the cast unchecked at runtime, so any Throwable, checked ones
     * included, escapes without wrapping; the RuntimeException return type only lets callers write
     * throw, as the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 如果有视频画面，窗口切换影响
        if (haveVideo) {
            imgVideo.setVisibility(View.VISIBLE);
            isClick = false;
            proBar.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.VISIBLE);
            imgVideo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isClicked = true;
    }

    private HttpProxyCacheServer getProxy() {
        // Needs mContext, so setvideo must have run first.
        return UltimateApplication.getProxy(mContext);
    }

    /**
     * Plays through the local caching proxy's URL and starts at once; onPrepared starts again,
     * turns off looping and attaches the buffering, info and completion listeners.
     */
    protected void initVideo(String url) {
        HttpProxyCacheServer proxy = getProxy();
        String proxyUrl = proxy.getProxyUrl(url);
        haveVideo = true;
        myVideoView.setMediaController(null);
        myVideoView.setVideoPath(proxyUrl);
        myVideoView.start();
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mediaPlayer.setLooping(false);
                // isFirst clears only when playback is seen running, so a start that did not take
                // lets the next tap build the player again.
                if (myVideoView.isPlaying()) {
                    proBar.setVisibility(View.GONE);
                    isFirst = false;
                }
                // Example: tap play, leave the screen (isClicked true), return (isClick false)
                // before preparing finishes, and the player is paused here rather than playing
                // unseen.
                if (!isClick && isClicked && isFirstClick) {
                    myVideoView.pause();
                    isClicked = false;
                }
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        timeVideo = myVideoView.getCurrentPosition();
                        if (isComplete) {
                            timeVideo = 0;
                        }
                    }
                });

                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The cover background goes transparent once the first frame renders;
                        // returning true marks the info as handled.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            myVideoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isComplete = true;
                        timeVideo = 0;
                        imgVideo.setVisibility(View.VISIBLE);
                        mImage.setVisibility(View.VISIBLE);
                        Log.d("MediaPlayer", "播放结束" + timeVideo);
                    }
                });
            }
        });
        // Completion at the VideoView level only installs a buffering listener that keeps tracking
        // the position.
        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        timeVideo = myVideoView.getCurrentPosition();
                    }
                });
            }
        });
        // All playback flags return to their starting values so the next tap calls initVideo
        // afresh, and the spinner, play button and cover show again; returning true stops
        // VideoView's default error dialog.
        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastTool.showToast(mContext, "无法播放此视频");
                isFirst = true;
                isComplete = false;
                isClick = false;
                isClicked = false;
                isFirstClick = false;
                myVideoView.pause();
                proBar.setVisibility(View.VISIBLE);
                imgVideo.setVisibility(View.VISIBLE);
                mImage.setVisibility(View.VISIBLE);
                rlVideo.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }


    public void hide() {
        viewPagerFragmentLayout.setVisibility(View.GONE);
    }

    /**
     * Only a left fling does anything extra: with haveCycle and canShowVideo set it returns to the
     * picture pager; both directions keep the parent's return value.
     */
    private class MyGestureListener extends GestureListener {

        public MyGestureListener(Context context) {
            super(context);
        }

        @Override
        public boolean left() {
            Log.e("MyGestureListener", "向左滑");
            if (haveCycle && canShowVideo) {
                right = false;
                hideVideo();
                canScollVideo = false;
            }
            return super.left();
        }

        @Override
        public boolean right() {
            Log.e("MyGestureListener", "向右滑");
            return super.right();
        }
    }

    public BaseViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Video tab shows the video panel, picture tab returns to the pager and the play button
     * toggles playback; any other clicked view does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_video) {
            showVideo();
        } else if (id == R.id.tv_pic) {
            right = false;
            hideVideo();
        } else if (id == R.id.img_video) {
            playVideo();
        }
    }


    /**
     * 点击播放
     */
    private void playVideo() {
        // Setting both tap flags stops onPrepared from pausing the player this tap creates. The
        // first tap builds the player; after completion, resume restarts playback instead of
        // start.
        isFirstClick = true;
        isClick = true;
        if (myVideoView.isPlaying()) {
            timeVideo = myVideoView.getCurrentPosition();
            imgVideo.setVisibility(View.VISIBLE);
            myVideoView.pause();
        } else {
            if (isFirst) {
                initVideo(videoUrl);
            }
            imgVideo.setVisibility(View.GONE);
            if (isComplete) {
                isComplete = false;
                myVideoView.resume();
            } else {
                myVideoView.start();
            }

            myVideoView.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.GONE);
        }
    }

    /**
     * 显示视频
     */
    private void showVideo() {
        // A running video is seeked back to timeVideo and kept playing; otherwise the cover and
        // play button show. The pager is hidden and moved to item 1, so returning lands on the
        // first real page in cycle mode.
        if (myVideoView.isPlaying()) {
            myVideoView.seekTo(timeVideo);
            myVideoView.start();
            imgVideo.setVisibility(View.GONE);
            mImage.setVisibility(View.GONE);
            mImage.setAnimation(AnimationUtils.makeOutAnimation(mContext, true));
        } else {
            imgVideo.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.VISIBLE);
            mImage.setAnimation(AnimationUtils.makeInAnimation(mContext, true));
        }
        rlVideo.setVisibility(View.VISIBLE);
        rlVideo.setAnimation(AnimationUtils.makeInAnimation(mContext, true));
        viewPager.setVisibility(View.GONE);
        viewPager.setAnimation(AnimationUtils.makeOutAnimation(mContext, true));
        tvVideo.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.round));
        tvVideo.setTextColor(Color.WHITE);
        tvPic.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.round_white));
        tvPic.setTextColor(0xff333333);
        tvNum.setVisibility(View.GONE);
        viewPager.setCurrentItem(1);
    }

    /**
     * 隐藏视频
     */
    private void hideVideo() {
        // Pauses playback, restores the picture pager and counter with the tab styles swapped,
        // then picks the target item from right.
        myVideoView.pause();
        tvNum.setVisibility(View.VISIBLE);
        rlVideo.setVisibility(View.GONE);
        rlVideo.setAnimation(AnimationUtils.makeOutAnimation(mContext, false));
        imgVideo.setVisibility(View.GONE);
        imgVideo.setAnimation(AnimationUtils.makeOutAnimation(mContext, false));
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setAnimation(AnimationUtils.makeInAnimation(mContext, false));
        tvPic.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.round));
        tvPic.setTextColor(Color.WHITE);
        tvVideo.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.round_white));
        tvVideo.setTextColor(0xff333333);
        if (right) {
            viewPager.setCurrentItem(picNum);
        } else {
            viewPager.setCurrentItem(1);
        }
        canScollVideo = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // State 1 is dragging and 0 is idle; state 2, settling, only clears isScrolling. At idle
        // the parent pager may scroll again, releaseTime delays the next auto-advance and the
        // pager snaps without animation to currentPosition, which moves off a wrap copy. Example:
        // currentPosition 2 and picNum 3 give "2/3张".
        if (state == 1) {// 手势拖动中
            isScrolling = true;
            return;
        } else if (state == 0) {// 滑动结束，空闲
            if (parentViewPager != null) {
                parentViewPager.setScrollable(true);
            }
            releaseTime = System.currentTimeMillis();
            viewPager.setCurrentItem(currentPosition, false);
            isScrolling = false;
            tvNum.setText(currentPosition + "/" + picNum + "张");
            return;
        }
        isScrolling = false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d("CycleViewPager", position + "/" + positionOffset + "?" + positionOffsetPixels);
        // While item 0 scrolls, a smaller pixel offset than last time means the pager is moving
        // back toward item 0, which opens the video panel.
        if (position == 0) {
            if (lastValue > positionOffsetPixels && haveCycle && canShowVideo) {
                showVideo();
            }
            lastValue = positionOffsetPixels;
            canScollVideo = false;
        }
    }

    public void setScrollable(boolean scrollable) {
        viewPager.setScrollable(scrollable);
    }

    public int getCurrentPostion() {
        return currentPosition;
    }

    @Override
    public void onPageSelected(int position) {
        // Example with 5 views in cycle mode, max 4: item 0 maps to currentPosition 3 and dot 2;
        // item 4 maps to 1 and dot 0; item 2 keeps 2 and lights dot 1. Without cycle mode the dot
        // index equals the item.
        int max = imageViews.size() - 1;
        currentPosition = position;
        if (isCycle) {
            if (position == 0) {
                currentPosition = max - 1;
            } else if (position == max) {
                currentPosition = 1;
            }
            position = currentPosition - 1;
        }

        setIndicator(position);
    }

    final Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // Stops the loop once the activity is gone or finishing, since no further message is
            // sent.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (isWheel) {
                long now = System.currentTimeMillis();
                // 检测上一次滑动时间与本次之间是否有触击(手滑动)操作,有的话等待下次轮播
                if (now - releaseTime > time - 500) {
                    handler.sendEmptyMessage(WHEEL);
                } else {
                    handler.sendEmptyMessage(WHEEL_WAIT);
                }
            }
        }
    };

    /**
     * 设置选中的tip的背景
     *
     * @param selectItems
     */
    private void setIndicator(int selectItems) {

        // All dots are reset first; an index past the end leaves none highlighted. setData must
        // have built the indicators array before this runs.
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(R.drawable.icon_point_bgcolor);
        }

        if (indicators.length > selectItems) {
            indicators[selectItems].setBackgroundResource(R.drawable.icon_point_pre);
        }
    }

    /**
     * 禁用当前Viewpager的父ViewPager的事件拦截
     *
     * @param viewPager
     */
    public void disableParentViewPagerTouchEvent(BaseViewPager viewPager) {
        // Null is ignored. The parent pager stays unscrollable until this pager next reaches the
        // idle scroll state, where onPageScrollStateChanged turns its scrolling back on.
        if (viewPager == null) {
            return;
        }
        this.parentViewPager = viewPager;
        parentViewPager.setScrollable(false);

    }
}
