package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import java.util.Map;

/**
 * The root of this module's routes: ARouter loads a group only through a root that names it.
 * The only group is "push" (ARouter$$Group$$push), written by hand like this root.
 */
public class ARouter$$Root$$app implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("push", ARouter$$Group$$push.class);
    }
}
