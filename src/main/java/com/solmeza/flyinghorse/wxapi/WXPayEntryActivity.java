package com.solmeza.flyinghorse.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.PayHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.solmeza.flyinghorse.common.BaseActivity;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.v3.activity.order.OrderListActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderPaySuccessActivity;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this one, not the intent that
		// first started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public int setContentView() {
		return 0;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		api = PayHelper.createWXAPI(this, (String) PayHelper.WXPayConstants.getWXPayParams().get("wx_appID"));
        api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// 5: WeChat pay command
		if (req.getType() == 5) {
			// Same routing as a successful onResp, then the activity closes.
			if (PayHelper.tag.contains("FeiMa://push")){
				ArouterUriKey.Go(PayHelper.tag);
			}
			else {
				Intent intent = new Intent(this, OrderPaySuccessActivity.class);
				intent.putExtra("biz_order_id", PayHelper.tag);
				startActivity(intent);
			}
			finish();
		}

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("wxpayentry", "errStr:" + resp.errStr + "   errCode" + resp.errCode);

		if (resp.getType() == 5) {
			// errCode -2 is a user cancel: a message is posted and, unless the tag is a push
			// route, the order list opens with type "0".
			if (resp.errCode == -2) {
				MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, "用户中途取消支付操作",
						null), 94208);
				if (!PayHelper.tag.contains("FeiMa://push")){
					Intent intent = new Intent(WXPayEntryActivity.this, OrderListActivity.class);
					intent.putExtra("type","0");
					startActivity(intent);
				}
				finish();
			} else if (resp.errCode == 0) {
				// A tag of exactly "0" only posts a success message and opens no screen.
				if (PayHelper.tag.equals("0")) {
					MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, "购买成功", null),
							94208);
				} else {
					if (PayHelper.tag.contains("FeiMa://push")){
						ArouterUriKey.Go(PayHelper.tag);
					}
					else {
						Intent intent = new Intent(this, OrderPaySuccessActivity.class);
						intent.putExtra("biz_order_id", PayHelper.tag);
						startActivity(intent);
					}
				}
				finish();
			} else {
				UltimateLogger.d("errStr:" + resp.errStr + "   errCode" + resp.errCode);
				MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, "未知异常", null),
						94208);
				finish();
			}
		}
	}
}
