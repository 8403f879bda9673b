/*
 * Lets the user write a text post with up to nine local photos and publish it in two requests.
 * Photos come from the camera or the album after a permission check. Their paths are kept in
 * mDatum ahead of a trailing null entry, which the grid draws as the add tile. Publishing first
 * uploads the files with request code 1; onConnComplete then posts the returned image values with
 * the text, sign, nonce and token under code 2, and on success the result is set to RESULT_OK.
 */
package com.solmeza.flyinghorse.travels;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.view.dialog.ItemAlertDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.shehuan.niv.Utils;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.ToastTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApplyDynamicFrag extends UltimateNetFrag implements AdapterView.OnItemClickListener, ItemAlertDialog.OnItemAlertClickListener {

    /**
     * Path given to the camera; onActivityResult inserts it into mDatum when the camera returns.
     */
    private String picaddress;
    private Map<String, Object> fileMap;
    /**
     * Most photos allowed; the number of chosen photos is mDatum.size() - 1 because of the
     * trailing null add-tile entry.
     */
    protected int mImageMaxNum = 9;
    private GridView gv;
    /**
     * Local image paths, newest first, ending with one null entry that the grid draws as the add
     * tile.
     */
    protected List<String> mDatum;
    private ImageAdapter adapter;
    private List<Map<String, Object>> list;
    private EditText et_dynamic;
    private Button apply_btn;

    @Override

    protected void initEvent(Bundle savedInstanceState) {

        // Builds a "发表" button for the right of the title bar that calls onRightClickListener. It
        // then seeds mDatum with the single null entry, so the grid starts with just the add tile.
        // gv is assigned in initView, which must have run before this.
        super.initEvent(savedInstanceState);
        setOnFlexibleClickListener();
        setFlexTitle("发表动态");
        TextView textView = new TextView(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginEnd((int) ScreenInfo.dip2Px(10));
        textView.setLayoutParams(layoutParams);
        textView.setText("发表");
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setBackground(getResources().getDrawable(R.drawable.bg_corner_5_solid_e4a766));
        textView.setTextSize(16);
        setCustomFlexRightView(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightClickListener();
            }
        });
        setLinViewVisible(View.GONE);
        mDatum = new ArrayList<>();
        mDatum.add(null);
        gv.setAdapter(adapter = new ImageAdapter(getActivity(), mDatum, R.layout.lay_simple_del_imageview));
        gv.setOnItemClickListener(this);

    }

    @Override
    public void onLeftClickListener() {
        super.onLeftClickListener();

    }

    @Override
    public void OnItemAlertClick(List<String> item, int position, Object object) {

        // Example: with 9 photos mDatum holds 10 entries, 10 - 1 >= 9, so a limit message is sent
        // and no picker opens.
        if (mDatum.size() - 1 >= mImageMaxNum) {
            sendMessage(null, getString(R.string.text_f_max_images, mImageMaxNum)
                    , null, 94208);
            return;
        }
        switch (position) {
            case 0:
                // The generated path is kept in picaddress so the camera result can be added
                // later.
                UltimateService.takePictureOnFragment(ApplyDynamicFrag.this
                        , picaddress = ExternalFileHelper
                                .getPath(System.currentTimeMillis() + ".png", true));
                break;
            case 1:
                Intent i = new Intent(getActivity(),
                        PhotoAlbumActivity.class);
                // Tells the album how many more photos it may pick: with 3 photos mDatum has 4
                // entries, so 9 - 3 = 6 remain.
                i.putExtra("i_max_select", mImageMaxNum - (mDatum.size() - 1));
                startActivityForResult(i, PhotoAlbumActivity.REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onRightClickListener() {

        if (TextUtils.isEmpty(et_dynamic.getText().toString())) {
            Toast.makeText(getContext(), "写点什么吧", Toast.LENGTH_LONG).show();
        } else {

            if (mDatum.size() > 1) {

                // The arrays skip the last mDatum entry, the null add tile, so 2 photos give two
                // files under the names "0" and "1".
                String[] names = new String[mDatum.size() - 1];
                RequestFileParams.FileParams[] filres = new RequestFileParams.FileParams[mDatum.size() - 1];
                for (int i = 0; i < mDatum.size() - 1; i++) {
                    filres[i] = new RequestFileParams.FileParams(mDatum.get(i),
                            100);
                }
                for (int i = 0; i < mDatum.size() - 1; i++) {
                    names[i] = "" + i;
                }
                // Code 1 routes the answer to the upload branch of onConnComplete and, through
                // isShowProgress, shows a progress dialog.
                openUrl(Cons.URL.BASE + "/main/imageUpload",
                        new RequestParams(new String[]{"token"},
                                new String[]{getSessId()}),
                        new RequestFileParams(names, filres), 1);
            } else {
                toast("请添加一张照片");
            }


        }


    }

    @Override
    protected void initView() {
        gv = (GridView) findViewById(R.id.gv);
        et_dynamic = (EditText) findViewById(R.id.et_dynamic);
    }

    @Override
    public void onConnComplete(String result, int actionCode, Object... object) {
        switch (actionCode) {
            case 1: {

                // The upload returns image values, not local paths. mDatum keeps the local paths
                // and the add-tile placeholder.
                List<String> images = JsonFormat.formatArray(result);
                List<String> nameList = new ArrayList<String>();
                List<String> valueList = new ArrayList<String>();
                // The post request carries a sign, a nonce, the session token and the typed text,
                // followed by one images[i] field for each uploaded value.
                nameList.add("sign");
                valueList.add(NonceStr.getSign());
                nameList.add("nonce_str");
                valueList.add(NonceStr.getNonceStr());
                nameList.add("token");
                valueList.add(getSessId());
                nameList.add("text");
                valueList.add(et_dynamic.getText().toString());


                // Example: two returned values become images[0] and images[1], in the order the
                // upload response lists them.
                for (int i = 0; i < images.size(); i++) {
                    nameList.add("images[" + i + "]");
                    valueList.add(images.get(i));
                }

                String[] names = (String[]) nameList.toArray(new String[]{});
                String[] values = (String[]) valueList.toArray(new String[]{});
                showProgressDialog(getActivity());
                openUrl(Cons.URL.BASE + "/tweet/add", new RequestParams(
                        names, values), 2);
            }
            break;

            case 2: {
                dismissProgressDialog();
                Toast.makeText(getContext(), "发布成功", Toast.LENGTH_LONG).show();
                // RESULT_OK is set for the caller only after the post succeeds.
                setResult(Activity.RESULT_OK);
            }
            break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == parent.getCount() - 1) {

            // When camera and storage permission are both already held, the take/choose dialog
            // opens directly.
            if (CommonTool.selfPermissionGranted(getActivity(), Manifest.permission.CAMERA) && CommonTool.selfPermissionGranted(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                List<String> list = new ArrayList<String>();
                list.add(getString(R.string.text_take_photo));
                list.add(getString(R.string.text_choose_photo));
                showDialog(1, new ItemAlertDialog(getActivity()).setItems(list)
                        .setOnItemAlertClickListener(this).build().create());

            } else if ((boolean) UltimatePreferenceHelper.get("permission_camera", new String[]{"b_camera"}).get("b_camera"))//未曾拒绝过权限时询问是否开启
            {
                // The app explains first, then asks the system. The answer to request code 0
                // arrives in this fragment's onRequestPermissionsResult.
                showDialog(1, new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("上传照片可能需要开启存储、相机权限。是否开启？")
                        .setCancelable(false)
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("是", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UltimateService.requestPermissionsIfNeedOnFrag(ApplyDynamicFrag.this, new String[]{Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                                dialog.dismiss();
                            }
                        }).create());
            } else {
                // Reached when the stored b_camera flag is false, which onRequestPermissionsResult
                // writes after a refusal, so the user is sent to system settings instead of being
                // asked again.
                ToastTool.showToast(getActivity(), "您之前拒绝了打开摄像头权限，请前往系统设置开启");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 18 inserts the path saved in picaddress when the camera was started.
                case 18:
                    mDatum.add(0, picaddress);
                    break;

                case PhotoAlbumActivity.REQUEST_CODE:
                    // Each picked path is inserted at the front, so picks [a, b] leave mDatum as
                    // [b, a, null].
                    for (String temp : data
                            .getStringArrayListExtra("pickImage")) {
                        mDatum.add(0, temp);
                    }
                    break;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isShowProgress(int request_code) {
        // Shows a progress dialog for the upload; other codes follow the base class.
        return request_code == 1 || super.isShowProgress(request_code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only code 0, the request made from the explanation dialog, is handled.
        if (requestCode == 0) {
            // Every requested permission must be granted for the picker dialog to open.
            if (allGranted(grantResults)) {
                // Saving true keeps the explanation dialog as onItemClick's route if permission is
                // later missing; saving false makes onItemClick show the settings hint instead.
                UltimatePreferenceHelper.editPreference("permission_camera",
                        new String[]{"b_camera"}, new Object[]{true});
                List<String> list = new ArrayList<String>();
                list.add(getString(R.string.text_take_photo));
                list.add(getString(R.string.text_choose_photo));
                showDialog(1, new ItemAlertDialog(getActivity()).setItems(list)
                        .setOnItemAlertClickListener(this).build().create());
            } else {
                UltimatePreferenceHelper.editPreference("permission_camera",
                        new String[]{"b_camera"}, new Object[]{false});
                ToastTool.showToast(getActivity(), "打开相机权限，您将会获得更好的体验");
            }
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_apply_dynamic;
    }

    /**
     * An empty result array, which Android delivers when a request is interrupted, counts as not
     * granted; otherwise every entry must be PERMISSION_GRANTED.
     */
    private static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    // 图片适配
    public class ImageAdapter extends CommonAdapter {

        public ImageAdapter(Context context, List datum, int layouId) {
            super(context, datum, layouId);
        }

        @Override
        public void convert(Object data, Holder holder, final int popsition) {
            Compatible.compatSize(holder.getContentView(), 230);
            DelImageView contentView = (DelImageView) holder.getContentView();
            contentView.setBorderRadius(Utils.dp2px(getActivity(), 10));
            if (mDatum.size() - 1 == popsition) {
                contentView.setDelViewVisibility(View.GONE);
                UltimateImageLoaderHelper.loadImageByNormalOption(
                        R.drawable.icon_add_img,
                        contentView.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE);

            } else {
                contentView.setDelViewVisibility(View.VISIBLE);
                UltimateImageLoaderHelper.loadImageByNormalOption(data,
                        contentView.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE);
            }
            contentView
                    .setOnDelClickListener(new DelImageView.OnDelClickListener() {

                        @Override
                        public void onDelClick(ImageView view) {
                            // Removes the bound position from mDatum and redraws, which rebinds
                            // every cell with fresh positions; the delete button is hidden on the
                            // add tile, so the null entry cannot be removed from there.
                            mDatum.remove(popsition);
                            notifyDataSetChanged();
                        }
                    });
        }

    }
}
