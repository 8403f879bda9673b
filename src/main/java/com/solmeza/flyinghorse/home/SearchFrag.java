/*
 * Runs a search screen: the typed text goes to the server's search endpoint and the results fill
 * three lists for tickets, package tickets and travel notes or tips. initView binds the views,
 * gives each list a vertical layout and records today and tomorrow as yyyy-MM-dd strings. The
 * search button or the keyboard's search action clears all three lists and calls OpenUrl, and
 * onResponse then fills each section that got items. Each list has an inner adapter whose item
 * taps open a detail screen; TicketAdapter also passes the stored dates for hotel and session
 * tickets.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bumptech.glide.Glide;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.person.UserAgreementActivity;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.MaxRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the search and back views.
 */
public class SearchFrag extends UltimateNetFrag implements View.OnClickListener {

    private EditText editText;
    /**
     * Each section container wraps one list; linNull is the empty-result view, shown only when a
     * parsed response has nothing in any group.
     */
    private LinearLayout linTicket, linNote, linSeason, linNull;
    private MaxRecyclerView recyTicket, recySeason, recyNote;
    /**
     * Set once in initView to today and the following day. They are not refreshed later, so a
     * screen left open past midnight keeps the earlier dates.
     */
    private String startStrUrl, endStrUrl;

    @Override
    public void onConnComplete(String url, int reqType, Object... obj) {

    }

    /**
     * Sends the current text with a fixed channel_pot_id of "1". The reply comes back through
     * onResponse, and the only caller in this class is the search branch of onClick.
     */
    public void OpenUrl() {
        openUrl(Cons.URL.BASE + "/search/index", new RequestParams(new String[]{"search", "channel_pot_id"}, new String[]{editText.getText().toString(), "1"}), false);
    }

    @Override
    public void onResponse(String response, int reqType, Object... obj) {
        super.onResponse(response, reqType, obj);
        try {
            JSONObject all = new JSONObject(response);
            // equals(200) matches only when the JSON holds the number 200; a code sent as the
            // string "200" falls through to the else branch.
            if (all.get("code").equals(200)) {
                // Pulls the three result groups out of "data" by key; each one is then turned into
                // a list of maps that carry the fields the adapters read.
                Map<String, Object> data = JsonFormat.formatJson(all.get("data"), "ticket", "tickets", "note");
                List<Map<String, Object>> tickets = JsonFormat.formatArray(data.get("ticket"), "biz_sess_id", "ticket_type", "biz_ticket_id", "supplier_ticket_id", "ticket_name", "ticket_image", "ticket_sale_price");
                List<Map<String, Object>> season = JsonFormat.formatArray(data.get("tickets"), "biz_pt_id", "ticket_image", "pt_name", "pt_image", "pt_sale_price", "pt_has_sale");
                List<Map<String, Object>> note = JsonFormat.formatArray(data.get("note"), "travel_notes_id", "image", "title", "member_nickname", "create_time", "member_profile_image", "type");
                // Counts how many groups have items. For example, 2 tickets, 0 packages and 1 note
                // give num 2, so the empty view stays hidden.
                int num = 0;
                if (tickets.size() > 0) {
                    num++;
                    linTicket.setVisibility(View.VISIBLE);
                    recyTicket.setAdapter(new TicketAdapter(getActivity(), tickets, R.layout.item_order_ticket));
                }
                if (season.size() > 0) {
                    num++;
                    linSeason.setVisibility(View.VISIBLE);
                    recySeason.setAdapter(new SeasonAdapter(getActivity(), season, R.layout.item_season_ticket));
                }
                if (note.size() > 0) {
                    num++;
                    linNote.setVisibility(View.VISIBLE);
                    recyNote.setAdapter(new NoteAdapter(getActivity(), note, R.layout.item_travels));
                }
                if (num > 0) {
                    linNull.setVisibility(View.GONE);
                } else {
                    linNull.setVisibility(View.VISIBLE);
                }
            } else {
                // On a non-200 code the empty view is hidden as well, and the sections stay hidden
                // from onClick, so the screen shows neither results nor the empty message.
                linNull.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A response that cannot be parsed is treated like an empty result.
            linNull.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_search;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any open keyboard when the screen comes back, using the window's decor view
        // token; the null check covers a missing input service.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void initView() {
        linTicket = (LinearLayout) findViewById(R.id.lin_ticket);
        linSeason = (LinearLayout) findViewById(R.id.lin_season);
        linNote = (LinearLayout) findViewById(R.id.lin_note);
        linNull = (LinearLayout) findViewById(R.id.lin_null);
        // The sections start hidden and onResponse shows only those that have items.
        linTicket.setVisibility(View.GONE);
        linSeason.setVisibility(View.GONE);
        linNote.setVisibility(View.GONE);

        editText = (EditText) findViewById(R.id.et);
        setOnClick(this, R.id.tv_search, R.id.img_back);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action, so the keyboard's search key runs the
                // same clear-and-request path as the button. Any other action returns false and
                // gets its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // the same as tapping the search button
                    onClick(findViewById(R.id.tv_search));
                    return true;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Only warns once the text reaches 200 characters; nothing is cut off or blocked,
                // and the full text is still sent on search.
                if (s.length() >= 200) {
                    toast("输入超长");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        recyTicket = (MaxRecyclerView) findViewById(R.id.recy_ticket);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyTicket.setLayoutManager(layoutManager);
        // With nested scrolling off, each list moves with the page around it instead of scrolling
        // on its own.
        recyTicket.setNestedScrollingEnabled(false);
        recyTicket.setHasFixedSize(true);
        recySeason = (MaxRecyclerView) findViewById(R.id.recy_season);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recySeason.setLayoutManager(layoutManager1);
        recySeason.setNestedScrollingEnabled(false);
        recySeason.setHasFixedSize(true);
        recyNote = (MaxRecyclerView) findViewById(R.id.recy_note);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        recyNote.setLayoutManager(layoutManager2);
        recyNote.setNestedScrollingEnabled(false);
        recyNote.setHasFixedSize(true);
        //开始及结束时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        // Adding one day through Calendar rolls the month and year over, so the last day of a
        // month gives the first day of the next.
        c.add(Calendar.DAY_OF_MONTH, 1);
        Date date = c.getTime();
        String startStr = format.format(now);
        String endStr = format.format(date);
        startStrUrl = startStr;
        endStrUrl = endStr;

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // Clears the previous adapters and hides every section before the request, so
                // items from an earlier search are not left on screen while the new one loads or
                // if it returns fewer groups.
                linNull.setVisibility(View.GONE);
                recyTicket.setAdapter(null);
                linTicket.setVisibility(View.GONE);
                recySeason.setAdapter(null);
                linSeason.setVisibility(View.GONE);
                recyNote.setAdapter(null);
                linNote.setVisibility(View.GONE);
                OpenUrl();
                break;
            case R.id.img_back:
                // Hides the keyboard using the back view's window token and marks the window's
                // soft input state hidden before the fragment finishes.
                hideInput(getApplicationContext(), v);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The soft input mode belongs to the host activity's window, so it stays set to hidden
        // after this fragment is gone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void hideInput(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    /**
     * Each note row holds two layouts, and only one of them is made visible, chosen by the item's
     * "type".
     */
    public class NoteAdapter extends UltimateRecycleAdapter {

        public NoteAdapter(Context context, List resList, int layItemId) {
            super(context, resList, layItemId);
        }

        public void convert(Object holderr, UltimateRecycleHolder helper, int position) {
            final Map map = (Map) holderr;

            // A type of "1" shows the travel-note layout with author, avatar and time; any other
            // value shows the tip layout with only a title and an image.
            if (map.get("type").toString().equals("1")) {
                helper.setVisibility(R.id.lin_travels, View.VISIBLE);
                helper.setVisibility(R.id.lin_strategy, View.GONE);

                helper.setText(R.id.tv_title_travels, map.get("title"));
                // A nickname that is empty, or that prints as the text "null", is replaced by a
                // fixed anonymous label.
                if (map.get("member_nickname").toString().equals("") || ("" + map.get("member_nickname")).equals("null")) {
                    helper.setText(R.id.tv_name, "匿名用户");
                } else {
                    helper.setText(R.id.tv_name, map.get("member_nickname"));
                }
                ImageUtils.showUrlImage(getApplicationContext(), "1", map.get("image").toString(), (ImageView) helper.getView(R.id.img_travels));
                Glide.with(getContext()).load(map.get("member_profile_image").toString()).into((ImageView) helper.getView(R.id.iv_portrait));
                helper.setText(R.id.tv_time, map.get("create_time").toString());
                helper.setOnClickListener(R.id.lin_travels, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();

                        // The request parameters travel as parallel "keys" and "values" arrays in
                        // the Bundle, together with the title and the endpoint URL that
                        // UserAgreementActivity receives.
                        data.putStringArray("keys", new String[]{"travel_notes_id"});
                        data.putStringArray("values", new String[]{map.get("travel_notes_id").toString()});
                        data.putString("title", "游记详情");
                        data.putString("url", Cons.URL.BASE + "/notes/detail");

                        Intent intent = new Intent();
                        intent.putExtras(data);
                        intent.setClass(getActivity(), UserAgreementActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                helper.setVisibility(R.id.lin_strategy, View.VISIBLE);
                helper.setVisibility(R.id.lin_travels, View.GONE);

                helper.setText(R.id.tv_title_strategy, map.get("title"));
                ImageUtils.showUrlImage(getContext(), "1", map.get("image").toString(), (ImageView) helper.getView(R.id.img_strategy));
                helper.setOnClickListener(R.id.lin_strategy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();

                        data.putStringArray("keys", new String[]{"travel_notes_id"});
                        // The tip branch sends the same travel_notes_id key as the note branch but
                        // points at the tips detail endpoint with a different title.
                        data.putStringArray("values", new String[]{map.get("travel_notes_id").toString()});
                        data.putString("title", "攻略详情");
                        data.putString("url", Cons.URL.BASE + "/tips/detail");

                        Intent intent = new Intent();
                        intent.putExtras(data);
                        intent.setClass(getActivity(), UserAgreementActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Shows package tickets: the name, the sold count set inside a fixed text, the price and the
     * image.
     */
    public class SeasonAdapter extends UltimateRecycleAdapter {

        public SeasonAdapter(Context context, List resList, int layItemId) {
            super(context, resList, layItemId);
        }

        public void convert(Object holderr, UltimateRecycleHolder helper, int position) {
            final Map map = (Map) holderr;

            helper.setText(R.id.tv_name, map.get("pt_name"));
            helper.setText(R.id.tv_num, "已售" + map.get("pt_has_sale") + "份");
            helper.setText(R.id.tv_price, map.get("pt_sale_price"));
            ImageUtils.showUrlImage(getApplicationContext(), "1", map.get("pt_image").toString(), (ImageView) helper.getView(R.id.img));
            helper.setOnClickListener(R.id.lin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only biz_pt_id and the bundled package page are passed; the four empty
                    // strings fill the parameters that only hotel and ticket taps use.
                    TicketDetailsWebActivity.actionStart(getActivity(), "套票详情", map.get("biz_pt_id").toString(), "", "", "", "", "file:///android_asset/package_detail.html");
                }
            });
        }
    }

    /**
     * Shows single tickets; the price gets the currency prefix from resources and the count view
     * is hidden.
     */
    public class TicketAdapter extends UltimateRecycleAdapter {

        public TicketAdapter(Context context, List resList, int layItemId) {
            super(context, resList, layItemId);
        }

        public void convert(Object holderr, UltimateRecycleHolder helper, int position) {
            final Map map = (Map) holderr;

            helper.setText(R.id.tv_name, map.get("ticket_name"));
            helper.setText(R.id.tv_price, getString(R.string.text_rmb) + map.get("ticket_sale_price"));
            helper.setVisibility(R.id.tv_num, View.GONE);
            ImageUtils.showUrlImage(getApplicationContext(), "1", map.get("ticket_image").toString(), (ImageView) helper.getView(R.id.img));
            helper.setOnClickListener(R.id.lin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target depends on ticket_type. "3" opens the hotel page with the
                    // supplier id and today and tomorrow's dates. "1" opens the ticket page with
                    // the image and "0". "2" opens the session page with biz_sess_id,
                    // biz_ticket_id and today's date. Any other type does nothing on tap.
                    if (map.get("ticket_type").toString().equals("3")) {
                        TicketDetailsWebActivity.actionStart(getActivity(), "酒店详情", map.get("supplier_ticket_id").toString(), map.get("ticket_name").toString(), map.get("ticket_sale_price").toString(), startStrUrl, endStrUrl, "file:///android_asset/hotel_detail.html");
                    } else if (map.get("ticket_type").toString().equals("1")) {
                        Log.d("SearchFrag", map.get("supplier_ticket_id").toString());
                        TicketDetailsWebActivity.actionStart(getActivity(), "门票详情", map.get("supplier_ticket_id").toString(), map.get("ticket_name").toString(), map.get("ticket_sale_price").toString(), map.get("ticket_image").toString(), "0", "file:///android_asset/ticket_detail_v2.html");
                    } else if (map.get("ticket_type").toString().equals("2")) {
                        SeatSessDetailActivity.actionStart(getActivity(), "场次详情", map.get("biz_sess_id").toString(), "", "file:///android_asset/seat_sess_detail.html"
                                , map.get("biz_ticket_id").toString(), map.get("ticket_name").toString(), map.get("ticket_sale_price").toString(), map.get("ticket_image").toString(), startStrUrl);

                    }
                }
            });
        }
    }

}
