/*
 * Shows a stadium detail page: a collapsing header with the stadium's name, counts, image and
 * introduction, followed by two lists of related travel notes and strategies. The stadium id
 * arrives as the "supplier_scene_id" extra. openUrl shows a progress dialog and posts that id with
 * the session token. onConnComplete parses the response, fills the header and lists, and then
 * dismisses the dialog. Taps on the header links and list rows open follow-up screens, passing
 * either the same id, the shop id taken from the response, or an item id.
 */
package com.solmeza.flyinghorse.travels;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.StadiumAlbumActivity;
import com.solmeza.flyinghorse.person.UserAgreementActivity;
import com.solmeza.flyinghorse.util.AppBarStateChangeListener;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.TimeToDate;

import java.util.List;
import java.util.Map;

public class StadiumActivity extends BaseNetActivity implements View.OnClickListener{
    private RecyclerView recyTravels,recyStrategy;
    private TextView tvTrategyMore,tvTravelsMore,tvStadiumName,tvPicNum,tvPeopleNum,tvStrategyNum,tvIntroduce,tvTravelsNum;
    private LinearLayout linTravelsCorrelation,linStrategyCorrelation;
    /**
     * Filled only in onConnComplete from "shop_id", so it stays null until a response has been
     * handled; the photo-album tap forwards it as is.
     */
    private String shopId;
    private ImageView Img;

    /**
     * The id is stored under "supplier_scene_id", which openUrl and the travels/strategy branches
     * of onClick read back from the intent.
     */
    public static void actionStart(Context context,String supplier_scene_id) {
        Intent i = new Intent(context, StadiumActivity.class);
        i.putExtra("supplier_scene_id", supplier_scene_id);
        context.startActivity(i);
    }
    @Override
    protected int setContentView() {
        return R.layout.activity_stadium;
    }
    private ImageView imgBack;
    private Toolbar toolbar;
    private TextView tvTitle;
    @Override
    protected void initView() {
        imgBack= (ImageView) findViewById(R.id.img_back);
        toolbar= (Toolbar) findViewById(R.id.tl_title);
        toolbar.setTitle("");//去除默认的文本
        tvTitle= (TextView) findViewById(R.id.tv_title);
        // Must run before getSupportActionBar(), which returns null until a toolbar has been
        // installed as the action bar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StadiumActivity.this.onBackPressed();
            }
        });
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                Log.d("STATE", state.name());
                // The expanded header shows the white back icon with no title. Collapsing switches
                // to the black icon and shows the stadium name copied into tvTitle by
                // onConnComplete.
                if (state == State.EXPANDED) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    toolbar.setNavigationIcon(R.drawable.icon_back_white_left);
                    tvTitle.setVisibility(View.GONE);
                } else if (state == State.COLLAPSED) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    toolbar.setNavigationIcon(R.drawable.icon_back_black_left);
                    tvTitle.setVisibility(View.VISIBLE);
                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    toolbar.setNavigationIcon(R.drawable.icon_back_black_left);
                    tvTitle.setVisibility(View.GONE);
                }
            }
        });
        tvTrategyMore= (TextView) findViewById(R.id.tv_strategy_more);
        tvTravelsMore= (TextView) findViewById(R.id.tv_travels_more);
        tvStadiumName= (TextView) findViewById(R.id.tv_stadium_name);
        tvPicNum= (TextView) findViewById(R.id.tv_pic_num);
        tvPeopleNum= (TextView) findViewById(R.id.tv_people_num);
        tvStrategyNum= (TextView) findViewById(R.id.tv_strategy_num);
        tvTravelsNum= (TextView) findViewById(R.id.tv_travels_num);
        Img= (ImageView) findViewById(R.id.img);
        tvIntroduce= (TextView) findViewById(R.id.tv_introduce);
        linStrategyCorrelation= (LinearLayout) findViewById(R.id.lin_strategy_correlation);
        linTravelsCorrelation= (LinearLayout) findViewById(R.id.lin_travels_correlation);
        // Sends clicks on these six views to this activity's onClick. The toolbar navigation
        // listener above handles the toolbar's own back arrow separately.
        setOnClick(this,R.id.tv_strategy_more,R.id.tv_travels_more,R.id.img_back,R.id.lin_strategy,R.id.lin_travels,R.id.lin_pic);

        recyTravels= (RecyclerView) findViewById(R.id.recy_travels);
        recyStrategy= (RecyclerView) findViewById(R.id.recy_strategy);
        // Each RecyclerView gets its own LinearLayoutManager because one layout manager instance
        // can be attached to only one RecyclerView at a time.
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyTravels.setLayoutManager(layoutManager);
        recyTravels.addItemDecoration(new UltimateItemDecoration(this,1, ScreenInfo.dip2Px(0.1f), Color.parseColor("#f1f1f1")));
        LinearLayoutManager layoutManager1=new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyStrategy.setLayoutManager(layoutManager1);
        recyStrategy.addItemDecoration(new UltimateItemDecoration(this,1, ScreenInfo.dip2Px(0.1f), Color.parseColor("#f1f1f1")));
    }

    @Override
    public void onConnComplete(String result, int what, Object... connTag) {
        // The response is split into the "stadium" object and the "notes" and "tips" arrays. Each
        // part is parsed again below with its own key list.
        Map<String,Object> stringObjectMap= JsonFormat.formatJson(result,new String[]{"stadium","notes","tips"});
        Map<String,Object> stadium=JsonFormat.formatJson(stringObjectMap.get("stadium"),new String[]{"stadium_name","shop_id","stadium_image","stadium_people","stadium_notes","stadium_tips","stadium_image_number","stadium_introduction"});
        tvStadiumName.setText(stadium.get("stadium_name").toString());
        tvTitle.setText(stadium.get("stadium_name").toString());
        // Concatenating with "" turns a missing value into the text "null", so both a null and a
        // literal "null" leave tvPicNum with its layout text.
        if(!(stadium.get("stadium_image_number")+"").equals("null")) {
            tvPicNum.setText(stadium.get("stadium_image_number").toString());
        }
        tvPeopleNum.setText(stadium.get("stadium_people").toString());
        tvTravelsNum.setText(stadium.get("stadium_notes").toString());
        tvStrategyNum.setText(stadium.get("stadium_tips").toString());
        // Kept for the album tap in onClick, which sends this shop id rather than the stadium id
        // the screen was opened with.
        shopId=stadium.get("shop_id").toString();
        // map_bg is the drawable passed along with the URL, shown for the image view.
        ImageUtils.showUrlImageDrawable(getApplicationContext(),"1",stadium.get("stadium_image").toString(),Img,getResources().getDrawable(R.drawable.map_bg));
        // Only a literal "null" string triggers the fixed fallback text. An empty introduction is
        // shown as empty.
        if(!stadium.get("stadium_introduction").toString().equals("null")){
            tvIntroduce.setText(stadium.get("stadium_introduction").toString());
        }else {
            tvIntroduce.setText("无");
        }
        List<Map<String,Object>> travels=JsonFormat.formatArray(stringObjectMap.get("notes"),new String[]{"id","title","image","user_id","nickname","head","add_time"});
        // A whole section, header included, is hidden when its array is empty. For example, zero
        // notes hides linTravelsCorrelation and never sets an adapter on recyTravels.
        if(travels.size()>0){
            linTravelsCorrelation.setVisibility(View.VISIBLE);
            recyTravels.setAdapter(new Adapter(StadiumActivity.this, JsonFormat.formatArray(stringObjectMap.get("notes"),new String[]{"id","title","image","user_id","nickname","head","add_time"}),R.layout.item_travel_notes,"1"));
        }else {
            linTravelsCorrelation.setVisibility(View.GONE);
        }
        List<Map<String,Object>> tips=JsonFormat.formatArray(stringObjectMap.get("tips"),new String[]{"id","title","image","add_time"});
        if(tips.size()>0){
            linStrategyCorrelation.setVisibility(View.VISIBLE);
            recyStrategy.setAdapter(new Adapter(StadiumActivity.this, JsonFormat.formatArray(stringObjectMap.get("tips"),new String[]{"id","title","image","add_time"}),R.layout.item_travel_strategy,"2"));
        }else {
            linStrategyCorrelation.setVisibility(View.GONE);
        }

        // Pairs with showProgressDialog in openUrl. It is reached only after every field above has
        // been read.
        dismissProgressDialog();
    }
    @Override
    public void openUrl() {
        showProgressDialog(this);
        // Keys and values are parallel arrays: "sess_id" gets the session token and "stadium_id"
        // gets the id passed to actionStart.
        openUrl(Cons.URL.BASE+"/home/travel/index/stadium",new RequestParams(new String[]{"sess_id","stadium_id"},new String[]{getToken(), getIntent().getStringExtra("supplier_scene_id")}));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // This view calls finish() directly, while the toolbar navigation arrow goes through
            // onBackPressed().
            case  R.id.img_back://返回键
                finish();
                break;
            case  R.id.tv_travels_more:
            case  R.id.lin_travels:
                // Keys and values are parallel arrays, matched by position. This screen's
                // "supplier_scene_id" extra is passed on under the same key, which the hosted
                // fragment reads; ultimate_jump_class picks the fragment TravelsActivity shows.
                startActivity(TravelsActivity.class,new String[]{"what_ultimate_key", "ultimate_jump_class", "supplier_scene_id","have_id"}, new Object[]{"key_ultimate_frag_jump", TravelNotesFrag.class, getIntent().getStringExtra("supplier_scene_id"),"1"}, false);
                break;
            case  R.id.tv_strategy_more:
            case  R.id.lin_strategy:
                startActivity(TravelsActivity.class,new String[]{"what_ultimate_key", "ultimate_jump_class","supplier_scene_id","have_id"}, new Object[]{"key_ultimate_frag_jump", TravelsStrategyFrag.class, getIntent().getStringExtra("supplier_scene_id"),"1"}, false);
                break;
            // The album screen receives shopId under the "supplier_scene_id" key, so it relies on
            // a response having arrived first.
            case  R.id.lin_pic:
                Intent in=new Intent(this,StadiumAlbumActivity.class);
                in.putExtra("supplier_scene_id",shopId);
                startActivity(in);
                break;
            default:
                break;
        }
    }

    // type "1": travel notes, type "2": strategies
    public class Adapter extends UltimateRecycleAdapter {
        /**
         * Fixed at construction and checked on every bind. A value other than "1" or "2" leaves
         * the row unbound.
         */
        private String type;
        public Adapter(Context context, List data, int itemLayoutId,String type) {
            super(context, data, itemLayoutId);
            this.type=type;
        }
        @Override
        protected void convert(Object t, UltimateRecycleHolder holder, int position) {
            // Rows are the maps built by JsonFormat.formatArray in onConnComplete, so each holds
            // the keys listed there.
            final Map<String,Object> map= (Map<String, Object>) t;
           if(type.equals("1")){
               // An empty nickname shows a fixed placeholder name instead of a blank label.
               if(map.get("nickname").toString().equals("")){
                   holder.setText(R.id.tv_name,"匿名用户");
               }else {
                   holder.setText(R.id.tv_name,map.get("nickname"));
               }
               UltimateImageLoaderHelper.loadImage(map.get("image"), (ImageView) holder.getView(R.id.img_travels));
               ImageUtils.showUrlImageDrawable(getContext(),"1",map.get("head").toString(), (ImageView) holder.getView(R.id.iv_portrait),StadiumActivity.this.getResources().getDrawable(R.drawable.icon_head));
               holder.setText(R.id.tv_title_travels,map.get("title").toString());
               // The raw add_time value is reformatted by TimeToDate to the "yyyy-MM-dd" pattern.
               holder.setText(R.id.tv_time, TimeToDate.timeToDate(map.get("add_time").toString(),"yyyy-MM-dd"));
               // Opens UserAgreementActivity with parallel "keys"/"values" arrays (session token
               // and this note's id), a title, and the notes detail URL to load.
               holder.setOnClickListener(R.id.lin_travels, new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Bundle bundle = new Bundle();
                       bundle.putStringArray("keys",new String[]{"sess_id","id"});
                       bundle.putStringArray("values",new String[]{StadiumActivity.this.getToken(),map.get("id").toString()});
                       bundle.putString("title", "游记详情");
                       bundle.putString("url",Cons.URL.BASE + "/notes/detail");
                       Intent intent = new Intent();
                       intent.putExtras(bundle);
                       intent.setClass(StadiumActivity.this, UserAgreementActivity.class);
                       StadiumActivity.this.startActivity(intent);
                   }
               });
           }else if(type.equals("2")){
               // Strategy rows have no author fields, so only the image, title and date are bound.
               UltimateImageLoaderHelper.loadImage(map.get("image"), (ImageView) holder.getView(R.id.img_strategy));
               holder.setText(R.id.tv_title_strategy,map.get("title").toString());
               holder.setText(R.id.tv_time,TimeToDate.timeToDate(map.get("add_time").toString(),"yyyy-MM-dd"));
               // Same hand-off as a note row, but it uses the strategy title and the tips detail
               // URL. The id comes from this row's map, captured as final for the listener.
               holder.setOnClickListener(R.id.lin_strategy, new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Bundle bundle = new Bundle();
                       bundle.putStringArray("keys",new String[]{"sess_id","id"});
                       bundle.putStringArray("values",new String[]{StadiumActivity.this.getToken(),map.get("id").toString()});
                       bundle.putString("title", "攻略详情");
                       bundle.putString("url",Cons.URL.BASE + "/tips/detail");
                       Intent intent = new Intent();
                       intent.putExtras(bundle);
                       intent.setClass(StadiumActivity.this, UserAgreementActivity.class);
                       StadiumActivity.this.startActivity(intent);
                   }
               });
           }
        }
    }

}
