/*
 * Routes an incoming link to one of two in-app web fragments. initEvent reads a title, a url and
 * two flags from the launching intent's extras, and marks push-scheme links as not inner pages. It
 * starts UserAgreementRemoteFrag for remote-flagged, shopping-mall or diy links, and
 * UserAgreementFrag for all others. onResume keeps the soft keyboard hidden each time the screen
 * returns.
 */
package com.solmeza.flyinghorse.home;

import android.os.Bundle;
import android.view.WindowManager;

import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.person.UserAgreementFrag;
import com.solmeza.flyinghorse.person.UserAgreementRemoteFrag;

public class AdActivity extends BaseNetActivity {
    static Boolean DEBUG = false;
    @Override
    public void onConnComplete(String result, int requestCode, Object... param) {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        Bundle bundle = new Bundle();
        // The extras bundle and the url string are used without a null check, so the caller must
        // always supply url.
        String title =  getIntent().getExtras().getString("title");
        String url =  getIntent().getExtras().getString("url");
        Boolean designated =  getIntent().getExtras().getBoolean("b_remote",false);
        boolean bhead =  getIntent().getExtras().getBoolean("b_head",true);

        boolean isInnerpage=true;
        if (url.contains("feima://push")||url.contains("FeiMa://push")){
            isInnerpage=false;
        }
        //跳转商城的话
        if (designated||url.contains("shopping-mall")||url.contains("diy")) {  //外部链接
            // The value stored under b_designated is isInnerpage, not the b_remote flag, and only
            // this branch forwards b_head.
            startFragment(new UserAgreementRemoteFrag().setArgument(new String[]{"s_title", "s_url", "b_designated","b_head"}, new Object[]{title, url, isInnerpage,bhead}).appendArguments(bundle), true);
        } else {
            startFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url", "b_designated"}, new Object[]{title, url, isInnerpage}).appendArguments(bundle), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int setContentView() {
        return 0;
    }

}
