/*
 * Assigns the customer-service source and local page path, then calls the base initEvent so both
 * are already set when it runs. Afterwards it sets the inherited title, hides LinView and
 * registers the flexible click listener.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;
import android.view.View;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

public class CustomerServiceFragment extends H5Fragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        this.path = Cons.SourceUrl.CUSTOMER_SERVICE;
        this.remotePath = "/static/pages/customerservice.html?1=1";
        super.initEvent(savedInstanceState);
        this.setFlexTitle(title);
        this.setLinViewVisible(View.GONE);
        this.setOnFlexibleClickListener();
    }

}
