/*
 * Opens a notice detail directly: it reuses LoginActivity but overrides initEvent to start
 * UserAgreementFrag with the detail URL, passing the "key" extra as app_notify_id, the same
 * arguments NoticeListFrag builds on a row tap.
 */
package com.solmeza.flyinghorse.home;

import android.os.Bundle;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.person.UserAgreementFrag;

/**
 * 通过公告进入
 */

public class NotifyActivity extends LoginActivity{

    @Override
    public void initEvent(Bundle savedInstanceState) {
        Bundle b=new Bundle();
        b.putStringArray("keys",new String[]{"app_notify_id"});
        b.putStringArray("values",new String[]{getIntent().getExtras().getString("key")});
        startFragment(new UserAgreementFrag().setArgument(new String[]{"s_title","s_url"},
                new Object[]{"公告详情",Cons.URL.BASE+"/notify/detail"}).appendArguments(b),true);
    }
}
