package com.solmeza.flyinghorse.home;

import com.solmeza.flyinghorse.home.activity.ShopActivity;

/**
 * 活动页（路由 NationlActivityVC）：ShopActivity（活动套票列表 ShopActivityFrag）的另一个路由入口。
 */
public class SpecialActivity extends ShopActivity {
    // Cons.SourceUrl 里没有与这个路由对应的 H5 页面（唯一空着的 diy.html 属于 DiyVC/DiyFragment），
    // 代码里也没有“专题/国家活动”之类的页面；离它最近的是“活动”列表 ShopActivityFrag（/diy/index，
    // 条目为活动套票、“活动时间”），即兄弟路由 HomeActivityVC 打开的 ShopActivity，所以不另加行为。
}
