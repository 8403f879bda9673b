/*
 * Sets the customer-phone source and its local page path ahead of the base initEvent call. It then
 * shows the inherited title, hides LinView and registers the flexible click listener.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;
import android.view.View;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

public class CustomerTelFragment extends H5Fragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        this.path = Cons.SourceUrl.CUSTOMER_TEL;
        this.remotePath = "/static/pages/customertelephone.html?1=1";
        super.initEvent(savedInstanceState);
        this.setFlexTitle(title);
        this.setLinViewVisible(View.GONE);
        this.setOnFlexibleClickListener();
    }

}
