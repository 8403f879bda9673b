/*
 * Shows a loading dialog with an animated image, an optional message and a progress text. The
 * dialog has two looks, DOWNLOAD and LOADING, and each gives it its own renderer, background and
 * progress text colour. setProgressType swaps the renderer only when the type actually changes.
 * The renderer's animation runs only while the dialog is on screen: show() starts it, and
 * detaching from the window stops it and hides the message again.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.graphics.drawable.BaseRenderer;
import com.bellebex.ultimatefram.graphics.drawable.DownloadRenderer;
import com.bellebex.ultimatefram.graphics.drawable.GearLoadingRenderer;
import com.bellebex.ultimatefram.graphics.drawable.LoadingDrawable;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;

/**
 * @Description IOS风格进度展示框
 */
public class IOSProgressDialog extends IOSDialog {

    /**
     * 展示图片
     */
    private ImageView ivProgress;

    /**
     * 展示加载信息
     */
    private TextView tvMessage, tvProgress;

    /**
     * 进度文本的默认颜色
     */
    private ColorStateList mDefaultProgressColors;

    /**
     * 渲染器
     */
    private BaseRenderer mRenderer;

    /**
     * 加载类型,默认为LOADING
     */
    private ProgressType mProgressType;

    public IOSProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public IOSProgressDialog(Context context) {
        // 默认使用自定义的Theme
        this(context, R.style.DialogThemeCompat);
    }

    // /////////////////////////////////////////////////////////////////////
    //
    // 抽象方法实现
    //
    // /////////////////////////////////////////////////////////////////////
    @Override
    protected void builder() {
        // 设置布局
        setContentViewIos(R.layout.lay_ios_progress_dialog);
        // 设置默认属性
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // 初始化控件
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        // Keeps the layout's original text colours, read before any type is applied, so that
        // switching back to LOADING can restore them after DOWNLOAD has replaced them.
        mDefaultProgressColors = tvProgress.getTextColors();
        ivProgress = (ImageView) findViewById(R.id.iv_img);
        // 修饰加载类型
        setProgressType(ProgressType.LOADING);
    }

    /**
     * @param type ProgressType
     * @Description 设置加载类型
     */
    public void setProgressType(ProgressType type) {
        // Setting the current type again does nothing, so the running animation is not rebuilt or
        // restarted.
        if (mProgressType != type) {
            mProgressType = type;
            // 只有类型变化时才重新修饰
            modifyProgressType();
        }
    }

    /**
     * @Description 修饰ProgressType
     */
    private void modifyProgressType() {
        // 获取Context
        Context context = getContext();
        // Stays null in the default branch. The old renderer is then kept, and only the background
        // is redrawn.
        BaseRenderer renderer = null;
        switch (mProgressType) {
            case DOWNLOAD:// 模拟下载类型
                renderer = new DownloadRenderer(context);
                tvProgress.setTextColor(getResources().getColor(R.color.c_343434));
                break;
            case LOADING: // 默认类型
                renderer = new GearLoadingRenderer(context);
                // Restores the colours captured in builder(), so DOWNLOAD's fixed colour does not
                // stay on after switching back.
                tvProgress.setTextColor(mDefaultProgressColors);
                break;
            default:
                break;
        }
        // 加载背景
        changeBackground();
        // The old renderer is stopped before the new one replaces it, so two animations never run
        // at once.
        if (renderer != null) {
            // 如果有Renderer,就先回收,然后启动新的Renderer
            recyclerRenderer();
            mRenderer = renderer;
            ivProgress.setImageDrawable(new LoadingDrawable(mRenderer));
            // 根据dialog显示与否决定mRendeder是否要绘制
            if (isShowing()) {
                start();
            }
        }
    }

    /**
     * @Description 改变控件背景
     */
    private void changeBackground() {
        float cornerSize = ScreenInfo.dip2Px(3.0F);
        // Gives the same 3dp x and y radius to each of the four corners, one pair per corner,
        // which is eight values in all.
        float[] outerRadii = new float[]{cornerSize, cornerSize, cornerSize, cornerSize, cornerSize, cornerSize,
                cornerSize, cornerSize};
        RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        switch (mProgressType) {
            case DOWNLOAD:// 模拟下载类型
                drawable.getPaint().setColor(Color.WHITE);
                break;
            case LOADING: // 默认类型
                drawable.getPaint().setColor(Color.BLACK);
                // 127 out of 255 makes the black background about half transparent. DOWNLOAD uses
                // a fully opaque white one instead.
                drawable.setAlpha(127);
                break;
            default:
                break;
        }
        getContentView().setBackgroundDrawable(drawable);
    }

    /**
     * @Description 回收Renderer
     */
    private void recyclerRenderer() {
        stop();
        mRenderer = null;
    }

    /**
     * @Description 启动
     */
    private void start() {

        if (mRenderer != null) {
            mRenderer.start();
        }
    }

    /**
     * @Description 停止
     */
    private void stop() {

        if (mRenderer != null) {
            mRenderer.stop();
        }
    }

    /**
     * @param message String
     * @return IOSProgressDialog
     * @Description 设置加载信息, 返回Dialog本身以便链式调用
     */
    public IOSProgressDialog setMessage(String message) {
        // 当有显示信息时,才设置并显示
        if (!UltimateUtils.isEmpty(message)) {
            // An empty message leaves the earlier text and visibility as they were. Because
            // detaching hides the view, each new show needs setMessage called again.
            tvMessage.setText(message);
            tvMessage.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * @param message String
     * @return IOSProgressDialog
     * @Description 设置进度文本, 返回Dialog本身以便链式调用
     */
    public IOSProgressDialog setProgress(String message) {
        // Unlike setMessage, the text is set even when it is null or empty.
        tvProgress.setText(message);
        return this;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(). Does nothing if no renderer has been set.
        start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resets the message so that a later show without setMessage shows no leftover text.
        tvMessage.setVisibility(View.GONE);
        // 停止播放
        stop();
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // 辅助类
    //
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * @Description 进度条加载类型
     */
    public enum ProgressType {
        DOWNLOAD,// 模拟下载
        LOADING // 默认类型
    }
}
