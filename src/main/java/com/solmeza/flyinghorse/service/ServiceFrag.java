/*
 * Shows a customer-service screen: a pull-to-refresh list of question categories, each expanded to
 * show its questions, with two buttons that open a message page and a call page. openUrl posts the
 * session token to the customer index endpoint with request code 1, and a pull repeats it.
 * onConnComplete splits the JSON result into group maps and per-group child lists keyed by group
 * position, then hands both to the inner adapter. The adapter shows or hides each question's
 * answer from the is_show flag kept in dataBean, which onResponse fills separately. The adapter's
 * group and child positions must therefore line up with dataBean's lists.
 */
package com.solmeza.flyinghorse.service;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.CompatPtrFrame;
import com.bellebex.ultimatefram.view.listview.CustomExpandableListView;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.google.gson.Gson;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.bean.ServiceIndexBean;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.IconFontTextview;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceFrag extends UltimateNetFrag implements OnRefreshListener, View.OnClickListener {
    private CustomExpandableListView lv;

    /**
     * Group rows as parsed maps; index i is the group position the adapter uses.
     */
    private List<Map<String, Object>> mGroup = new ArrayList<Map<String, Object>>();
    /**
     * Child lists keyed by group position; key i holds the questions of mGroup entry i.
     */
    private Map<Integer, List> mChildren = new ArrayMap<>();

    /**
     * Parsed copy of the index response; it stores each question's is_show flag, which decides
     * whether that question's answer is visible.
     */
    private ServiceIndexBean dataBean;

    @Override
    protected void initView() {
        setFlexLeftText("");
        setFlexTitle(getString(R.string.text_service));
        lv = (CustomExpandableListView) findViewById(R.id.expandableListView);
        ((CompatPtrFrame) findViewById(R.id.ptr_refresh)).addOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_leave_comments:
                startActivity(MessageConsultationActivity.class, false);
                break;
            case R.id.lin_service_call:
                startActivity(ServiceCallActivity.class, false);
                break;
        }
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mGroup = new ArrayList<Map<String, Object>>();
        mChildren = new HashMap<Integer, List>();
        setOnClick(this, R.id.lin_service_call, R.id.lin_leave_comments);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/customer/index", 1
                , new RequestParams(new String[]{"token"},
                        new String[]{getSessId()}), false);
    }

    @Override
    public void onResponse(String url, int requestCode, Object... object) {
        super.onResponse(url, requestCode, object);
        Log.d("ServiceFrag", url);
        Gson gson = new Gson();
        // Only a string containing "data" is parsed; otherwise dataBean keeps its previous value,
        // which may still be null.
        if (url.contains("data")) {
            dataBean = gson.fromJson(url, ServiceIndexBean.class);
        }

    }

    @Override
    public void onConnComplete(String result, int requestCode, Object[] object) {


        // Clearing first keeps a refresh from appending to the groups of the previous load.
        mGroup.clear();
        mChildren.clear();
        // Each array element becomes one group map; its "question" value is itself an array, which
        // is parsed below into that group's children.
        List<Map<String, Object>> items = JsonFormat.formatArray(result, new String[]{"name", "question", "customer_question_type_id", "icon"});
        Map<Integer, List> childrenMap = new HashMap<Integer, List>();
        // Example: a result with 2 categories yields childrenMap {0: questions of category 0, 1:
        // questions of category 1}.
        for (int i = 0; i < items.size(); i++) {
            List<Map<String, Object>> map2 = JsonFormat.formatArray(
                    items.get(i).get("question"),
                    new String[]{"customer_question_type_id", "question", "answer", "customer_question_type_id"});
            childrenMap.put(i, map2);
        }


        // Group and child entries share the same index i, which is how getChildrenCount and
        // getChild find a group's questions.
        for (int i = 0; i < items.size(); i++) {
            mGroup.add(items.get(i));
            mChildren.put(i, childrenMap.get(i));
        }

        // A new adapter is set on each load, so the list rebinds against the fresh collections.
        lv.setAdapter(new MyExpandableAdapter(mGroup, mChildren));

        //始终展开
        for (int i = 0; i < mGroup.size(); i++) {
            lv.expandGroup(i);
        }

        dismissProgressDialog();


    }

    @Override
    public void onConnError(String result, int requestCode, Object[] object) {
        // Only request code 0 reaches the base error handling; a failed load (code 1) is told to
        // the user. Errors for every other code stop here with no further action.
        if (requestCode == 0) {
            super.onConnError(result, requestCode, object);
        } else if (requestCode == 1) {
            toast(result);
        }
    }

    @Override
    public void onRefresh() {
        openUrl();
    }


    /**
     * Adapter over the group list and the position-keyed child map; answer visibility comes from
     * the fragment's dataBean, not from the adapter's own data.
     */
    class MyExpandableAdapter extends BaseExpandableListAdapter {
        private List<Map<String, Object>> mGroup = new ArrayList<Map<String, Object>>();
        private Map<Integer, List> mChildren = new ArrayMap<>();

        public MyExpandableAdapter(List<Map<String, Object>> group,
                                   Map<Integer, List> children) {
            this.mGroup = group;
            this.mChildren = children;
        }


        //返回组个数
        @Override
        public int getGroupCount() {
            return mGroup.size();
        }

        //返回子选项个数
        @Override
        public int getChildrenCount(int groupPosition) {
            // Looks up the child list by group position, so every group index needs an entry in
            // mChildren.
            return mChildren.get(groupPosition).size();
        }

        //返回组对象
        @Override
        public Object getGroup(int groupPosition) {
            return mGroup.get(groupPosition);
        }

        //返回子选项对象
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mChildren.get(groupPosition).get(childPosition);
        }

        //返回组id
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        //返回子选项id
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }


        //返回具体的视图对象
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates the title layout only for a
            // fresh row.
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_service_title, null);
            }
            IconFontTextview icon = (IconFontTextview) convertView.findViewById(R.id.ictv_icon);
            // The icon value is matched by substring against a fixed set of codes, each shown with
            // the string resource of the same name; an unmatched value falls back to the e6ef
            // resource.
            String iconStr = mGroup.get(groupPosition).get("icon").toString();
            if (iconStr.contains("e646")) {
                icon.setText(getString(R.string.e646));
            } else if (iconStr.contains("e6a7")) {
                icon.setText(getString(R.string.e6a7));
            } else if (iconStr.contains("e604")) {
                icon.setText(getString(R.string.e604));
            } else if (iconStr.contains("e679")) {
                icon.setText(getString(R.string.e679));
            } else if (iconStr.contains("e613")) {
                icon.setText(getString(R.string.e613));
            } else if (iconStr.contains("e6ef")) {
                icon.setText(getString(R.string.e6ef));
            } else if (iconStr.contains("e6ad")) {
                icon.setText(getString(R.string.e6ad));
            } else {
                icon.setText(getString(R.string.e6ef));
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
            tv.setText(mGroup.get(groupPosition).get("name").toString());
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // The cast relies on onConnComplete having stored each child as a map with "question"
            // and "answer" keys.
            final Map<String, Object> child = (Map<String, Object>) mChildren.get(groupPosition).get(childPosition);
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_service_content, null);
            }
            final TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            tv_content.setText(child.get("answer").toString());
            final TextView title = (TextView) convertView.findViewById(R.id.tv_title);
            title.setText(child.get("question").toString());

            final IconFontTextview child_ictv = (IconFontTextview) convertView.findViewById(R.id.ictv);
            // A tap flips the question's is_show in dataBean, "0" to "1" and any other value to
            // "0", then notifyDataSetChanged rebinds the rows so the branch below applies the new
            // state.
            child_ictv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataBean.getData().get(groupPosition).getQuestion().get(childPosition).getIs_show().equals("0")) {
                        dataBean.getData().get(groupPosition).getQuestion().get(childPosition).setIs_show("1");
                    } else {
                        dataBean.getData().get(groupPosition).getQuestion().get(childPosition).setIs_show("0");
                    }
                    notifyDataSetChanged();
                }
            });
            // is_show "1" shows the answer under a multi-line title, and "0" hides the answer and
            // keeps the title to one line; rows are recycled, so any other value leaves the state
            // the view was last bound with.
            if (dataBean.getData().get(groupPosition).getQuestion().get(childPosition).getIs_show().equals("1")) {
                child_ictv.setText(getString(R.string.text_service_up));
                tv_content.setVisibility(View.VISIBLE);
                title.setSingleLine(false);
            } else if (dataBean.getData().get(groupPosition).getQuestion().get(childPosition).getIs_show().equals("0")) {
                title.setSingleLine(true);
                tv_content.setVisibility(View.GONE);
                child_ictv.setText(getString(R.string.text_service_down));
            }

            return convertView;
        }

        //是否选中子选项
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Looks up a public static field of R.string by name through reflection and returns its int
     * id; for example, the name "e646" gives the value of R.string.e646. A missing or unreadable
     * field yields 0.
     */
    public static int getResourdIdByResourdName(Context ctx, String resourcedName) {
        int id = 0;
        try {
            Class<?> classes = R.string.class;
            Field field = classes.getField(resourcedName);
            field.setAccessible(true);
            try {
                id = field.getInt(null);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                // 读取失败时返回0
            }
        } catch (NoSuchFieldException e) {
            // 找不到资源时返回0
        }

        return id;
    }

    @Override
    public int setContentView() {
        return R.layout.frag_custom_service;
    }
}
