package com.solmeza.flyinghorse.person;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.flyinghorse.common.Cons;

/**
 * @ClassName: {@link CouponsFrag}
 * @Description:  获取优惠券
 */
public class CouponsFrag extends CouponsListFrag {

    @Override
    protected boolean getFlexibleVisibility() {
        return true;
    }

    @Override
    protected boolean canSetSystemBar() {
        return true;
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("领券中心");
    }

    @Override
    public void openUrl() {
        // A refresh starts the count of loaded coupons over, as the parent's openUrl does.
        isFirst=true;
        showProgressDialog(getActivity());
        // Unlike the parent, this sends no status_type. loadMore is inherited, so later pages
        // still read the status argument and send it.
        openUrl(Cons.URL.BASE + "/voucher/index", 1, new RequestParams(new String[]{"token"}, new String[]{getSessId()}), 1);
    }
}
