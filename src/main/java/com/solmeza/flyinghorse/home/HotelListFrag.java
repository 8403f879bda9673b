/*
 * Shows the hotel list. A refresh reloads it from the hotel index endpoint with the session id,
 * and each reply is parsed into maps holding five fields per hotel and bound as name, address and
 * image rows. Tapping a row routes to the hotel detail screen using that row's supplier_scene_id.
 */
package com.solmeza.flyinghorse.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.util.ImageUtils;

import java.util.Map;

public class HotelListFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {


  @Override
  public void initFlexibleBar() {
    setFlexTitle("酒店");
    setOnFlexibleClickListener();
  }

  @Override
  public void initEvent(Bundle savedInstanceState) {
    super.initEvent(savedInstanceState);
    // Pull-to-refresh and item taps are both handled by this fragment's own methods.
    setOnRefreshListener(this);
    setOnItemClickListener(this);
  }

  @Override
  public void buildEmptyView() {
    setEmptyView(R.layout.lay_empty_list);
    showEmptyView();
  }

  @Override
  public void onRefresh() {
    // A refresh repeats the full request. The progress dialog shows until onConnComplete.
    openUrl();
  }

  @Override
  public void onRecycleItemClickListener(Object itemData, View view, int position, long id, int viewType) {
    Map<String, String> hashMap = (Map<String, String>) itemData;
    // The tapped hotel's supplier_scene_id becomes the key parameter of the route string passed to
    // ArouterUriKey.Go.
    ArouterUriKey.Go("FeiMa://push/HomeHotelVC?key=" + hashMap.get("supplier_scene_id").toString());
  }

  @Override
  public int getItemViewRes() {
    return R.layout.item_hotel_list;
  }

  @Override
  public void openUrl() {
    // The dialog shown here is dismissed in onConnComplete, once the reply arrives.
    showProgressDialog(getActivity());
    openUrl(Cons.URL.BASE + "/hotel/index", 1, new RequestParams(
        new String[]{"token"},
        new String[]{getSessId()})
        , 1
    );

  }

  @Override
  public void onConnComplete(String json, int type, Object[] args) {
    // Only the five listed keys are extracted per hotel, and these are the keys convertItem and
    // the item click read.
    insertDataCompat(JsonFormat.formatArray(json, new String[]{"supplier_scene_id", "scene_image", "scene_name", "scene_address", "hotel_phone"}), json, type, args);
    // Ends the refresh indicator and the progress dialog after the data has been inserted.
    onRefreshComplete();
    dismissProgressDialog();
  }

  @Override
  public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
    Map<String, String> hashMap = (Map<String, String>) item;
    holder.setText(R.id.tv_name, hashMap.get("scene_name"));
    holder.setText(R.id.tv_address, hashMap.get("scene_address").toString());
    // The image URL from the row is loaded into the row's image view with the helper's mode "6".
    ImageUtils.showUrlImage(getApplicationContext(), "6", hashMap.get("scene_image").toString(), (ImageView) holder.getView(R.id.img));
  }
}
