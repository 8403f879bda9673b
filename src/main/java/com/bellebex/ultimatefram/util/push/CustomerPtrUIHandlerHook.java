/*
 * Adapts the cube PtrUIHandlerHook to a callback: when the frame runs the hook at refresh
 * completion, run forwards to the registered callback, which is expected to call resume later.
 */
package com.bellebex.ultimatefram.util.push;

import in.srain.cube.views.ptr.PtrUIHandlerHook;

public class CustomerPtrUIHandlerHook extends PtrUIHandlerHook {

    private OnPtrUIHandlerHookCallback handlerHookCallback;

    public CustomerPtrUIHandlerHook(OnPtrUIHandlerHookCallback handlerHookCallback) {
        this.handlerHookCallback = handlerHookCallback;
    }

    @Override
    public void run() {//数据加载完成，执行这个动画加载完成的回调
        //展示加载完成的动画
        if (handlerHookCallback != null) {
            handlerHookCallback.onPtrUIHandlerHookStart();
        }
    }

    public interface OnPtrUIHandlerHookCallback {
        void onPtrUIHandlerHookStart();
    }
}
