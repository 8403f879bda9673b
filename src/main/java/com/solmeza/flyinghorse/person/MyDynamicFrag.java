/*
 * Shows only the signed-in member's own posts by reusing the DynamicFrag list, with its own title,
 * item layout and a request to /tweet/mine sent with the session token.
 */
package com.solmeza.flyinghorse.person;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.travels.DynamicFrag;

public class MyDynamicFrag extends DynamicFrag{
    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("我的动态");
    }



    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        openUrl(Cons.URL.BASE + "/tweet/mine", 0, new RequestParams(new String[]{"token"}, new String[]{getSessId()}),1);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_digest_mine;
    }
}
