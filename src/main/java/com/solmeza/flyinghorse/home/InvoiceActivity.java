/*
 * Collects invoice details and either returns them to the caller as a JSON string or submits them
 * to the server. Form state lives in three string flags, invoice, is_company and is_paper, each
 * "1" or "2". initView seeds the flags and fields from intent extras when the "invoice" extra is
 * "1". After that the radio group, the paper switch and the need/no-need buttons update the flags.
 * When the intent carries an "operate" extra, saving posts to the endpoint named by the "function"
 * extra and the server response opens the order details. Otherwise the data goes back through
 * setResult.
 */
package com.solmeza.flyinghorse.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.person.MyOrderDetailsActivity;
import com.solmeza.flyinghorse.util.SwitchButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发票添加，修改页面
 */

public class InvoiceActivity extends BaseNetActivity implements View.OnClickListener
        ,RadioGroup.OnCheckedChangeListener{
    /**
     * Passed as the result code of setResult in both return paths.
     */
    public static int REQUEST_CODE=4;
    private TextView tvNeed,tvSave,tvNoneed,tvTitle;
    private boolean isPersonal=true;
    /**
     * invoice "1" means an invoice is wanted and "2" means none; is_company "1" is personal
     * (company fields hidden) and "2" is company (tax fields required); is_paper "1" means the
     * switch is on.
     */
    private String invoice="1",is_company="1",is_paper="2";
    private EditText etHead,etTel,etTin,etAcount,etAddress;
    private LinearLayout linCompany,linInvoice;
    private RadioGroup rgPersonal;
    private SwitchButton switchButton;

    @Override
    protected int setContentView() {
        return R.layout.activity_invoice;
    }

    @Override
    protected void initView() {
        // Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
        // keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        tvNeed=(TextView)findViewById(R.id.tv_need);
        tvSave=(TextView)findViewById(R.id.tv_save);
        tvNoneed=(TextView)findViewById(R.id.tv_noneed);
        tvTitle=(TextView)findViewById(R.id.tv_title);
        etHead=(EditText)findViewById(R.id.et_head);
        etTel=(EditText)findViewById(R.id.et_tel);
        etTin=(EditText)findViewById(R.id.et_tin);
        etAcount=(EditText)findViewById(R.id.et_acount);
        etAddress=(EditText)findViewById(R.id.et_address);
        linCompany=(LinearLayout)findViewById(R.id.lin_company);
        linInvoice=(LinearLayout)findViewById(R.id.lin_invoice);
        rgPersonal=(RadioGroup)findViewById(R.id.rg_is_personal);
        switchButton=(SwitchButton)findViewById(R.id.switch_bt);
        rgPersonal.setOnCheckedChangeListener(this);
        tvTitle.setText("填写发票");
        // Read with no null check, so callers must always pass "invoice"; when it is "1",
        // "is_company" and "is_paper" must also be present, since equals is called on them.
        invoice=getIntent().getStringExtra("invoice");
        if (invoice.equals("1")){
            is_company=getIntent().getStringExtra("is_company");
            is_paper=getIntent().getStringExtra("is_paper");
            // Any value other than "1" is treated as a company invoice and shows the company
            // fields.
            if (is_company.equals("1")){
                rgPersonal.check(R.id.rp_yes);
                linCompany.setVisibility(View.GONE);
            }else{
                rgPersonal.check(R.id.rp_no);
                linCompany.setVisibility(View.VISIBLE);
            }
            Log.d("is_paper1",is_paper);
            if (is_paper.equals("1")){
                switchButton.setChecked(true);
            }else{
                switchButton.setChecked(false);
            }
            etHead.setText(getIntent().getStringExtra("buyername"));
            etTel.setText(getIntent().getStringExtra("phone"));
            etTin.setText(getIntent().getStringExtra("taxnum"));
            etAcount.setText(getIntent().getStringExtra("account"));
            etAddress.setText(getIntent().getStringExtra("address"));
        }
        // Only the presence of the "operate" key matters, not its value; it also switches tv_save
        // to direct submission.
        if (getIntent().getExtras().containsKey("operate"))
        tvSave.setText("确认开票");

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        switchButton.setmOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChanged(boolean isChecked) {
                // Only the switch writes is_paper after startup: on gives "1", off gives "2".
                if (isChecked){
                    is_paper="1";
                }else{
                    is_paper="2";
                }
            }
        });
        setOnClick(this,R.id.ictv_back,R.id.tv_save,R.id.tv_need,R.id.tv_noneed);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ictv_back:
                finish();
                break;
            case R.id.tv_save:
                // Saving always marks an invoice as wanted, even after tv_noneed was shown.
                invoice="1";
                // Title and phone are required for every invoice; tax number, bank account and
                // address are checked only when is_company is "2".
                if (etHead.getText().toString().equals("")){
                    showToast("请填写发票抬头");
                    return;
                }
                if (etTel.getText().toString().equals("")){
                    showToast("请填写手机号");
                    return;
                }
                if (is_company.equals("2")){
                    if (etTin.getText().toString().equals("")){
                        showToast("请填写税号");
                        return;
                    }
                    if (etAcount.getText().toString().equals("")){
                        showToast("请填写银行账号");
                        return;
                    }
                    if (etAddress.getText().toString().equals("")){
                        showToast("请填写公司地址");
                        return;
                    }
                }
                // Return mode: all fields are packed into JSON, including the company fields for a
                // personal invoice, which then hold whatever text is in them.
                if(!getIntent().getExtras().containsKey("operate")){
                    Intent intent=new Intent();
                    Map<String, Object> datamap = new HashMap<>();
                    datamap.put("invoice", invoice);
                    datamap.put("is_company", is_company);
                    datamap.put("buyername", etHead.getText().toString());
                    datamap.put("taxnum", etTin.getText().toString());
                    datamap.put("account", etAcount.getText().toString());
                    datamap.put("address", etAddress.getText().toString());
                    datamap.put("phone", etTel.getText().toString());
                    datamap.put("is_paper", is_paper);
                    intent.putExtra("data", new JSONObject(datamap).toString());
                    setResult(REQUEST_CODE,intent);
                    finish();
                    // Leaves the switch here so the server request below runs only in "operate"
                    // mode.
                    break;
                }
                // Parameter names and values are parallel arrays in matching order. The second
                // name comes from the "param" extra and its value from "biz_order_id", so "param"
                // = "order_id" sends order_id=<biz_order_id>. is_paper is not among the
                // parameters.
                showProgressDialog(this);
                openUrl(Cons.URL.BASE+"/"+getIntent().getStringExtra("function"),new RequestParams(
                        new String[]{"token",getIntent().getStringExtra("param"),"invoice","is_company","buyername","taxnum",
                        "account","phone","address"}, new String[]{getToken(),getIntent().getStringExtra("biz_order_id")
                       ,invoice,is_company,etHead.getText().toString(),etTin.getText().toString(),etAcount.getText().toString(),
                        etTel.getText().toString(),etAddress.getText().toString()}));
                break;
            // Only changes the highlight and shows the fields; the activity stays open.
            case R.id.tv_need:
                invoice="1";
                tvNeed.setTextColor(0xffe4a766);
                tvNeed.setBackground(getResources().getDrawable(R.drawable.bg_stoke_e4a766_corner_5));
                tvNoneed.setTextColor(0xff333333);
                tvNoneed.setBackground(getResources().getDrawable(R.drawable.bg_stoke_333333_corner_3));
                linInvoice.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_noneed:
                // Declining returns at once with invoice "2" and the current field text, skipping
                // all field checks.
                invoice="2";
                tvNeed.setTextColor(0xff333333);
                tvNeed.setBackground(getResources().getDrawable(R.drawable.bg_stoke_333333_corner_3));
                tvNoneed.setTextColor(0xffe4a766);
                tvNoneed.setBackground(getResources().getDrawable(R.drawable.bg_stoke_e4a766_corner_5));
                linInvoice.setVisibility(View.GONE);
                Intent intent=new Intent();
                Map<String, Object> datamap = new HashMap<>();
                datamap.put("invoice", invoice);
                datamap.put("is_company", is_company);
                datamap.put("buyername", etHead.getText().toString());
                datamap.put("taxnum", etTin.getText().toString());
                datamap.put("account", etAcount.getText().toString());
                datamap.put("address", etAddress.getText().toString());
                datamap.put("phone", etTel.getText().toString());
                datamap.put("is_paper", is_paper);
                intent.putExtra("data", new JSONObject(datamap).toString());
                setResult(REQUEST_CODE,intent);
                finish();
                break;
        }
    }

    @Override
    public void onConnComplete(String jsonStr, int tag, Object... args) {
        // The response body is not read; any completed request shows the submitted toast and
        // closes the page.
        dismissProgressDialog();
        showToast("开票请求已提交");
        // In "operate" mode the order details page for this order opens before finishing.
        if (getIntent().getExtras().containsKey("operate"))
            MyOrderDetailsActivity.actionStart(this,getIntent().getStringExtra("biz_order_id"));
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // rp_yes sets personal ("1") and hides the company fields; rp_no sets company ("2") and
        // shows them.
        switch (i){
            case R.id.rp_yes:
                is_company="1";
                linCompany.setVisibility(View.GONE);
                break;
            case R.id.rp_no:
                is_company="2";
                linCompany.setVisibility(View.VISIBLE);
                break;
        }
    }

}
