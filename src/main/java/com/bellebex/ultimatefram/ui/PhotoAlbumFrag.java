/*
 * Shows device photos in a three-column grid and lets the user pick one or many, returning the
 * chosen file paths as the hosting activity's result under "pickImage". The first load queries
 * MediaStore for JPEG and PNG images changed in the last month. Later loads show a folder's images
 * passed back as arguments from PhotoAlbumListFrag. In multi mode, mPickImage is the shared
 * selection state: taps toggle one item, a long press followed by a drag selects a range through
 * PhotoItemTouchListener, and convertItem reads the same list to draw the checkmark and tint.
 * Every add is limited by mMaxSelect.
 */
package com.bellebex.ultimatefram.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAlbumFrag extends UltimateRecyclerFrag<UltimateRecycleAdapter<Map<String, Object>>, Map<String, Object>> implements View.OnClickListener, UltimateRecycleAdapter.OnItemClickListener<Map<String, Object>> {
    /**
     * Selected image paths in the order they were picked; contains checks before each multi-mode
     * add keep it free of duplicates.
     */
    private ArrayList<String> mPickImage;
    private TextView tvPreview, tvDone;
    /**
     * Selection cap, checked by reachMaxSize before every multi-mode add.
     */
    private int mMaxSelect;
    /**
     * False until the first onHiddenChanged call, which loads recent photos; after that, calls
     * show the folder named in the arguments instead.
     */
    private boolean mIsSearchRecent;
    static final String KEY_IMAGE_PATH = "imagePath";
    static final int DEFAULT_MAX_SELECT = 9;
    /**
     * Static, so every instance shares the options most recently built in initEvent.
     */
    static DisplayImageOptions mImageOption;
    /**
     * Adapter position the drag ended on at the previous move, or -1 before the first move of a
     * gesture; the drag range code compares the new end against it.
     */
    private int mLastEndPosition = -1;
    private boolean mIsSingle;
    /**
     * Only the first left click hands the current adapter rows to PhotoAlbumListFrag as L_data.
     */
    private boolean mIsFirst = true;

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexRightText(android.R.string.cancel);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_photo_album_item;
    }

    @Override
    public View setCustomContentView() {
        // Stacks the refresh list above an optional bottom bar; in multi mode a 1dp divider and a
        // white bar hold Preview on the left and Done on the right.
        LinearLayout vGroup = new LinearLayout(getContext());
        vGroup.setOrientation(LinearLayout.VERTICAL);
        View vRefresh = LayoutInflater.from(getContext()).inflate(R.layout.lay_simple_ultimate_refresh_recycle_view, vGroup, false);
        // -1 is MATCH_PARENT; a height of 0 with weight 1 lets the list take whatever height the
        // bottom bar leaves.
        vRefresh.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1));
        vGroup.addView(vRefresh);

        Map<String, Object> bundle = getArgument("b_isSingle");
        // The b_isSingle argument must be supplied, since the value is unboxed straight into a
        // primitive.
        mIsSingle = (boolean) bundle.get("b_isSingle");
        if (!mIsSingle) {
            View bar = new View(getContext());
            bar.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) ScreenInfo.dip2Px(1)));
            bar.setBackgroundResource(R.color.c_c9c9c9);
            vGroup.addView(bar);

            tvPreview = new TextView(getContext());
            tvDone = new TextView(getContext());

            RelativeLayout vLabelGroup = new RelativeLayout(getContext());
            vLabelGroup.setBackgroundColor(Color.WHITE);
            vLabelGroup.setPadding((int) ScreenInfo.dip2Px(14), (int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(14), (int) ScreenInfo.dip2Px(13));

            RelativeLayout.LayoutParams params;
            {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tvPreview.setText(R.string.text_preview);
                tvPreview.setTextColor(getResources().getColorStateList(R.color.bg_selector_status_676767_to_c9c9c9));
                // -1 is the value of RelativeLayout.TRUE, so each rule is switched on.
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                tvPreview.setLayoutParams(params);
                tvPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(45));
                // Both buttons start disabled; changeViewControl enables them once at least one
                // image is picked.
                setEnable(tvPreview, false);
            }

            {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tvDone.setText(R.string.text_finish);
                tvDone.setTextColor(getResources().getColorStateList(R.color.bg_selector_status_18b4ed_to_8bd9f6));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                tvDone.setLayoutParams(params);
                tvDone.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(45));
                setEnable(tvDone, false);
            }

            vLabelGroup.addView(tvPreview);
            vLabelGroup.addView(tvDone);
            vGroup.addView(vLabelGroup);

            setOnClick(this, tvPreview, tvDone);
        }
        return vGroup;
    }

    @Override
    public void initEvent(Bundle bundle) {
        super.initEvent(bundle);
        // Falls back to 9 when there are no arguments or no i_max_select key.
        mMaxSelect = getArguments() != null ? getArguments().getInt("i_max_select", DEFAULT_MAX_SELECT) : DEFAULT_MAX_SELECT;
        setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        removeCurrentItemDecoration();
        setOnItemClickListener(this);
        Resources res = getResources();
        ColorDrawable colorDrawable = new ColorDrawable(res.getColor(R.color.c_e5e5e5));
        DisplayImageOptions options = UltimateImageLoaderHelper.getImageOptionsLoad();
        // Each placeholder is given as resource 0 and then as a drawable, so the drawable is what
        // shows: grey while loading or for an empty URI, and the fail icon on error.
        options = new DisplayImageOptions.Builder().cloneFrom(options)
                .showImageOnLoading(0).showImageOnLoading(colorDrawable)
                .showImageForEmptyUri(0).showImageForEmptyUri(colorDrawable)
                .showImageOnFail(0).showImageOnFail(res.getDrawable(R.drawable.icon_image_fail))
                .build();
        mImageOption = options;

        mPickImage = new ArrayList<>();

        // Drag selection exists only in multi mode; change animations are turned off so rows
        // redrawn on each drag step update in place.
        if (!mIsSingle) {
            addOnItemTouchListener(new PhotoItemTouchListener());
            RecyclerView.ItemAnimator itemAnimator = getRecyclerView().getItemAnimator();
            if (itemAnimator instanceof SimpleItemAnimator) {
                SimpleItemAnimator animator = (SimpleItemAnimator) itemAnimator;
                animator.setSupportsChangeAnimations(false);
            }
        }

        // Called directly so the first recent-photos load starts as soon as events are set up.
        onHiddenChanged(false);
    }

    @Override
    public void onLeftClickListener() {
        // A new album list fragment is built on every call, but only the first one gets the
        // recent-photo rows; an empty or missing list is replaced by an empty ArrayList.
        PhotoAlbumListFrag frag = new PhotoAlbumListFrag();
        if (mIsFirst) {
            mIsFirst = false;
            List<Map<String, Object>> infos = getAdapter().getAdapterData();
            frag.setArgument(new String[]{"L_data"}, new Object[]{UltimateUtils.isCollectionEmpty(infos) ? new ArrayList<Map<String, Object>>() : infos});
        }
        replaceFragment(frag, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the left button, returning to the album list instead of leaving the
        // picker.
        if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_DOWN == event.getAction()) {
            onLeftClickListener();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRightClickListener() {
        // Cancel goes to the base class's left-button handling, skipping the override above that
        // opens the album list.
        super.onLeftClickListener();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Clears the drag end marker so a stale position from an earlier list is not used as a
        // range end.
        resetValue();
        if (!mIsSearchRecent) {
            setFlexTitle(R.string.text_recent_photos);
            // Task id 0 is the only case onBackground serves.
            run(0);
            mIsSearchRecent = true;
        } else {
            // s_dir_name must be present on every call after the first, because equals is called
            // on it.
            Object flexTitle = getArgument("s_dir_name").get("s_dir_name");
            setFlexTitle((String) flexTitle);
            if (!hidden) {
                Map<String, Object> arg = getArgument("L_data", "s_dir_path");
                String dirPath = (String) arg.get("s_dir_path");
                List<Map<String, Object>> datas = (List<Map<String, Object>>) arg.get("L_data");
                // Rows for a real folder come from the album list in its own shape and are rebuilt
                // into KEY_IMAGE_PATH maps. When the title matches recent photos, the list is
                // inserted unchanged, so it must already hold KEY_IMAGE_PATH entries.
                if (!flexTitle.equals(getString(R.string.text_recent_photos))) {
                    List<Map<String, Object>> addDatum = new ArrayList<>();
                    Map<String, Object> cloneData;
                    for (Map<String, Object> data : datas) {
                        cloneData = new HashMap<>();
                        // The path is prefix + dirPath + "/" + file name; for example, with
                        // b_is_from_root false, dirPath "/DCIM" and _data "a.jpg" the result is
                        // "/DCIM/a.jpg".
                        cloneData.put(KEY_IMAGE_PATH, String.format("%s%s/%s", (boolean) data.get("b_is_from_root") ? PhotoAlbumListFrag.ROOT_PATH : "", dirPath, data.get("_data")));
                        addDatum.add(cloneData);
                    }
                    datas = addDatum;
                }
                getAdapter().insertAll(datas, true);
            }
        }
    }

    private void resetValue() {
        mLastEndPosition = -1;
    }

    @Override
    public void onBackground(int what, Object... objects) {
        // From Android M on, a denied storage permission only posts a notice and skips the query,
        // so the grid stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            sendMessage(null, getString(R.string.text_please_open_the_memory_permission), null, 94208);
            return;
        }

        ExternalFileHelper.scanSDCard();
        // Selects only the file path column for JPEG or PNG rows whose modified time, or added
        // time when that is null, is at least the Unix time of one month ago, newest first.
        final Cursor query = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                "(" + MediaStore.Images.Media.MIME_TYPE + " = ?" +
                        " or " + MediaStore.Images.Media.MIME_TYPE + " = ?)" +
                        " and ifnull(" + MediaStore.Images.Media.DATE_MODIFIED + ", " + MediaStore.Images.Media.DATE_ADDED + ") >= cast(strftime('%s', 'now', '-" + (1) + " months') as integer)", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        final List<Map<String, Object>> addDatum = new ArrayList<>();
        if (query != null) {
            Map<String, Object> mData;
            // On an empty cursor isAfterLast is already true, so the loop is skipped and an empty
            // list is inserted.
            query.moveToFirst();
            while (!query.isAfterLast()) {
                mData = new HashMap<>();
                mData.put(KEY_IMAGE_PATH, query.getString(0));
                addDatum.add(mData);
                query.moveToNext();
            }
            query.close();
            // The rows are handed to the adapter inside a Runnable passed to runOnUiThread; when
            // the query returns null, nothing is inserted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    insertAllData(addDatum, true);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Preview opens DisplayImageActivity in review mode over the current picks with request
        // code 563; Done returns the picks as this activity's result.
        if (v == tvPreview)
            startActivityForResult(DisplayImageActivity.class,
                    new String[]{"s_display_mode", "s_data_type", "c_data", "i_load_type"},
                    new Object[]{"review", "data_list", mPickImage, UltimateImageLoaderHelper.LoadType.STORAGE.ordinal()},
                    563);
        else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("pickImage", mPickImage);
            setActivityResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the preview is passed straight on as the picker's result. Otherwise
        // the preview's list replaces the picks, every row is redrawn to match, and the buttons
        // are updated.
        if (resultCode == Activity.RESULT_OK)
            setActivityResult(Activity.RESULT_OK, data);
        else {
            if (data != null) {
                mPickImage.clear();
                mPickImage.addAll(data.getStringArrayListExtra("pickImage"));
                getAdapter().notifyItemRangeChanged(0, getAdapter().getAdapterItemCount());
            }
            changeViewControl();
        }
    }

    @Override
    public void onRecycleItemClickListener(Map<String, Object> item, View clickView, int position, long callbackId, int what) {
        String path = (String) item.get(KEY_IMAGE_PATH);
        // Single mode returns just the tapped path and closes the picker through the cancel path.
        if (mIsSingle) {
            Intent intent = new Intent();
            mPickImage.add(path);
            intent.putStringArrayListExtra("pickImage", mPickImage);
            setActivityResult(Activity.RESULT_OK, intent);
            onRightClickListener();
        } else {
            pickItem(position);
        }
    }

    /**
     * Preview and Done are enabled exactly when at least one image is picked.
     */
    public void changeViewControl() {
        if (mPickImage.size() > 0) {
            setEnable(tvPreview, true);
            setEnable(tvDone, true);
        } else {
            setEnable(tvPreview, false);
            setEnable(tvDone, false);
        }
    }

    @Override
    public void convertItem(Map<String, Object> item, UltimateRecycleHolder holder, int position) {
        // Holders are reused, so the pick badge is cleared first; otherwise a recycled cell could
        // keep the checkmark of the image it showed before.
        ImageView imageView = (ImageView) holder.getView(R.id.iv_img);
        String imagePath = (String) item.get(KEY_IMAGE_PATH);
        holder.setImageBitmap(R.id.iv_item_pick, null);
        holder.setImageViewByAddress(imagePath, R.id.iv_img, UltimateImageLoaderHelper.LoadType.STORAGE, null, mImageOption);
        ImageView image = (ImageView) holder.getView(R.id.iv_item_pick);
        // Selected cells get the check icon and a c_jumbo colour filter; the filter is cleared on
        // unselected cells for the same reuse reason.
        if (mPickImage.contains(imagePath)) {
            image.setImageResource(R.drawable.icon_image_select);
            imageView.setColorFilter(getResources().getColor(R.color.c_jumbo));
        } else
            imageView.setColorFilter(null);
    }

    /**
     * A tap toggles one image: it is removed if picked, otherwise added unless the cap is reached,
     * in which case nothing is redrawn.
     */
    private void pickItem(int position) {
        String imagePath = (String) getAdapter().getAdapterData().get(position).get(KEY_IMAGE_PATH);
        if (mPickImage.contains(imagePath))
            mPickImage.remove(imagePath);
        else {
            if (reachMaxSize())
                return;
            mPickImage.add(imagePath);
        }
        changeViewControl();
        getAdapter().notifyItemChanged(position);
    }

    /**
     * Returns true when the list is full and posts a notice naming the limit; with the default 9,
     * a ninth pick makes the next add fail.
     */
    private boolean reachMaxSize() {
        if (mPickImage.size() >= mMaxSelect) {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
                    getString(R.string.text_f_max_images, mMaxSelect), null), 94208);
            return true;
        }
        return false;
    }

    /**
     * After a long press, onInterceptTouchEvent returns true, so the RecyclerView hands each move
     * to onTouchEvent instead of scrolling. Each move onto a new cell turns the range between the
     * long-pressed cell and that cell into the selection. A finger held near the top or bottom
     * edge keeps the list scrolling.
     */
    private class PhotoItemTouchListener implements RecyclerView.OnItemTouchListener {
        /**
         * Milliseconds between auto-scroll steps.
         */
        private static final int DELAY = 25;
        /**
         * Height of the bottom auto-scroll zone: 56dp in pixels, for example 168px at density 3.
         */
        private final int AUTO_SCROLL_DISTANCE = (int) ((56 * Resources.getSystem().getDisplayMetrics().density));

        private boolean mInTopSpot;
        private boolean mInBottomSpot;
        private int mTopBound;
        private int mBottomBound;
        private int mScrollDistance;
        /**
         * Anchor cell of the drag, set by the long press.
         */
        private int mLastStartPosition;
        private boolean mIsLongPress;

        /**
         * Largest scroll per step in pixels, in either direction.
         */
        private static final int MAX_SCROLL_DISTANCE = 28;

        private final Vibrator mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        private final GestureDetectorCompat mGesture = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                mIsLongPress = true;
                // A repeat index of -1 plays the pattern once: wait 100ms, vibrate 200ms, then a
                // 300ms pause.
                mVibrator.vibrate(new long[]{100L, 200L, 300L}, -1);
                RecyclerView rv = getRecyclerView();
                // With mLastEndPosition still -1 after onDown, pickItem(s, s) takes the
                // choose-base path into processScrollBottom with delta 0, which selects only cell
                // s.
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    mLastStartPosition = rv.getChildAdapterPosition(child);
                    pickItem(mLastStartPosition, mLastStartPosition);
                }
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Every new touch starts without a long press and without a previous drag end.
                mIsLongPress = false;
                resetValue();
                return super.onDown(e);
            }
        });
        /**
         * Reposts itself every DELAY ms while the finger is in either zone; reset or leaving the
         * zone clears the flags and stops it.
         */
        private final Runnable SCROLL_RUNNABLE = new Runnable() {
            @Override
            public void run() {
                if (!mInTopSpot && !mInBottomSpot)
                    return;
                scrollBy(mScrollDistance);
                MessageHandler.postDelay(this, DELAY);
            }

        };

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            // Every event goes to the gesture detector so it can spot the long press. The bounds
            // are recomputed from the current height: upward scrolling starts 20px above the top
            // edge, and downward scrolling within 56dp of the bottom.
            mGesture.onTouchEvent(event);
            final int height = recyclerView.getHeight();
            mTopBound = -20;
            mBottomBound = height - AUTO_SCROLL_DISTANCE;
            return mIsLongPress;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            // Lifting a finger or cancelling stops auto-scroll; mIsLongPress stays set until the
            // next onDown.
            final int action = MotionEventCompat.getActionMasked(event);
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    reset();
                    break;

                case MotionEvent.ACTION_MOVE:
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (child != null) {
                        int lastEndPosition = recyclerView.getChildAdapterPosition(child);
                        // -1 is RecyclerView.NO_POSITION; selection is recomputed only when the
                        // finger reaches a different cell, and that cell is stored as the previous
                        // end for the next step.
                        if (lastEndPosition != -1 && mLastEndPosition != lastEndPosition) {
                            pickItem(mLastStartPosition, lastEndPosition);
                            mLastEndPosition = lastEndPosition;
                        }
                    }
                    processAutoScroll(event);
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }

        private void reset() {
            MessageHandler.removeCallback(SCROLL_RUNNABLE);
            mInTopSpot = false;
            mInBottomSpot = false;
        }

        private void scrollBy(int distance) {
            // Clamps the step to ±28px: 90 becomes 28, -45 becomes -28, and 0 stays 0.
            distance = distance > 0 ? Math.min(distance, MAX_SCROLL_DISTANCE) : Math.max(distance, -MAX_SCROLL_DISTANCE);
            getRecyclerView().scrollBy(0, distance);
        }

        /**
         * Speed is a third of how far the finger is past a bound. With height 1000 and density 3
         * the bottom bound is 832, so y 892 gives 20px per step; y -50 gives -(-20 + 50) / 3 =
         * -10. The runnable is posted only on entering a zone, after removing any pending copy, so
         * one scroll loop runs at a time.
         */
        private void processAutoScroll(MotionEvent event) {
            final int y = (int) event.getY();
            if (y < mTopBound) {
                // Starting to scroll up.
                if (!mInTopSpot) {
                    mInTopSpot = true;
                    MessageHandler.removeCallback(SCROLL_RUNNABLE);
                    MessageHandler.postDelay(SCROLL_RUNNABLE, DELAY);
                }
                mScrollDistance = -(mTopBound - y) / 3;
            } else if (y > mBottomBound) {
                // Starting to scroll down
                if (!mInBottomSpot) {
                    mInBottomSpot = true;
                    MessageHandler.removeCallback(SCROLL_RUNNABLE);
                    MessageHandler.postDelay(SCROLL_RUNNABLE, DELAY);
                }
                mScrollDistance = (y - mBottomBound) / 3;
            } else {
                // Not in the hotspot at all.
                MessageHandler.removeCallback(SCROLL_RUNNABLE);
                mInBottomSpot = false;
                mInTopSpot = false;
            }
        }

        /**
         * Picks a case from the anchor start, the new end and the previous end judgeEnd (the new
         * end on the first move). The range either crossed the anchor downward or upward, grew or
         * shrank on one side, or came back onto the anchor.
         */
        private void pickItem(int start, int end) {
            List<Map<String, Object>> datas = getAdapter().getAdapterData();
            boolean isMoveDown = end - start > 0, isMoveUp = end - start < 0;
            int judgeEnd = mLastEndPosition == -1 ? end : mLastEndPosition;
            boolean isMoveTopToBottom = judgeEnd < start && end > start;
            boolean isMoveBottomToTop = judgeEnd > start && end < start;
            UltimateLogger.d(judgeEnd + "----(" + start + "," + end + ")");
            if (isMoveTopToBottom)
                processTopToBottom(datas, start, end, judgeEnd);
            else if (isMoveBottomToTop)
                processBottomToTop(datas, start, end, judgeEnd);
            else if (isMoveDown) // 是否向下移动
                processScrollBottom(datas, start, end, judgeEnd);
            else if (isMoveUp) // 是否向上移动
                processScrollTop(datas, start, end, judgeEnd);
            else // 选定基点
                processChooseBase(datas, start, end, judgeEnd);
            // Keeps Preview and Done in step with the picks after every drag step.
            changeViewControl();
        }

        /**
         * 处理从头部移动到尾部
         */
        private void processTopToBottom(List<Map<String, Object>> datas, int start, int end, int judgeEnd) {
            Map<String, Object> data;
            String imagePath;
            // advanceStart equals judgeEnd. For start 10, judgeEnd 4, end 13, movePos is 6: cells
            // 4 to 9 are deselected, cells 10 to 13 are added while the cap allows, and the ten
            // cells from 4 are redrawn.
            int movePos = start - judgeEnd, advanceStart = start - movePos, realStart = advanceStart;
            for (; realStart <= end; ++realStart) {
                data = datas.get(realStart);
                imagePath = (String) data.get(KEY_IMAGE_PATH);
                if (realStart < advanceStart + movePos) // 拿走负向移动变少的选中
                    mPickImage.remove(imagePath);
                else if (!mPickImage.contains(imagePath) && !reachMaxSize()) // 进行正向移动添加
                    mPickImage.add(imagePath);
            }
            getAdapter().notifyItemRangeChanged(advanceStart, (end - advanceStart + 1));
        }

        /**
         * 处理从尾部移动到头部
         */
        private void processBottomToTop(List<Map<String, Object>> datas, int start, int end, int judgeEnd) {
            Map<String, Object> data;
            String imagePath;
            // For start 10, judgeEnd 15, end 6: cells 11 to 15 are deselected, cells 6 to 10 are
            // added while the cap allows, and the ten cells from 6 are redrawn.
            for (int realEnd = end; realEnd <= judgeEnd; ++realEnd) {
                data = datas.get(realEnd);
                imagePath = (String) data.get(KEY_IMAGE_PATH);
                if (realEnd > start) // 拿走负向移动变少的选中
                    mPickImage.remove(imagePath);
                else if (!mPickImage.contains(imagePath) && !reachMaxSize()) // 进行正向移动添加
                    mPickImage.add(imagePath);
            }
            getAdapter().notifyItemRangeChanged(end, (judgeEnd - end + 1));
        }

        /**
         * 选定移动中的基点
         */
        private void processChooseBase(List<Map<String, Object>> datas, int realStart, int realEnd, int judgeEnd) {
            // Here start equals end, so exactly one branch runs: a previous end above the anchor
            // shrinks that upward range, and otherwise the downward range is shrunk.
            if (realStart > judgeEnd)
                processScrollTop(datas, realStart, realEnd, judgeEnd);
            else if (judgeEnd >= realEnd)
                processScrollBottom(datas, realStart, realEnd, judgeEnd);
        }

        /**
         * 像头部移动处理正向移动状态
         *
         * @param datas    所有数据
         * @param realStart 移动开始的位置
         * @param realEnd   移动结束的位置
         * @param judgeEnd  集合的结束位置
         */
        private void processScrollTop(List<Map<String, Object>> datas, int realStart, int realEnd, int judgeEnd) {
            // delta is positive when the finger moved back toward the anchor. For start 10,
            // judgeEnd 4, end 6: delta is 2, cells 4 and 5 are deselected, and two cells from 4
            // are redrawn. With delta 0, for start 10 and end 6, cells 10 down to 6 are added and
            // five cells are redrawn.
            int delta = realEnd > judgeEnd ? realEnd - judgeEnd : 0;
            if (delta > 0) { // 变更的进行处理
                int changeStart = realEnd - delta;
                String imagePath;
                int realIndex;
                for (realIndex = Math.abs(changeStart); realIndex <= realStart; realIndex++) {
                    imagePath = (String) datas.get(realIndex).get(KEY_IMAGE_PATH);
                    if (realIndex < realEnd)
                        mPickImage.remove(imagePath);
                }
                getAdapter().notifyItemRangeChanged(changeStart, delta);
            } else {
                // 向头部移动添加
                int realIndex = realStart;
                Map<String, Object> data;
                String imagePath;
                for (; realIndex >= Math.abs(realEnd - delta); realIndex--) {
                    data = datas.get(realIndex);
                    imagePath = (String) data.get(KEY_IMAGE_PATH);
                    if (!reachMaxSize() && !mPickImage.contains(imagePath))
                        mPickImage.add(imagePath);
                }
                getAdapter().notifyItemRangeChanged(realEnd, (realStart - realEnd + 1 + delta));
            }
        }

        /**
         * 向尾部移动处理正向移动状态
         */
        private void processScrollBottom(List<Map<String, Object>> datas, int realStart, int realEnd, int judgeEnd) {
            // delta is positive when the previous end lay further down. For start 4, judgeEnd 12,
            // end 9: cells 10 to 12 are deselected, cells 4 to 9 are added while the cap allows,
            // and nine cells from 4 are redrawn.
            int delta = judgeEnd > realEnd ? judgeEnd - realEnd : 0;
            Map<String, Object> data;
            String imagePath;
            int realIndex;
            for (realIndex = realStart; realIndex <= realEnd + delta; realIndex++) {
                data = datas.get(realIndex);
                imagePath = (String) data.get(KEY_IMAGE_PATH);
                if (realIndex > realEnd)
                    mPickImage.remove(imagePath);
                else if (!mPickImage.contains(imagePath) && !reachMaxSize())
                    mPickImage.add(imagePath);
            }
            getAdapter().notifyItemRangeChanged(realStart, (realEnd - realStart + 1 + delta));
        }
    }
}
