/*
 * Hosts the order evaluation page and answers its native calls. orderEvaluateImg checks the camera
 * and storage permissions, then offers a take-photo / choose-photo dialog. The chosen or captured
 * image is uploaded, and the reply goes back to the page under the msgId the page supplied.
 * orderEvaluate flattens the page's evaluation JSON into form fields and posts them. When that
 * completes, actMsgId is handed to OrderEvaluateActivity, which closes with a result. Request code
 * 1 marks the upload reply in onConnComplete and request code 2 marks the submit reply.
 */
package com.solmeza.flyinghorse.v3.activity.order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.ItemAlertDialog;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.ToastTool;
import com.solmeza.flyinghorse.v3.H5Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEvaluateFragment extends H5Fragment {
    /**
     * Read from the arguments in initEvent and handed back to the activity after a successful
     * submit.
     */
    private String actMsgId;
    /**
     * Shared by the two picking paths: the camera branch sets it before launching, the album
     * result overwrites it, and imgUpload reads whatever value it holds last.
     */
    private String imagePath;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        Map<String, Object> params = getArgument(OrderEvaluateActivity.KEY_BIZ_ORDER_ID, OrderEvaluateActivity.KEY_ACTIVITY_MSG_ID);

        String orderId = UltimateUtils.getString(params.get(OrderEvaluateActivity.KEY_BIZ_ORDER_ID));
        actMsgId = UltimateUtils.getString(params.get(OrderEvaluateActivity.KEY_ACTIVITY_MSG_ID));
        path = Cons.SourceUrl.ORDER_EVALUATE + "&biz_order_id=" + orderId;
        remotePath = "/static/pages/evaluateorder.html?1=1&biz_order_id=" + orderId;
        super.initEvent(savedInstanceState);
        setFlexTitle(title);

        setLinViewVisible(View.GONE);
        setOnFlexibleClickListener();
    }

    private class ChoosePicListener implements ItemAlertDialog.OnItemAlertClickListener {

        @Override
        public void OnItemAlertClick(List<String> items, int position, Object obj) {
            // Positions match the order in which the dialog items are added: 0 is take photo and 1
            // is choose photo.
            switch (position) {
                case 0:
                    // The name is the current time in milliseconds plus ".png", for example
                    // 12345.png, so each capture gets a new file name.
                    imagePath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true);
                    UltimateService.takePictureOnFragment(OrderEvaluateFragment.this, imagePath);
                    break;
                case 1:
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    intent.putExtra("b_isSingle", true);
                    // Single selection is requested, so onActivityResult only reads element 0 of
                    // the returned list.
                    startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                    break;
            }
        }
    }

    public void orderEvaluateImg(String msgId, String action) {
        // Kept so the upload reply in onConnComplete can echo it back to the page as msgid.
        this.msgId = msgId;

        // The dialog is shown straight away only when both permissions are already granted.
        if (CommonTool.selfPermissionGranted(getActivity(), Manifest.permission.CAMERA)
                && CommonTool.selfPermissionGranted(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            List<String> items = new ArrayList<>();

            items.add(getString(R.string.text_take_photo));
            items.add(getString(R.string.text_choose_photo));
            UltimateService.showSimpleItemDialog(getActivity(), items, new ChoosePicListener());
        } else {
            // b_camera records the last permission outcome, written in onRequestPermissionsResult.
            // When it is true the permissions are requested again; otherwise the user is told to
            // enable them in system settings.
            boolean isCamera = (boolean) UltimatePreferenceHelper.get("permission_camera", new String[]{"b_camera"}).get("b_camera");
            if (isCamera) {
                // Request code 0 is handled in this fragment's onRequestPermissionsResult.
                UltimateService.requestPermissionsIfNeedOnFrag(this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                }, 0);
            } else {
                ToastTool.showToast(getActivity(), "您之前拒绝了打开摄像头权限，请前往系统设置开启");
            }
        }
    }

    /**
     * Fields are biz_order_id and token first, then four per evaluate entry. For example, two
     * entries give evaluate[0][supplier_ticket_id] through evaluate[1][evaluate_text], which makes
     * 2 + 4×2 = 10 keys.
     */
    public void orderEvaluate(JSONObject data) {

        List<String> mKey = new ArrayList<>();
        List<String> mValue = new ArrayList<>();

        mKey.add("biz_order_id");
        mValue.add(data.optString("biz_order_id"));
        mKey.add("token");
        mValue.add(getSessId());
        JSONArray array = data.optJSONArray("evaluate");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            mKey.add(String.format("evaluate[%s][supplier_ticket_id]", i));
            mValue.add(obj.optString("supplier_ticket_id"));
            mKey.add(String.format("evaluate[%s][score]", i));
            mValue.add(obj.optString("score"));
            mKey.add(String.format("evaluate[%s][evaluate_images]", i));
            mValue.add(obj.optString("evaluate_images"));
            mKey.add(String.format("evaluate[%s][evaluate_text]", i));
            mValue.add(obj.optString("evaluate_text"));
        }


        // The key list and value list are filled in step, so index i of keys matches index i of
        // values.
        String[] keys = mKey.toArray(new String[mKey.size()]);
        String[] values = mValue.toArray(new String[mValue.size()]);

        showProgressDialog(getActivity());
        // The last argument, 2, routes the reply to case 2 of onConnComplete.
        openUrl(Cons.URL.BASE + "/order/evaluate", 1,
                new RequestParams(keys, values), 2);
    }

    /**
     * Uploads the file at imagePath under the field "file", along with sess_id. The reply arrives
     * under request code 1.
     */
    private void imgUpload() {
        showProgressDialog(getActivity());
        openUrl(Cons.URL.BASE + "/main/imageUpload",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}),
                new RequestFileParams(new String[]{"file"},
                        new RequestFileParams.FileParams[]{new RequestFileParams.FileParams(imagePath, 100)}),
                1);
    }

    @Override
    public void onConnComplete(String result, int reqCode, Object... obj) {
        // For an upload reply it sends the page code 200, action "pickimage", the parsed result
        // array and msgid. A JSONException is only printed, so the page still receives whatever
        // fields were put before it.
        JSONObject json = new JSONObject();
        switch (reqCode) {
            case 1:
                dismissProgressDialog();
                if (javaScriptInterface != null) {
                    try {
                        json.put("code", 200);
                        json.put("action", "pickimage");
                        json.put("data", JsonFormat.decodeJsonArray(JsonFormat.formatArray(result).toArray()));
                        json.put("msgid", msgId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    javaScriptInterface.sendToWebView(json);
                }
                break;
            case 2:
                // The submit reply's content is not read; reaching this case is enough to finish
                // the activity through setResult.
                dismissProgressDialog();
                ((OrderEvaluateActivity) getActivity()).setResult(actMsgId);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled pick, is ignored, and nothing is
        // uploaded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PhotoAlbumActivity.REQUEST_CODE:
                    ArrayList<String> list = data.getStringArrayListExtra("pickImage");
                    imagePath = list.get(0);
                    imgUpload();
                    break;
                // Uploads with imagePath left exactly as it is, without reading anything from the
                // returned intent.
                case 18:
                    imgUpload();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Only the first result is checked, which belongs to CAMERA, the first permission
                // requested. The outcome is stored in b_camera so that orderEvaluateImg knows
                // whether to ask again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UltimatePreferenceHelper.editPreference("permission_camera", new String[]{"b_camera"}, new Object[]{true});

                    List<String> items = new ArrayList<>();

                    items.add(getString(R.string.text_take_photo));
                    items.add(getString(R.string.text_choose_photo));

                    UltimateService.showSimpleItemDialog(getActivity(), items, new ChoosePicListener());
                } else {
                    UltimatePreferenceHelper.editPreference("permission_camera", new String[]{"b_camera"}, new Object[]{false});

                    ToastTool.showToast(getActivity(), "打开摄像头权限，您将会获得更好的体验");
                }
                break;
        }
    }
}
