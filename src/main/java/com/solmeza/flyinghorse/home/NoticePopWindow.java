/*
 * Shows a full-screen, bottom-anchored window over the given activity, listing notice texts titled
 * by their position. The view is added through the activity's WindowManager. Tapping confirm or
 * touching outside lin_window removes it. The static WindowView holds the most recently inflated
 * view, so each listener captures its own shownView for removal. After adding the view, only
 * window types other than the two application types go on to the overlay-permission check.
 */
package com.solmeza.flyinghorse.home;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.flyinghorse.R;

import java.util.List;

public class NoticePopWindow {
    /**
     * Overwritten by every call; listeners use the local shownView so each removes its own window.
     */
    private static View WindowView;//悬浮窗View
    public static void addWindow(final FragmentActivity context, List<String> list){
        WindowManager.LayoutParams LayoutParams = new WindowManager.LayoutParams();
        LayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; /** 设置View的宽度 */
        LayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;/** 设置View的高度 */
        LayoutParams.type= WindowManager.LayoutParams.TYPE_APPLICATION;/** 设置View的类型,决定View显示在什么位置。 */
        LayoutParams.gravity= Gravity.BOTTOM;
        LayoutParams.format= PixelFormat.RGBA_8888;//背景透明
        LayoutParams.windowAnimations= R.style.DialogTransBottomAnim;
        LayoutParams.x=0;
        LayoutParams.y=0;
        WindowView = LayoutInflater.from(context).inflate(R.layout.pop_buy_notice, null);
        final View shownView = WindowView;
        SparseArray<View> views = new SparseArray<View>();
        final View lin_window=WindowView.findViewById(R.id.lin_window);
        ListView lvs=(ListView)WindowView.findViewById(R.id.listview);
        AListAdapter adapter=new AListAdapter(list,context);
        lvs.setAdapter(adapter);
        TextView tvConfirm=(TextView)WindowView.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.getWindowManager().removeView(shownView);
            }
        });
        WindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch outside the visible bounds of lin_window closes the window; returning
                // false leaves the event unconsumed.
                int x=(int) motionEvent.getX();
                int y=(int) motionEvent.getY();
                Rect frame=new Rect();
                lin_window.getGlobalVisibleRect(frame);
                if (!frame.contains(x,y)){
                    context.getWindowManager().removeView(shownView);
                }
                return false;
            }
        });
        views.put(0,WindowView);
        int showType = LayoutParams.type;
        boolean permi=false;
        if (showType == WindowManager.LayoutParams.TYPE_APPLICATION) {
            permi = true;
        }
        if (showType == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
            permi = true;
        }
        // The view is added before any permission check, so it shows regardless of the outcome
        // below.
        context.getWindowManager().addView(WindowView, LayoutParams);
        /** okay 所有权限都过了，return */
        if (permi) {
            return;
        }
        /** 用户6。0权限需要提前打开 */
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        /** 判断app有没有悬浮框该权限 没有就会吊起授权页面 */
        if (!Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            // The result comes back to this activity's onActivityResult with request code REQUEST_OVERLAY_PERMISSION.
            context.startActivityForResult(intent, UltimateService.REQUEST_OVERLAY_PERMISSION);
        }
    }
    /**
     * Titles rows by position: 0 is the purchase notice, 1 the usage notice and 2 the refund
     * notice; rows past index 2 get no text set.
     */
    static class  AListAdapter extends CommonAdapter {

        public AListAdapter(List<String> data, FragmentActivity context) {
            super(context, data, R.layout.item_pop_text);
            notifyDataSetChanged();
        }
        @Override
        protected void convert(Object item, Holder holder, int position) {
            if (position==0){
                holder.setText(R.id.tv_title,"购买须知");
                holder.setText(R.id.tv_name,item.toString());
            }
            if (position==1){
                holder.setText(R.id.tv_title,"使用须知");
                holder.setText(R.id.tv_name,item.toString());
            }
            if (position==2){
                holder.setText(R.id.tv_title,"退票须知");
                holder.setText(R.id.tv_name,item.toString());
            }

        }
    }

}
