/*
 * Swipe-list fragment that loads visitor data and hands a tapped row back to the host as JSON.
 * openUrl and onRefresh request /visitor/index with request code 0. The response completes the
 * refresh and feeds the addrelist array to the adapter, and an error for that request clears the
 * list. Each row gets one red delete swipe item, and tapping a row sets a result for
 * REQUEST_CODE_ADDRESS. Back and the left bar button set RESULT_OK with no data.
 */
package com.solmeza.flyinghorse.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateSwipeListFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenu;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuCreator;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuItem;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuListView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;

import java.util.Map;

import org.json.JSONObject;

public class ChoseVisitorFrag extends UltimateSwipeListFrag implements SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener, OnRefreshListener {

    public final static int REQUEST_CODE = 51;
    public final static int REQUEST_CODE_ADDRESS = 0x0001;
    /**
     * Taken from the superclass in initEvent after super.initEvent has run; the response and error
     * handlers use it.
     */
    private CommonAdapter adapter;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        adapter = getAdapter();

        setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, int position) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(R.color.c_ef4437);
                deleteItem.setWidth(85);
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(getResources().getColor(android.R.color.white));
                deleteItem.setTitleSize(55);
                menu.addMenuItem(deleteItem);
            }
        });

        setOnMenuItemClickListener(this);
        setOnItemClickListener(this);
        setOnRefreshListener(this);
    }

    @Override
    public void openUrl() {
        // request code 0 loads the visitor list
        openUrl(Cons.URL.BASE + "/visitor/index", 0, new RequestParams(new String[]{"token"}, new String[]{getSessId()}));
    }

    @Override
    protected void convertItem(Object item, Holder hd, int position) {

    }

    @Override
    public void onConnComplete(String result, int requestCode, Object... param) {
        switch (requestCode) {
            // REQUEST_CODE_ADDRESS is 1, and its completion only triggers a reload; every other
            // code, including 0, is treated as list data.
            case REQUEST_CODE_ADDRESS:
                openUrl();
                break;
            default:
                onRefreshComplete();
                // The response's addrelist array is formatted with all of its fields and passed to
                // addAllDatum together with true.
                adapter.addAllDatum(JsonFormat.formatAllArray(JsonFormat.formatJson(result, new String[]{"addrelist"}).get("addrelist")), true);
                break;
        }
    }

    @Override
    public void onConnError(String result, int requestCode, Object... param) {
        switch (requestCode) {
            // Only a failed list load clears the rows; errors for code 1 are ignored, and any
            // other code does nothing.
            case 0:
                super.onConnError(result, requestCode, param);
                adapter.clear();
                break;
            case REQUEST_CODE_ADDRESS:
                break;
        }
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_chose_visitor;
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down is consumed here: it sets RESULT_OK with no data and returns true, so
        // the superclass does not handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setActivityResult(Activity.RESULT_OK, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeftClickListener() {
        setActivityResult(Activity.RESULT_OK, null);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        Map<String, Object> datum = (Map<String, Object>) adapter.getItem(position);
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> datum = (Map<String, Object>) parent.getItemAtPosition(position);
        Intent data = new Intent();
        // The row map is turned into JSON for the data extra, along with its position, in the same
        // shape ChoseVisitorActivity returns.
        data.putExtra("data", new JSONObject((Map<String, Object>) parent.getItemAtPosition(position)).toString());
        data.putExtra("position", position);
        setResult(REQUEST_CODE_ADDRESS, Activity.RESULT_OK, data);
    }

    @Override
    public void onRefresh() {
        openUrl();
    }
}
