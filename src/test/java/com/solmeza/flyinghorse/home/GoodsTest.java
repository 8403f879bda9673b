package com.solmeza.flyinghorse.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The goods shop (GoodsFrag in home.HomeActivity, GoodsWebActivity and the server's goods page), against the backend
 * stand-in.
 */
@RunWith(AppTestRunner.class)
public class GoodsTest {

    @Test
    public void goodsListOpensTheServersGoodsPageWhichOrders() throws Exception {
        String token = Session.login(Session.MEMBER);
        GoodsWebActivity detail = openGoods(0);
        WebView web = detail.findViewById(R.id.webview);

        // the page comes from the server the app is set to (no fixed LAN address), and it exists there
        String page = AppTestRunner.SERVER + "/static/goods/goodDetail.html";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("getPackageInfo"));
        }
        // once loaded it is told the session, the goods id and where its details are, which only runs with JavaScript on
        assertTrue(web.getSettings().getJavaScriptEnabled());
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertEquals("javascript:getSetting('" + token + ",901," + AppTestRunner.SERVER + "/home/goods/goods/detail')",
                shadowOf(web).getLastLoadedUrl());

        // the page's buy button: an order for two
        bridge(detail).getPackageInfo("2", LocalDate.now().toString());
        Ui.waitUntil("the order", () -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Session.post("/home/goods/goods/detail", "sess_id=" + token + "&id=901").contains("\"ticket_sailed\":2"));
    }

    @Test
    public void goodsOrderBeyondTheStockIsRefused() throws Exception {
        String token = Session.login(Session.MEMBER);
        GoodsWebActivity detail = openGoods(1);
        bridge(detail).getPackageInfo("11", LocalDate.now().toString());
        Ui.waitUntil("the refusal", () -> "库存不足，仅剩10件".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Session.post("/home/goods/goods/detail", "sess_id=" + token + "&id=902").contains("\"ticket_sailed\":0"));
    }

    /** GoodsFrag in HomeActivity, then the detail of its row at position. */
    private static GoodsWebActivity openGoods(int position) {
        HomeActivity shop = Robolectric.buildActivity(HomeActivity.class, HomeTabTest.jump(GoodsFrag.class)).setup().get();
        RecyclerView list = shop.findViewById(R.id.ultimate_list);
        Ui.waitUntil("the goods", () -> list.getChildCount() == 2);
        assertEquals("天门山纪念徽章", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("飞马毛绒公仔", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(position).performClick();
        Intent intent = Ui.started(GoodsWebActivity.class);
        assertEquals("商品详情", intent.getStringExtra("title"));
        return Robolectric.buildActivity(GoodsWebActivity.class, intent).setup().get();
    }

    private static GoodsWebActivity.JavaScriptinterface bridge(GoodsWebActivity detail) {
        return (GoodsWebActivity.JavaScriptinterface) shadowOf((WebView) detail.findViewById(R.id.webview)).getJavascriptInterface("android");
    }
}
