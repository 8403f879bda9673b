/*
 * Runs view and toast updates on the thread whose Looper created the shared MessageHandler, so
 * other threads can post them. Callers pack a target view, text, tag and optional listener into a
 * MessageInfo, send it with a what code through the static senders, and handleMessage casts view
 * and tag according to that code before calling the listener. getInstance must have created the
 * singleton before any static sender runs, and because the no-argument Handler constructor binds
 * to the calling thread's Looper, that first call decides where messages are handled.
 */
package com.bellebex.ultimatefram.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.log.UltimateLogger;

/**
 * 主要用于在子线程中进行主线程操作<br>
 */
public class MessageHandler extends Handler {

    /**
     * Operation codes start at WHAT_TOAST and the others follow by consecutive offsets; any what
     * value not listed is only logged.
     */
    public static final int WHAT_TOAST = 0x17000;
    public static final int WHAT_VISIBLE = WHAT_TOAST + 1;
    public static final int WHAT_SET_TEXT = WHAT_TOAST + 2;
    public static final int WHAT_SET_BITMAP = WHAT_TOAST + 3;
    public static final int WHAT_SET_IMAGES_RES = WHAT_TOAST + 4;
    public static final int WHAT_ADD_VIEW = WHAT_TOAST + 5;
    public static final int WHAT_ENABLE = WHAT_TOAST + 6;
    public static final int WHAT_REMOVE_LAST_VIEW = WHAT_TOAST + 7;
    /**
     * Makes no view change but still triggers the listener, giving a callback on the handler
     * thread.
     */
    public static final int WHAT_TEMP= 0x111111;

    /**
     * One Toast is reused, so a new toast message replaces the text of the current one instead of
     * stacking toasts.
     */
    private Toast mToast;
    private static MessageHandler mInstance;

    private MessageHandler() {
    }

    /**
     * 获取单例对象<br>
     *
     * @return MessageHandler
     */
    public static MessageHandler getInstance() {
        if (mInstance == null) {
            mInstance = new MessageHandler();
        }
        return mInstance;
    }

    /**
     * 发送一个消息进行处理<br>
     *
     * @param info 消息信息,即内容
     * @param what 标志
     */
    public static void sendMessage(MessageInfo info, int what) {
        // Every static helper goes through mInstance, which only getInstance sets; the message
        // object is the MessageInfo itself.
        UltimateUtils.isInitInApp(mInstance);
        Message message = mInstance.obtainMessage();
        message.what = what;
        message.obj = info;
        mInstance.sendMessage(message);
    }

    /**
     * 发送一个消息进行处理<br>
     *
     * @param info       消息信息,即内容
     * @param what       标志
     * @param moreMillis 等待的毫秒数
     */
    public static void sendMessageDelayed(MessageInfo info, int what, long moreMillis) {
        UltimateUtils.isInitInApp(mInstance);
        Message message = mInstance.obtainMessage();
        message.what = what;
        message.obj = info;
        mInstance.sendMessageDelayed(message, moreMillis);
    }

    /**
     * 移除已发送的消息队列
     *
     * @param info 消息信息,即内容
     * @param what 标志
     */
    public static void removeMessages(MessageInfo info, int what) {
        UltimateUtils.isInitInApp(mInstance);
        // Only queued messages with this what code that carry this same MessageInfo instance are
        // removed.
        mInstance.removeMessages(what, info);
    }

    public static void postDelay(Runnable runnable, int millis) {
        UltimateUtils.isInitInApp(mInstance);
        mInstance.postDelayed(runnable, millis);
    }

    public static void removeCallback(Runnable runnable) {
        UltimateUtils.isInitInApp(mInstance);
        mInstance.removeCallbacks(runnable);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages whose obj is not a MessageInfo are ignored entirely, with no listener call.
        if (msg.obj instanceof MessageInfo) {
            MessageInfo info = (MessageInfo) msg.obj;
            switch (msg.what) {
                case WHAT_TOAST:
                    String text = getText(info);
                    if (mToast == null) {
                        mToast = Toast.makeText(UltimateApplication.getAppInstance(), text, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(text);
                    }
                    mToast.show();
                    break;
                case WHAT_VISIBLE:
                    // The tag must be an Integer equal to View.VISIBLE, INVISIBLE or GONE; any
                    // other int leaves the view unchanged, and a tag of another type fails the
                    // cast.
                    switch ((int) getTag(info)) {
                        case View.VISIBLE:
                            getView(info).setVisibility(View.VISIBLE);
                            break;
                        case View.INVISIBLE:
                            getView(info).setVisibility(View.INVISIBLE);
                            break;
                        case View.GONE:
                            getView(info).setVisibility(View.GONE);
                            break;
                    }
                    break;
                case WHAT_SET_TEXT:
                    ((TextView) getView(info)).setText(getText(info));
                    break;
                // The tag carries the Bitmap, and the view must be an ImageView.
                case WHAT_SET_BITMAP:
                    ((ImageView) getView(info)).setImageBitmap((Bitmap) getTag(info));
                    break;
                // Here the tag is an Integer drawable resource id.
                case WHAT_SET_IMAGES_RES:
                    ((ImageView) getView(info)).setImageResource((Integer) getTag(info));
                    break;
                case WHAT_ADD_VIEW:
                    // For adding, the view is the child and the tag is the parent ViewGroup.
                    View view = getView(info);
                    ((ViewGroup) getTag(info)).addView(view);
                    break;
                case WHAT_ENABLE:
                    // The tag must be a Boolean enable state.
                    getView(info).setEnabled((Boolean) getTag(info));
                    break;
                case WHAT_REMOVE_LAST_VIEW:
                    // The tag is the ViewGroup whose last child is removed.
                    ViewGroup viewGroup = getTag(info);
                    viewGroup.removeViewAt(viewGroup.getChildCount() - 1);
                    break;
                case WHAT_TEMP:
                    break;
                default:
                    UltimateLogger.w("Temporary does not support the operation:" + msg.what);
                    break;
            }
            // Called after every case, the logging default included, with the info's flag and the
            // handled what code.
            onMsgFinish(msg, info);
        }

    }

    private void onMsgFinish(Message msg, MessageInfo info) {
        if (getListener(info) != null) {
            getListener(info).onMessageFinish(info, getFlag(info), msg.what);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T getView(MessageInfo info) {
        return (T) info.getView();
    }

    private String getText(MessageInfo info) {
        // Text judged empty becomes "", otherwise its toString is shown, so any CharSequence or
        // number works.
        return UltimateUtils.isEmpty(info.getText()) ? "" : info.getText().toString();
    }

    @SuppressWarnings("unchecked")
    private <T> T getTag(MessageInfo info) {
        return (T) info.getTag();
    }

    private int getFlag(MessageInfo info) {
        return info.getFlag();
    }

    private MessageInfo.OnMessageListener getListener(MessageInfo info) {
        return info.getListener();
    }

    /**
     * 消息内容
     */

    public static class MessageInfo {

        /**
         * Which of view, text and tag are read depends on the what code, and extra is never read
         * by handleMessage.
         */
        private final View view;
        private final Object text;
        private final Object tag;
        private final OnMessageListener listener;
        private final int flag;
        private final Object[] extra;

        private MessageInfo(View view, Object text, Object tag, OnMessageListener listener, int flag, Object... extra) {
            this.view = view;
            this.text = text;
            this.tag = tag;
            this.listener = listener;
            this.flag = flag;
            this.extra = extra;
        }

        public View getView() {
            return view;
        }

        public Object getText() {
            return text;
        }

        public Object getTag() {
            return tag;
        }

        public int getFlag() {
            return flag;
        }

        public Object[] getExtra() {
            return extra;
        }

        public OnMessageListener getListener() {
            return listener;
        }

        /**
         * 设置动作操作值<br>
         * <br>
         *
         * @param view 所要操作的视图
         * @param text 所要显示的内容
         * @param tag  更多的操作参数,如:visible状态
         * @return 消息包
         */
        public static MessageInfo getMessageInfo(View view, Object text, Object tag) {
            // Builds a message with no listener, flag 0 and an empty extra array.
            return getMessageInfo(view, text, tag, null);
        }

        /**
         * 设置动作操作值<br>
         * <br>
         *
         * @param view     所要操作的视图
         * @param text     所要显示的内容
         * @param tag      更多的操作参数
         * @param listener 监听器,用于在消息处理完成时执行,如果不需要可设为null
         * @return 消息包
         */
        public static MessageInfo getMessageInfo(View view, Object text, Object tag, OnMessageListener listener) {
            return getMessageInfo(view, text, tag, listener, 0);
        }

        /**
         * 设置动作操作值<br>
         * <br>
         *
         * @param view     所要操作的视图
         * @param text     所要显示的内容
         * @param tag      更多的操作参数
         * @param listener 监听器,用于在消息处理完成时执行,如果不需要可设为null
         * @param flag     标志ID,用以在监听器中进行判定
         * @param extra    多余参数,不常用
         * @return 消息包
         */
        public static MessageInfo getMessageInfo(View view, Object text, Object tag, OnMessageListener listener, int flag, Object... extra) {
            return new MessageInfo(view, text, tag, listener, flag, extra);
        }

        /**
         * 消息激活监听器
         */

        public interface OnMessageListener {
            /**
             * Runs on the handler thread after the operation, receiving the flag set when the
             * message was built and the what code that was handled.
             */
            void onMessageFinish(MessageInfo info, int flag, int what);
        }
    }
}
