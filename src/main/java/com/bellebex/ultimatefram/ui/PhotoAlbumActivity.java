/*
 * Hosts the photo album as a single fragment and wraps its opening and closing with animations
 * taken from a dedicated theme style. The incoming intent extras go to the fragment, plus a flag
 * set to true.
 */
package com.bellebex.ultimatefram.ui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.bellebex.ultimatefram.R;

public class PhotoAlbumActivity extends UltimateActivity {

    public static final int REQUEST_CODE   = 563;
    public static final String SELECT_MODE = "b_isSingle";
    /**
     * Result extra key; DisplayImageActivity also returns its picked image list under this key.
     */
    public static final String PICK_IMG    = "pickImage";
    public static final String MAX_SELECT  = "i_max_select";


    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("b_is_finish", true);

        PhotoAlbumFrag frag = new PhotoAlbumFrag();
        // The caller's extras are set first so that appendArguments can add b_is_finish on top of
        // them.
        frag.setArguments(getIntent().getExtras());
        frag.appendArguments(bundle);
        startFragment(frag);
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        /**
         * TODO 设置进入动画
         */
        theme.applyStyle(R.style.PhotoAlbumActAnim, true);
        // The style is applied before the open animations are read, so the overridden transition
        // uses its values; a resource id of 0 leaves that side unanimated.
        TypedArray typedArray = getTheme().obtainStyledAttributes(
                new int[]{
                        android.R.attr.activityOpenEnterAnimation,
                        android.R.attr.activityOpenExitAnimation
                });

        overridePendingTransition(
                typedArray.getResourceId(0, 0),
                typedArray.getResourceId(1, 0)
        );
        typedArray.recycle();
        super.onApplyThemeResource(theme, resid, first);
    }

    @Override
    public void finish() {
        super.finish();

        /**
         * TODO 设置退出动画
         */
        TypedArray typedArray = getTheme().obtainStyledAttributes(
                new int[]{
                        android.R.attr.activityCloseEnterAnimation,
                        android.R.attr.activityCloseExitAnimation
                });

        overridePendingTransition(
                typedArray.getResourceId(0, 0),
                typedArray.getResourceId(1, 0)
        );
        typedArray.recycle();
    }


}
