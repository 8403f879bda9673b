package com.bellebex.ultimatefram.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Ui;
import com.solmeza.flyinghorse.v3.activity.order.OrderListActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderPaySuccessActivity;
import com.solmeza.flyinghorse.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat payment: the request PayHelper hands to WeChat, and the pay entry screen, which does nothing until a pay
 * result arrives: here only the test itself delivers one (there is no WeChat app).
 */
@RunWith(AppTestRunner.class)
public class WeChatPayTest {

	@After
	public void resetTag() {
		PayHelper.tag = "0";
	}

	@Test
	public void paymentStaysUnpaidUntilTheTestDeliversAResult() {
		FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// as the order screens do: the order id in PayHelper.tag, the server's pay_info handed on
		PayHelper.tag = "1001";
		PayHelper.wxPay(screen, Collections.singletonMap("prepayid", (Object) "wx201"));
		PayReq request = (PayReq) WXAPIFactory.getLastRequest();
		assertEquals("wx_app_id_placeholder", request.appId);
		assertEquals("1000000000", request.partnerId);
		assertEquals("wx201", request.prepayId);
		assertEquals(32, request.sign.length());

		Ui.waitUntil("anything WeChat might answer", () -> true);
		assertNull(shadowOf(screen).getNextStartedActivity());
		WXPayEntryActivity opened = Robolectric.buildActivity(WXPayEntryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)).setup().get();
		assertFalse("no pay result, nothing happens", opened.isFinishing());
		assertNull(shadowOf(opened).getNextStartedActivity());

		// cancelled: back to the unpaid orders
		WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class, result(-2)).setup().get();
		Intent orders = shadowOf(cancelled).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals("0", orders.getStringExtra("type"));
		assertTrue(cancelled.isFinishing());
		Ui.waitUntil("cancel toast", () -> "用户中途取消支付操作".equals(ShadowToast.getTextOfLatestToast()));

		// paid: the order's success screen
		WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class, result(0)).setup().get();
		Intent success = shadowOf(paid).getNextStartedActivity();
		assertEquals(OrderPaySuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals("1001", success.getStringExtra("biz_order_id"));
	}

	/** A pay response as WeChat would deliver it to the entry screen (the stand-in's extras). */
	private static Intent result(int errCode) {
		return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 5)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
	}
}
