/*
 * Refund-request form: confirm posts the token, the biz_order_id from the fragment arguments and
 * the typed reason to the refund endpoint. The caller must put biz_order_id into the arguments, or
 * reading it fails.
 */
package com.solmeza.flyinghorse.person;

import android.view.View;
import android.widget.EditText;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;

public class RefundApplyFrag extends UltimateNetFrag implements View.OnClickListener{
    private EditText etReason;
    @Override
    protected int setContentView() {
        return R.layout.farg_refund_apply;
    }

    @Override
    protected void initView() {
        setFlexTitle("退款申请");
        setOnFlexibleClickListener();
        setOnClick(this,R.id.tv_confirm);
        etReason=(EditText)findViewById(R.id.et_reason);
    }

    @Override
    public void onConnComplete(String result, int what, Object... args) {
        // Any completed reply is reported as success and closes the page with result code 1, which
        // makes the order list reload. The reply body is not read.
        toast("申请成功");
        setResultCode(1);
        onLeftClickListener();
    }

    @Override
    public void onClick(View view) {
        // Only an empty reason is rejected with a toast; a reason of just spaces is sent, because
        // the text is not trimmed.
        if(!etReason.getText().toString().equals("")){
            openUrl(Cons.URL.BASE + "/order/refund",
                    new RequestParams(new String[]{"token", "biz_order_id","refund_reason"},
                            new String[]{this.getSessId(),getArguments().get("biz_order_id").toString(),etReason.getText().toString()}));
        }else {
            toast("请填写退款理由");
        }
    }
}
