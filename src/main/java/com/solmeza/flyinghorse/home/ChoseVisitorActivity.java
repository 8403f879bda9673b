/*
 * Lists the user's visitors from /visitor/index and returns the chosen one to the caller. openUrl
 * and onRefresh load the list with request code 1, whose result replaces mapList and installs a
 * new VisitorAdapter. Tapping a row returns it as JSON with its position under result code 0x0002.
 * A long press asks to delete with request code 2, after which the list is cleared and reloaded.
 * Add and edit open AddVisitorActivity, and its result reloads the list in onActivityResult.
 */
package com.solmeza.flyinghorse.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.dialog.ParamAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.NonceStr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChoseVisitorActivity extends BaseNetActivity implements View.OnClickListener, OnRefreshListener {
    private ReloadListView listView;
    private VisitorAdapter mVisitorAdapter;
    private TextView tvTitle;
    /**
     * Both click handlers index into mapList by position, so it must be the list the adapter
     * shows; each load replaces it.
     */
    private List<Map<String, Object>> mapList = new ArrayList<>();
    public static final int  REQUEST_CODE_VISITOR = 0x0002;
    /**
     * Holds the id of the last long-pressed row for the delete callback, which runs later when the
     * user confirms the dialog.
     */
    private String bizVisitorId;

    @Override
    public void onConnComplete(String result, int requestCode, Object... param) {
        switch (requestCode) {
            case 1:
                mapList.clear();
                // formatJson takes the list key from the response, and formatArray keeps the six
                // named fields for each visitor; these keys feed the adapter and the edit extras.
                mapList = JsonFormat.formatArray(JsonFormat.formatJson(result, new String[]{"list"}).get("list"), new String[]{"biz_visitor_id", "visitor_name", "visitor_mobile", "visitor_type", "visitor_type_number", "is_default"});
                listView.onRefreshComplete();
                // A new adapter on each load keeps it bound to the newly assigned mapList.
                mVisitorAdapter = new VisitorAdapter(mapList);
                listView.setAdapter(mVisitorAdapter);
                break;
            case 2:
                // Case 2 is a finished delete: the view is emptied first, then a full reload
                // fetches the updated list.
                mVisitorAdapter.clear();
                mVisitorAdapter.notifyDataSetChanged();
                onRefresh();
                break;
        }
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("选择游客");

        listView = (ReloadListView) findViewById(R.id.listview);
        listView.setOnRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> datum = mapList.get(position);
                Intent data = new Intent();
                // The whole row map with all six fields becomes a JSON string, which the caller
                // reads from the data extra.
                data.putExtra("data", new JSONObject(datum).toString());
                data.putExtra("position", position);
                setResult(REQUEST_CODE_VISITOR, data);
                finish();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final Map<String, Object> datum = mapList.get(position);
                bizVisitorId = datum.get("biz_visitor_id").toString();
                showDialog(1, new ParamAlertDialog(ChoseVisitorActivity.this)
                        .setMessage("是否删除该游客?")
                        .setOnParamAlertClickListener(new ParamAlertDialog.OnParamAlertClickListener() {
                            @Override
                            public void OnParamAlertClick(DialogInterface dialog, Object param, int which) {
                                openUrl(Cons.URL.BASE + "/visitor/delete", new RequestParams(new String[]{"token", "sign", "nonce_str", "biz_visitor_id"},
                                        new String[]{getToken(), NonceStr.getSign(), NonceStr.getNonceStr(), bizVisitorId}), 2);
                                dialog.dismiss();
                            }
                        }));
                Log.v("TAG", position + "?" + datum.get("biz_visitor_id").toString());
                return true;
            }
        });
        setOnClick(this, new int[]{R.id.ictv_back, R.id.tv_add_visitor});
    }

    @Override
    public void openUrl() {
        // Request code 1 sends the response to the list case in onConnComplete.
        openUrl(Cons.URL.BASE + "/visitor/index", 1, new RequestParams(new String[]{"token"}, new String[]{getToken()}), 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ictv_back:
                finish();
                break;
            case R.id.tv_add_visitor:
                Intent intent = new Intent(ChoseVisitorActivity.this, AddVisitorActivity.class);
                intent.putExtra("is_add", "1");
                startActivityForResult(intent, REQUEST_CODE_VISITOR);
                break;
        }
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AddVisitorActivity sets result code 0x0002 after any add, edit or delete, which matches
        // REQUEST_CODE_VISITOR. Other results, such as returning with back, leave the list as it
        // is.
        if (resultCode == REQUEST_CODE_VISITOR) {
            // mVisitorAdapter exists only after a first load, and a non-empty mapList means that
            // load has happened, so the size check guards the clear.
            if (mapList.size() > 0) {
                mVisitorAdapter.clear();
                mVisitorAdapter.notifyDataSetChanged();
            }
            onRefresh();
        }
    }

    class VisitorAdapter extends CommonAdapter {

        public VisitorAdapter(List<Map<String, Object>> mapList) {
            super(ChoseVisitorActivity.this, mapList, R.layout.item_chose_visitor);
            notifyDataSetChanged();
        }

        @Override
        protected void convert(Object item, Holder hd, int position) {
            final Map<String, Object> bean = (Map<String, Object>) item;
            hd.setText(R.id.tv_visitor_name, bean.get("visitor_name"));
            hd.setText(R.id.tv_visitor_id, bean.get("visitor_type_number"));
            hd.setText(R.id.tv_visitor_tel, bean.get("visitor_mobile"));
            // toString requires is_default in every row; "1" marks the default visitor and shows
            // its tag.
            if (bean.get("is_default").toString().equals("1")) {
                hd.setVisibility(R.id.tv_default, View.VISIBLE);
            } else {
                hd.setVisibility(R.id.tv_default, View.GONE);
            }
            hd.setOnClickListener(R.id.img_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras use the keys AddVisitorActivity reads in edit mode, and is_add
                    // "0" selects that mode.
                    Intent intent = new Intent(ChoseVisitorActivity.this, AddVisitorActivity.class);
                    intent.putExtra("is_add", "0");
                    intent.putExtra("name", bean.get("visitor_name").toString());
                    intent.putExtra("id_num", bean.get("visitor_type_number").toString());
                    intent.putExtra("id", bean.get("biz_visitor_id").toString());
                    intent.putExtra("tel", bean.get("visitor_mobile").toString());
                    intent.putExtra("is_default", bean.get("is_default").toString());
                    startActivityForResult(intent, REQUEST_CODE_VISITOR);
                }
            });
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_chose_visitor;
    }

}
