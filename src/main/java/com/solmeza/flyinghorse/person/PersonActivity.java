package com.solmeza.flyinghorse.person;

import com.solmeza.flyinghorse.common.BaseFlexActivity;

/**
 * “我的”一侧的通用 Fragment 容器（票券、订单、资料、反馈、设置等），由框架的跳转 extras 打开：
 * "what_ultimate_key"="key_ultimate_frag_jump"，"ultimate_jump_class"=Fragment 类；UltimateActivity 在 onCreate 里建出该
 * Fragment 放进 android.R.id.content，其余 extras 原样成为它的 arguments（本页没有布局，不发请求）。
 * 用应用的基类而不是框架的 SingleActivity，是为了登记在 ActivityCollector 里（退出登录时一并关闭）。
 */
public class PersonActivity extends BaseFlexActivity {
}
