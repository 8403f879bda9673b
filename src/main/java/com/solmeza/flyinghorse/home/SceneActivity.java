/*
 * Shows a scenic zone's detail page by reusing the MuseumActivity screen and pointing its requests
 * at zone endpoints. openUrl starts request 1 for the zone summary. onResponse then branches on
 * the request number: 1 fills in the name, video, images, address, location and dates and asks for
 * the first date's tickets as request 2, and 2 builds the ticket list and parses it into Bean.
 * Request 4 opens the confirm screen from Bean and Position, and 5 updates the cart badge. The
 * server codes 401, 501 and 402 lead back to the main entry screen.
 */
package com.solmeza.flyinghorse.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.google.gson.Gson;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.bean.MuseumTicketBean;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.person.UserAgreementActivity;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.ToastTool;
import com.solmeza.flyinghorse.util.nav.Location;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the loading, introduction, comment and response hooks of MuseumActivity so that the
 * same screen serves the zone identified by supplierSceneId.
 */
public class SceneActivity extends MuseumActivity {
    /**
     * Relabels the two tabs for a zone, shows the progress dialog and fetches the zone summary
     * with channel_pot_id 1 and the user token; the trailing 1 tags the request so that onResponse
     * handles it in case 1.
     */
    @Override
    public void openUrl() {
        tvScenicIntr.setText("景区介绍");
        tvScenicComments.setText("景区评价");
        showProgressDialog(this);
        openUrl(Cons.URL.BASE + "/zone/index/" + supplierSceneId, 1, new RequestParams(new String[]{"channel_pot_id", "token"}, new String[]{"1", getToken()}), 1);
    }

    /**
     * Opens UserAgreementActivity as a titled page for the zone detail URL, passing
     * supplier_scene_id as parallel keys and values arrays whose entries match by index.
     */
    @Override
    protected void openIntroduction() {
        Bundle bundle = new Bundle();
        bundle.putStringArray("keys", new String[]{"supplier_scene_id"});
        bundle.putStringArray("values", new String[]{supplierSceneId});
        bundle.putString("title", "景区介绍");
        bundle.putString("url", Cons.URL.BASE + "/zone/detail/" + supplierSceneId);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, UserAgreementActivity.class);
        startActivity(intent);
    }

    /**
     * Opens HomeActivity hosting UserRatingFrag with supplierSceneId and the comments path as
     * extras; the key array and value array are matched by position.
     */
    @Override
    protected void comment() {
        startActivity(HomeActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "supplier_scene_id", "url"}, new Object[]{
                "key_ultimate_frag_jump", UserRatingFrag.class, supplierSceneId, "/zone/comments"}, false);
    }

    /**
     * The request number drives the switch: 1 is the zone summary, 2 the ticket list for a date, 3
     * the step after adding a ticket, 4 the order confirmation and 5 the cart count. Only a body
     * whose code is "200" reaches the switch.
     */
    @Override
    public void onResponse(String s, int i, Object... objects) {
        Log.d("response", s);
        try {
            JSONObject object = new JSONObject(s);
            if (object.getString("code").equals("200")) {
                switch (i) {
                    case 1:
                        Map map = JsonFormat.formatJson(object.get("data"), new String[]{"zone_video_image", "zone_video",
                                "zone_longitude", "zone_latitude", "zone_name", "zone_address", "shop_image_number", "zone_image", "zone_photo_album_count",
                                "zone_evaluate_num", "date"});
                        // Appending "" turns a null value into the text "null", so a missing key,
                        // a literal null and an empty name all leave the current title unchanged.
                        if (!(map.get("zone_name") + "").equals("null") && !(map.get("zone_name") + "").equals("")) {
                            tvMuseumName.setText(map.get("zone_name").toString());
                        }
                        videoUrl = map.get("zone_video").toString();
                        // The video goes to the player only when its URL contains ".mp4", while
                        // the cover image is set in every case.
                        if (videoUrl.contains(".mp4")) {
                            cvpAd.setvideo(videoUrl, this);
                        }
                        videoImg = map.get("zone_video_image").toString();
                        cvpAd.setVideoImg(this, videoImg);
                        ImageUtils.showUrlImage(getApplicationContext(), "1", videoImg, imgMuseum);
                        if (!(map.get("zone_address") + "").equals("null") && !(map.get("zone_address") + "").equals("")) {
                            tvAddress.setText(map.get("zone_address").toString());
                        } else {
                            tvAddress.setText("未获取到位置信息");
                        }
                        tvCommentsNum.setText(map.get("zone_evaluate_num").toString() + "条评价");
                        List<String> formatArray = JsonFormat.formatArray(map.get("zone_image"));
                        // With at least one zone_image the static image is hidden and the pager
                        // cycles the photos; with none the pager is hidden and imgMuseum, already
                        // loaded with the video cover, is shown.
                        if (formatArray.size() > 0) {
                            imgMuseum.setVisibility(View.GONE);
                            initCycleViewPager(formatArray);
                        } else {
                            cvpAd.setViewGone();
                            imgMuseum.setVisibility(View.VISIBLE);
                        }
                        // A fresh Location is made on every summary, so its coordinates stay unset
                        // when zone_latitude is null or empty; longitude is parsed only inside the
                        // latitude check.
                        loc_end = new Location();
                        if (!(map.get("zone_latitude") + "").equals("null") && !(map.get("zone_latitude") + "").equals("")) {
                            loc_end.setLat(Double.valueOf(map.get("zone_latitude").toString()));
                            loc_end.setLng(Double.valueOf(map.get("zone_longitude").toString()));
                        }
                        // The date field lists the sellable dates, and its raw text is kept in
                        // DateRespose; the first date becomes orderDate and is used in the
                        // ticket-list request tagged 2.
                        stadiumDate = JsonFormat.formatArray(map.get("date"));
                        DateRespose = map.get("date").toString();
                        if (stadiumDate.size() > 0) {
                            orderDate = stadiumDate.get(0);
                            linTicket.setVisibility(View.VISIBLE);
                            openUrl(Cons.URL.BASE + "/ticket/zone_ticket_list/" + supplierSceneId + "/" + stadiumDate.get(0), new RequestParams(
                                    new String[]{"sign", "nonce_str", "channel_pot_id"},
                                    new String[]{NonceStr.getSign(), NonceStr.getNonceStr(),
                                            "1"}), 2);

                            // Select gets one false flag per date, then index 0 is set true so
                            // that the first date starts selected.
                            for (int i1 = 0; i1 < stadiumDate.size(); i1++) {
                                Select.add(false);
                            }
                            Select.set(0, true);
                            // Fewer than four dates shows the whole list with linSelect hidden;
                            // otherwise only the first four go into stadiumFour and linSelect is
                            // shown. With 6 dates indexes 0 to 3 are listed, and with 3 dates all
                            // three are listed.
                            if (stadiumDate.size() < 4) {
                                linSelect.setVisibility(View.GONE);
                                timeAdapter = new TimeAdapter(SceneActivity.this, stadiumDate, R.layout.item_horsemanship_date);
                                recyclerViewDate.setAdapter(timeAdapter);
                            } else {
                                linSelect.setVisibility(View.VISIBLE);
                                for (int i1 = 0; i1 < 4; i1++) {
                                    stadiumFour.add(stadiumDate.get(i1));
                                }

                                timeAdapter = new TimeAdapter(SceneActivity.this, stadiumFour, R.layout.item_horsemanship_date);
                                recyclerViewDate.setAdapter(timeAdapter);
                            }
                        } else {
                            linTicket.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        // The adapter is built from the listed fields of list, while Bean is
                        // parsed from the whole response with Gson only when list is non-empty;
                        // cases 3 and 4 read Bean at Position.
                        JSONObject result2 = object.getJSONObject("data");
                        mAdapter = new Adapter(SceneActivity.this, JsonFormat.formatArray(result2.get("list"), new String[]{"supplier_ticket_id",
                                "ticket_name", "biz_ticket_id", "ticket_sale_price", "biz_sess_id", "ticket_store_isopen", "ticket_remain_num", "ticket_image",
                                "ticket_refund_intro", "ticket_buy_intro", "ticket_use_intro"}), "");
                        if (JsonFormat.formatArray(result2.get("list")).size() > 0) {
                            Bean = new Gson().fromJson(s, MuseumTicketBean.class);

                            linEmpty.setVisibility(View.GONE);
                        } else {
                            linEmpty.setVisibility(View.VISIBLE);
                        }
                        // The adapter is attached and pull-to-refresh is ended whether or not any
                        // tickets came back.
                        lv.setAdapter(mAdapter);
                        lv.onRefreshComplete();
                        break;
                    case 3:
                        // buySoon marks a buy-now action: the selected ticket and the quantity
                        // typed in etNum are sent as ticket[0] fields to the confirm endpoint as
                        // request 4 instead of showing a toast. The flag is cleared on both
                        // branches, so a later add only shows the toast.
                        if (buySoon) {
                            openUrl(Cons.URL.BASE + "/ticket/confirm", new RequestParams(
                                    new String[]{"sign", "nonce_str", "token", "ticket[0][biz_ticket_id]",
                                            "ticket[0][ticket_number]", "channel_pot_id"},
                                    new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getToken(),
                                            Bean.getData().getList().get(Position).getBiz_ticket_id() + "", etNum.getText().toString(), "1"}), 4);
                            buySoon = false;
                        } else {
                            buySoon = false;
                            ToastTool.showToast(this, "加入购物车成功");
                        }
                        // The cart count is refreshed only when a token exists, meaning it is
                        // neither empty nor the text "null".
                        if (!getToken().equals("") && !getToken().equals("null")) {
                            setShopNum(5);
                        }
                        break;
                    case 4:
                        // The confirm screen receives the whole confirm response, the chosen date,
                        // and the selected ticket's id, name, price, image and quantity, with
                        // ticket_site_name passed as the text null; the overlay window is hidden
                        // afterwards.
                        Intent intent = new Intent(this, MuseumConfirmActivity.class);
                        intent.putExtra("date", orderDate).putExtra("response", s).putExtra("biz_ticket_id", "" + Bean.getData().getList().get(Position).getBiz_ticket_id())
                                .putExtra("ticket_name", Bean.getData().getList().get(Position).getTicket_name()).putExtra("ticket_sale_price", Bean.getData().getList().get(Position).getTicket_sale_price())
                                .putExtra("ticket_image", Bean.getData().getList().get(Position).getTicket_image()).putExtra("ticket_num", etNum.getText().toString()).putExtra("channel_pot_id", "1").putExtra("ticket_site_name", "null");
                        Log.d("biz_ticket_id00", Bean.getData().getList().get(Position).getBiz_ticket_id() + "/" + etNum.getText().toString());
                        startActivity(intent);
                        setWindowViewVisibility(false);
                        break;
                    case 5:
                        Map map2 = JsonFormat.formatJson(object.getString("data"), new String[]{"num"});
                        // A count of "0" hides the badge, 1 to 99 show the number, and anything
                        // above 99 shows text_shopnum_most, so "150" displays that string. The raw
                        // count is saved under s_shop_num in app_info in every case.
                        if (map2.get("num").toString().equals("0")) {
                            tvShopcarNum.setVisibility(View.GONE);
                        } else {
                            tvShopcarNum.setVisibility(View.VISIBLE);
                            tvShopcarNum.setText(map2.get("num").toString());
                            if (Integer.valueOf(map2.get("num").toString()) > 99) {
                                tvShopcarNum.setText(getString(R.string.text_shopnum_most));
                            }
                        }
                        editPreference("app_info", new String[]{"s_shop_num"}, new Object[]{map2.get("num").toString()});
                        break;
                }
            } else if (object.getString("code").equals("401") || object.getString("code").equals("501")) {
                ToastTool.showToast(this, object.get("message").toString());
                startMainEntryAct();
            } else if (object.getString("code").equals("402")) {
                backMainEntryAct(object.get("message").toString());
            } else {
                // Any other code for the ticket list clears the adapter and shows the empty view
                // instead of a toast, so an earlier date's tickets do not stay listed; for other
                // requests the message is shown.
                if (i == 2) {
                    lv.setAdapter(null);
                    if (mAdapter != null) {
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                        lv.setAdapter(mAdapter);
                    }
                    linEmpty.setVisibility(View.VISIBLE);
                } else {
                    ToastTool.showToast(this, object.get("message").toString());
                }
            }
            // Reached only when the response parses; a JSONException dismisses it in the catch.
            dismissProgressDialog();
        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }
}
