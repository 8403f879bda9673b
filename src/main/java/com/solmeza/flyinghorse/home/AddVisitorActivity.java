/*
 * Form screen that adds, edits or deletes one visitor through the /visitor endpoints. The is_add
 * extra picks the mode: "1" shows an empty add form, and any other value fills in name, ID number,
 * phone, id and default flag from the extras. onClick toggles the default flag, validates and
 * posts the form, or asks before deleting. onConnComplete then shows a toast for the request code,
 * sets result code 0x0002 and finishes. ChoseVisitorActivity checks that result code to reload its
 * list.
 */
package com.solmeza.flyinghorse.home;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.view.dialog.ParamAlertDialog;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.ButtonUtils;
import com.solmeza.flyinghorse.util.IconFontTextview;
import com.solmeza.flyinghorse.util.IdcardUtils;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.ToastTool;

public class AddVisitorActivity extends BaseNetActivity implements View.OnClickListener {
    private IconFontTextview ictvBack;
    private TextView tvTitle, tvRight, tvSave;
    private EditText etName, etId, etTel;
    private ImageView imgSelect;
    /**
     * is_default holds "1" for the default visitor and "2" otherwise; it starts as "2", so a new
     * visitor is not the default unless the user toggles it.
     */
    private String visitorId, is_default="2";
    /**
     * Its value 0x0002 equals ChoseVisitorActivity.REQUEST_CODE_VISITOR, which that screen
     * compares with the result code to decide whether to reload.
     */
    public static final int  REQUEST_CODE_ADDVISITOR = 0x0002;

    @Override
    public void onConnComplete(String result, int requestCode, Object... param) {
        // The codes match the openUrl calls in onClick: 1 is add, 2 is update and 3 is delete.
        switch (requestCode){
            case 1:
                ToastTool.showToast(AddVisitorActivity.this, "添加成功");
                break;
            case 3:
                ToastTool.showToast(AddVisitorActivity.this, "删除成功");
                break;
            case 2:
                ToastTool.showToast(AddVisitorActivity.this, "编辑成功");
                break;
        }
        // The result is set after every completed request, so the caller refreshes whichever
        // action just ran.
        setResult(REQUEST_CODE_ADDVISITOR);
        finish();
    }

    @Override
    protected void initView() {
        etName = (EditText) findViewById(R.id.et_name);
        etId = (EditText) findViewById(R.id.et_id);
        etTel = (EditText) findViewById(R.id.et_tel);

        imgSelect = (ImageView) findViewById(R.id.img_select);

        ictvBack = (IconFontTextview) findViewById(R.id.ictv_back);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSave = (TextView) findViewById(R.id.tv_save);

        // getStringExtra must not return null here; both launches in ChoseVisitorActivity pass "1"
        // or "0".
        if (getIntent().getStringExtra("is_add").equals("1")) {
            tvTitle.setText("添加游客");
            tvRight.setText("");
        } else {
            tvTitle.setText("编辑游客");
            etName.setText(getIntent().getStringExtra("name"));
            etId.setText(getIntent().getStringExtra("id_num"));
            etTel.setText(getIntent().getStringExtra("tel"));
            visitorId = getIntent().getStringExtra("id");
            is_default = getIntent().getStringExtra("is_default");
            // Only "1" and "2" change the icon; any other value leaves the layout's image, and
            // is_default keeps that value, so the toggle in onClick then has no matching branch.
            if (getIntent().getStringExtra("is_default").equals("2")) {
                imgSelect.setImageResource(R.drawable.icon_select);
            } else if (getIntent().getStringExtra("is_default").equals("1")) {
                imgSelect.setImageResource(R.drawable.icon_selected);
            }
            tvRight.setText("删除");
        }

        setOnClick(this, new int[]{R.id.tv_right, R.id.ictv_back, R.id.img_select, R.id.tv_save});
    }

    @Override
    public void onClick(View v) {
        // Returns early when ButtonUtils reports a fast double click for this view id, so that tap
        // sends nothing.
        if(ButtonUtils.isFastDoubleClick(v.getId())){
            return;
        }
        switch (v.getId()) {
            case R.id.img_select:
                if (is_default.equals("2")) {
                    imgSelect.setImageResource(R.drawable.icon_selected);
                    is_default = "1";
                } else if (is_default.equals("1")) {
                    imgSelect.setImageResource(R.drawable.icon_select);
                    is_default = "2";
                }
                break;
            case R.id.tv_save:
                // The checks run in this order: name, empty ID number, ID format, then phone. The
                // first one that fails shows its toast and returns without sending a request.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastTool.showToast(AddVisitorActivity.this, "请输入您的姓名");
                    return;
                }
                if (TextUtils.isEmpty(etId.getText().toString())) {
                    ToastTool.showToast(AddVisitorActivity.this, "请输入您的证件号");
                    return;
                }
                if(!IdcardUtils.validateCard(etId.getText().toString())){
                    ToastTool.showToast(AddVisitorActivity.this, "请输入正确的证件号");
                    return;
                }
                if (TextUtils.isEmpty(etTel.getText().toString())) {
                    ToastTool.showToast(AddVisitorActivity.this, "请输入手机号");
                    return;
                }

                // Add and update send the same fields, and update also sends biz_visitor_id.
                // visitor_type is fixed at "1", and the trailing 1 or 2 is the request code read
                // in onConnComplete.
                if (getIntent().getStringExtra("is_add").equals("1")) {
                    openUrl(Cons.URL.BASE + "/visitor/add", new RequestParams(new String[]{"token", "sign", "nonce_str", "visitor_name", "visitor_mobile", "visitor_type", "visitor_type_number", "is_default"},
                            new String[]{getToken(), NonceStr.getSign(), NonceStr.getNonceStr(), etName.getText().toString(), etTel.getText().toString(), "1", etId.getText().toString(), is_default}), 1);
                } else {
                    openUrl(Cons.URL.BASE + "/visitor/update", new RequestParams(new String[]{"token", "sign", "nonce_str", "biz_visitor_id", "visitor_name", "visitor_mobile", "visitor_type", "visitor_type_number", "is_default"},
                            new String[]{getToken(), NonceStr.getSign(), NonceStr.getNonceStr(), visitorId, etName.getText().toString(), etTel.getText().toString(), "1", etId.getText().toString(), is_default}), 2);
                }
                break;
            case R.id.tv_right:
                showDialog(1, new ParamAlertDialog(AddVisitorActivity.this)
                        .setTitle("是否删除该游客?")
                        .setOnParamAlertClickListener(new ParamAlertDialog.OnParamAlertClickListener() {
                            @Override
                            public void OnParamAlertClick(DialogInterface dialog, Object param, int which) {
                                // Deletion uses visitorId, which is set only in edit mode from the
                                // id extra.
                                openUrl(Cons.URL.BASE + "/visitor/delete", new RequestParams(new String[]{"token", "sign", "nonce_str", "biz_visitor_id"},
                                        new String[]{getToken(), NonceStr.getSign(), NonceStr.getNonceStr(), visitorId}), 3);
                                dialog.dismiss();
                            }
                        }));
                break;

            case R.id.ictv_back:
                finish();
                break;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_add_visitor;
    }
}
