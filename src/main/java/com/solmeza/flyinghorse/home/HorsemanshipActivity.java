/*
 * Shows a screen with a horizontal strip of seven day chips, one of which can be picked, under a
 * collapsing app bar whose toolbar look follows how far it is expanded. initView turns a JSON
 * literal into the stadium list and fills Select with one false flag per entry before attaching
 * TimeAdapter. The adapter reads Select to colour each chip, and its click handler rewrites
 * Select, so at most one chip is highlighted at any time. The back button closes the screen, and
 * the confirm button opens HorsemanshipConfirmActivity.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.util.AppBarStateChangeListener;
import com.solmeza.flyinghorse.util.ButtonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HorsemanshipActivity extends BaseNetActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM.dd");
    TimePopupWindow timePopupWindow;
    private Toolbar toolbar;
    private TextView tvTitle;
    private ImageView imgVague;
    private ImageView Img;
    /**
     * Parallel to stadium: flag i marks chip i as selected, so both lists must stay the same
     * length or convert fails on Select.get(position).
     */
    private List<Boolean> Select = new ArrayList<Boolean>();
    private List<String> stadium = new ArrayList<String>();

    public String orderDate;


    @Override
    protected int setContentView() {
        return R.layout.activity_horsemanship;
    }

    @Override
    public void onClick(View v) {
        // Filters repeat taps on the same view id that come in too quickly, so one tap cannot
        // finish the activity or start the confirm screen twice.
        if (ButtonUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_confirm:
                HorsemanshipConfirmActivity.actionStart(this);

        }

    }

    @Override
    public void onConnComplete(String url, int type, Object... values) {

    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The literal has one key, a, whose seven-element array becomes the adapter's data; the
        // key passed to formatJson must match the one read back with get.
        stadium = JsonFormat.formatArray(
                JsonFormat.formatJson(
                        "{\"a\":[\"一\",\"二\",\"三\",\"四\",\"五\",\"六\",\"日\"]}",
                        "a"
                ).get("a"));
        // Gives indexes 0 to 6 a false flag before the adapter first binds, so no chip starts
        // selected and every position it binds has an entry.
        for (int i = 0; i < stadium.size(); i++) {
            Select.add(false);
        }
        recyclerView.setAdapter(new TimeAdapter(this, stadium, R.layout.item_horsemanship_date));

        // Routes taps on the back image and the confirm button to this activity's onClick.
        setOnClick(this, R.id.img_back, R.id.tv_confirm);
        imgVague = (ImageView) findViewById(R.id.img_vague);
        Img = (ImageView) findViewById(R.id.img);

        toolbar = (Toolbar) findViewById(R.id.tl_title);

        // Clears the toolbar's own title so the only title text is tvTitle, whose visibility the
        // app bar listener controls.
        toolbar.setTitle("");
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("马术馆");
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns this toolbar's action bar after setSupportActionBar has
        // run just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        // Only a fully collapsed bar shows the black back icon and the title; the expanded and
        // in-between states both use the white icon and hide the title.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                Log.d("STATE", state.name());
                if (state == State.EXPANDED) {
                    //expanded
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    toolbar.setNavigationIcon(R.drawable.icon_back_white_left);
                    tvTitle.setVisibility(View.GONE);
                } else if (state == State.COLLAPSED) {
                    //collapsed
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    toolbar.setNavigationIcon(R.drawable.icon_back_black_left);
                    tvTitle.setVisibility(View.VISIBLE);
                } else {
                    //intermediate
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    toolbar.setNavigationIcon(R.drawable.icon_back_white_left);
                    tvTitle.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Inner (non-static) so convert and its click handlers can read and write the activity's
     * Select list.
     */
    public class TimeAdapter extends UltimateRecycleAdapter {

        public TimeAdapter(Context mContext, List datas, int layoutResId) {
            super(mContext, datas, layoutResId);
        }

        @Override
        protected void convert(final Object model, UltimateRecycleHolder helper, final int position) {
            // Each label is the entry prefixed with "周".
            helper.setText(R.id.tv_week, "周" + model.toString());
            // The null check runs before the Boolean is unboxed, so a null flag is drawn as
            // unselected.
            if (null != Select.get(position) && Select.get(position)) {
                helper.setTextColor(R.id.tv_week, Color.WHITE);
                helper.setTextColor(R.id.tv_date, Color.WHITE);
                helper.setBackgroundResource(R.id.lin, R.drawable.bg_corner_5_solid_e4a766);
            } else {
                // 0xFF333333 is an opaque dark grey in ARGB.
                helper.setTextColor(R.id.tv_week, 0xFF333333);
                helper.setTextColor(R.id.tv_date, 0xFF333333);
                helper.setBackgroundResource(R.id.lin, R.drawable.bg_stoke_c1c1c1_corner_5);

            }
            // A tap sets every flag to false and then sets its own position. For example, tapping
            // index 2 leaves only flag 2 true. notifyDataSetChanged then rebinds every row, so the
            // chip that was selected before turns back to the plain style.
            helper.setOnClickListener(R.id.lin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < Select.size(); i++) {
                        Select.set(i, false);
                    }
                    Select.set(position, true);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
