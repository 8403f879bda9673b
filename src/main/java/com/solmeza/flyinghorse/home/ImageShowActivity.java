/*
 * Shows a swipeable full-screen gallery of the image URLs passed as a JSON array string in the
 * "imagelist" extra, opening at the 1-based page given in the "position" extra. A JazzyViewPager
 * with the tablet transition hosts one ImageView per page, which Glide loads with a fade-in. Page
 * changes update the shared Position field and the counter text. The save button writes the image
 * on the current page to a PNG under the public pictures directory.
 */
package com.solmeza.flyinghorse.home;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.util.IconFontTextview;
import com.solmeza.flyinghorse.util.JazzyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageShowActivity extends AppCompatActivity implements View.OnClickListener{

    private PageAdapter mPageAdapter;
    /**
     * Image URLs in page order; onCreate replaces this list with the parsed extra, and the adapter
     * reads it for both the page count and each page's URL.
     */
    private List<String> ImgList=new ArrayList<>();
    private JazzyViewPager jp;
    private IconFontTextview ictvBack,ictvSave;//返回按钮
    private TextView tvPosition,tvTotal;
    /**
     * Zero-based index of the page on screen, kept in sync by onPageSelected and read by onClick
     * to pick the image to save.
     */
    private int Position;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        jp = (JazzyViewPager)findViewById(R.id.jazzyViewPager);
        ictvBack=(IconFontTextview) findViewById(R.id.ictv_back);
        ictvSave=(IconFontTextview)findViewById(R.id.ictv_save);
        ictvSave.setOnClickListener(this);
        ictvBack.setOnClickListener(this);
        tvPosition=(TextView)findViewById(R.id.tv_position);
        tvTotal=(TextView)findViewById(R.id.tv_total);
        jp.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        // The "position" extra is 1-based text: "3" shows "3" in the counter and makes Position 2;
        // a missing or non-numeric extra makes Integer.valueOf throw NumberFormatException.
        ImgList= JsonFormat.formatArray(getIntent().getStringExtra("imagelist"));
        tvTotal.setText("/"+ImgList.size());
        tvPosition.setText(getIntent().getStringExtra("position"));
        Position=Integer.valueOf(getIntent().getStringExtra("position"))-1;
        mPageAdapter = new PageAdapter();
        jp.setAdapter(mPageAdapter);
        jp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int pos) {
                // pos is zero-based, so the counter shows pos + 1, e.g. the first page shows "1".
                Position=pos;
                tvPosition.setText(pos+1+"");
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Runs after setAdapter so the pager has pages to jump to; uses the same 1-based to
        // zero-based conversion as Position.
        jp.setCurrentItem(Integer.valueOf(getIntent().getStringExtra("position"))-1);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ictv_back:
                finish();
                break;
            case R.id.ictv_save:
                // The file name joins the scene id and the counter text with no separator, e.g.
                // scene id "12" on page 3 gives Pictures/flyinghorse/123.png.
                String path= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).
                        getAbsolutePath()+File.separator+"flyinghorse/"+getIntent().getStringExtra("supplier_scene_id")+tvPosition.getText().toString()+".png";
                 ExternalFileHelper.saveBitmap(ImgList.get(Position),path, UltimateImageLoaderHelper.LoadType.HTTP);
                break;
        }
    }
    public  class PageAdapter extends PagerAdapter {
        /**
         * One fade animator shared by every page: each view starts fully transparent and fades to
         * opaque over 2500 ms.
         */
        ViewPropertyAnimation.Animator animationObject=new ViewPropertyAnimation.Animator() {
            @Override
            public void animate(View view) {
                // here, we just use the entire view for the fade animation
                view.setAlpha(0f);

                ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                fadeAnim.setDuration(2500);
                fadeAnim.start();
            }
        };

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        /**
         * Builds a fresh ImageView for each page, shows ic_bg if the load fails, and registers the
         * view with the pager under its position.
         */
        @Override public Object instantiateItem(ViewGroup container, int position) {
           final ImageView item = new ImageView(getApplicationContext());
            Glide.with(getApplicationContext()).load(ImgList.get(position))
                    .error(R.drawable.ic_bg).crossFade().animate(animationObject).
                    into(item);
            item.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(item);
            jp.setObjectForPosition(item, position);
            return item;
        }

        @Override public int getCount() {
            return ImgList.size();
        }

        /**
         * instantiateItem returns the view itself as the page key, so an identity comparison is
         * enough.
         */
        @Override public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
