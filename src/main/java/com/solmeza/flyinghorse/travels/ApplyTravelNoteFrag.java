/*
 * Builds and publishes a travel note with a title, rich-text content, one or more scene labels and
 * one cover image. Opening the screen fetches the scene list, whose names fill the label view and
 * whose ids go into idLabel at the same positions. On publish, the input is checked and the picked
 * images are uploaded (flag 2). The first returned URL and the ids of the selected labels are then
 * posted with the note (flag 3). mDatum holds the picked image paths plus a trailing null "add"
 * cell. New images go in at index 0, so the add cell always stays last.
 */
package com.solmeza.flyinghorse.travels;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.view.dialog.ItemAlertDialog;
import com.bellebex.ultimatefram.view.dialog.ParamAlertDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.ButtonUtils;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.LabelsView;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.ToastTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApplyTravelNoteFrag extends UltimateNetFrag implements View.OnClickListener, AdapterView.OnItemClickListener, ItemAlertDialog.OnItemAlertClickListener {

    private GridView gv;
    private LabelsView labelsView;
    private EditText etTitle;
    /**
     * Scene ids, indexed by label position, so a selected label position maps straight to its id
     * when posting.
     */
    private ArrayList<String> idLabel = new ArrayList<String>();
    /**
     * Positions of the selected labels, read from the label view only when publish is tapped.
     */
    private ArrayList<Integer> idPosition = new ArrayList<Integer>();
    private TextView tvWriteType;

    @Override
    protected int setContentView() {
        return R.layout.frag_apply_travel_note;
    }

    @Override
    public void onConnComplete(String result, int flag, Object... c_payload) {
        // Flags chain the requests: 1 is the scene list from openUrl(), 2 is the image upload
        // started from onClick, and 3 is the note post sent from case 2.
        switch (flag) {
            case 1:
                Map<String, Object> fmJson = JsonFormat.formatJson(result, new String[]{"list"});
                List<Map<String, Object>> fmImage = JsonFormat.formatArray(fmJson.get("list").toString(), new String[]{"scene_name", "supplier_scene_id"});
                ArrayList<String> idArray = new ArrayList<String>();
                for (int i = 0; i < fmImage.size(); i++) {
                    // Id and name are added in the same loop iteration, so idLabel.get(n) is the
                    // id of the label shown at position n.
                    idLabel.add(fmImage.get(i).get("supplier_scene_id").toString());
                    idArray.add(fmImage.get(i).get("scene_name").toString());

                }
                labelsView.setLabels(idArray);
                break;
            case 2:
                // Only the first uploaded URL is used, as the note's single image.
                List<String> urls = JsonFormat.formatArray(result);

                // keys and values are parallel lists and are turned into matching arrays for
                // RequestParams, so each add must come in a key/value pair.
                List<String> keys = new ArrayList<String>();
                List<String> values = new ArrayList<String>();
                keys.add("sign");
                values.add(NonceStr.getSign());
                keys.add("nonce_str");
                values.add(NonceStr.getNonceStr());
                keys.add("token");
                values.add(getSessId());
                keys.add("title");
                values.add(etTitle.getText().toString());
                keys.add("content");
                values.add(richString);
                keys.add("image");
                values.add(urls.get(0));
                List<String> scene_idArrays = new ArrayList<>();

                // Selected positions become indexed form keys. For example, with idLabel
                // ["11","12","13"] and labels 0 and 2 selected, the request gets
                // supplier_scene_id[0]=11 and supplier_scene_id[1]=13.
                for (int j = 0; j < idPosition.size(); j++) {
                    scene_idArrays.add(idLabel.get(idPosition.get(j)).toString());
                    keys.add("supplier_scene_id[" + j + "]");
                    values.add(idLabel.get(idPosition.get(j)).toString());
                }
                String[] Keys = keys.toArray(new String[keys.size()]);
                String[] Values = values.toArray(new String[values.size()]);
                showProgressDialog(getActivity());
                openUrl(Cons.URL.BASE + "/notes/add", new RequestParams(Keys, Values), 3);
                break;
            case 3:
                Toast.makeText(getContext(), "发布成功", Toast.LENGTH_LONG).show();
                // Sets an OK result so the screen that opened this one can react to the new note.
                setResult(Activity.RESULT_OK);
                break;
        }

        dismissProgressDialog();
    }


    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        // Asks for the scene list using the session id; the reply comes back to onConnComplete as
        // flag 1.
        openUrl(Cons.URL.BASE + "/notes/scene", 0, new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
    }


    @Override
    public void onLeftClickListener() {
        // Asks for confirmation before leaving, so edits are not dropped by one tap; confirming
        // pops back to the top.
        showDialog(2, new ParamAlertDialog(getActivity())
                .setTitle("是否退出当前编辑?")
                .setOnParamAlertClickListener(new ParamAlertDialog.OnParamAlertClickListener() {
                    @Override
                    public void OnParamAlertClick(DialogInterface dialog, Object tag, int flag) {
                        popBackToTop();
                    }
                }));
    }


    @Override
    protected void initView() {
        setFlexTitle("发布");
        setFlexLeftText("取消");
        setOnFlexibleClickListener();
        tvWriteType = ((TextView) findViewById(R.id.tv_write_type));
        gv = (GridView) findViewById(R.id.gv);

        etTitle = (EditText) findViewById(R.id.et_title);
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the counter as "length/30". Going past 30 only shows a toast; the text
                // is not cut.
                setText(R.id.tv_words_num, s.length() + "/30字");
                if (s.length() > 30) {
                    toast("输入超长");
                }
            }
        });
        labelsView = (LabelsView) findViewById(R.id.labels);
        // Multi-select lets a note carry several scenes. The click and change listeners below do
        // nothing, because the selection is read only at publish time.
        labelsView.setSelectType(LabelsView.SelectType.MULTI);
        labelsView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(View label, String text, int position) {

            }
        });
        labelsView.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(View label, String text, boolean isSelect, int position) {

            }
        });


        setOnClick(this, R.id.tv_publish, R.id.lin_rich_edit);
        // Starts with just the null placeholder, which the adapter draws as the add-image cell.
        mDatum = new ArrayList<>();
        mDatum.add(null);
        adapter = new ImageAdapter(getActivity(), mDatum, R.layout.lay_simple_del_imageview);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
    }

    /**
     * Rich-text content returned by RichEditorActivity; an empty string means no content yet,
     * which blocks publishing.
     */
    private String richString = "";

    @Override
    public void onClick(View v) {
        // Fast repeat taps on the same view are ignored, which keeps publish from sending twice.
        if(!ButtonUtils.isFastDoubleClick(v.getId())) {
            Intent intent;
            switch (v.getId()) {
                case R.id.tv_publish:
                    idPosition = labelsView.getSelectLabels();
                    // Checks run in order and stop at the first failure: title, at least one
                    // label, content, then at least one real image besides the placeholder.
                    if (TextUtils.isEmpty(etTitle.getText().toString())) {
                        Toast.makeText(getContext(), "请输入标题", Toast.LENGTH_LONG).show();
                        return;
                    } else if (idPosition.size() == 0) {
                        Toast.makeText(getContext(), "请至少选择一个标签", Toast.LENGTH_LONG).show();
                        return;

                    } else if (richString.equals("")) {
                        Toast.makeText(getContext(), "请添加内容", Toast.LENGTH_LONG).show();
                        return;

                    } else if (mDatum.size() > 1) {
                        // the last item is the "add image" placeholder and is not uploaded
                        String[] keys = new String[mDatum.size() - 1];
                        RequestFileParams.FileParams[] params = new RequestFileParams.FileParams[mDatum.size() - 1];
                        // Each picked path becomes a file part under the same key "file". The
                        // upload carries only the token, and its reply arrives as flag 2.
                        for (int i = 0; i < keys.length; i++) {
                            params[i] = new RequestFileParams.FileParams(mDatum.get(i), 100);
                        }

                        for (int i = 0; i < keys.length; i++)
                            keys[i] = "file";
                        showProgressDialog(getActivity());
                        openUrl(Cons.URL.BASE + "/main/imageUpload", new RequestParams(new String[]{"token"}, new String[]{getSessId()}), new RequestFileParams(keys, params), 2);
                    } else {
                        toast("请上传一张封面");
                    }

                    break;
                case R.id.lin_rich_edit:
                    // Opens the rich editor with the current content; the result comes back with
                    // request code 2 in onActivityResult.
                    intent = new Intent(getActivity(), RichEditorActivity.class);
                    intent.putExtra("richString", richString);
                    startActivityForResult(intent, 2);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the last cell, the add placeholder, reacts; taps on image cells do nothing here.
        if (position == parent.getCount() - 1) {
            boolean pCamera = CommonTool.selfPermissionGranted(getActivity(), Manifest.permission.CAMERA);
            boolean pExternal = CommonTool.selfPermissionGranted(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            // Only with both camera and storage permission does it offer the take-photo /
            // choose-photo dialog. Otherwise it asks for both permissions if the stored b_camera
            // preference is true, else it tells the user to enable them in system settings.
            if (pCamera && pExternal) {
                List<String> items = new ArrayList<String>();
                items.add(getString(R.string.text_take_photo));
                items.add(getString(R.string.text_choose_photo));
                showDialog(1, new ItemAlertDialog(getActivity())
                        .setItems(items)
                        .setOnItemAlertClickListener(this)
                        .build().create());
            } else if ((boolean) UltimatePreferenceHelper.get("permission_camera", new String[]{"b_camera"}).get("b_camera")) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                ToastTool.showToast(getActivity(), "您之前拒绝了打开摄像头权限，请前往系统设置开启");
            }
        }
    }

    private ImageAdapter adapter;
    protected List<String> mDatum;
    /**
     * With a maximum of 1, only one cover image can be picked.
     */
    protected int mImageMaxNum = 1;
    private String picaddress;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 18 is handled as the camera result: the path chosen before the shot
                // is inserted ahead of the placeholder.
                case 18:
                    mDatum.add(0, picaddress);
                    break;
                case PhotoAlbumActivity.REQUEST_CODE:
                    // Album picks are each inserted at index 0, which keeps the placeholder last.
                    for (String path : data.getStringArrayListExtra("pickImage")) {
                        mDatum.add(0, path);
                    }
                    break;
            }
            adapter.notifyDataSetChanged();
        }
        // The editor result is handled whatever the result code. A non-empty "data" string is
        // stored and the label switches to the edit wording; an empty one clears the content.
        if (requestCode == 2) {
            if (!data.getStringExtra("data").toString().equals("")) {
                richString = data.getStringExtra("data").toString();
                tvWriteType.setText("编辑");
            } else {
                richString = "";
                tvWriteType.setText("添加");
            }
        }
    }


    @Override
    public void OnItemAlertClick(List<String> items, int position, Object tag) {
        // size - 1 is the count of real images. With one photo already picked, size is 2 and 1 >=
        // 1, so further picks are refused with a message.
        if (mDatum.size() - 1 >= mImageMaxNum) {
            sendMessage(null, getString(R.string.text_f_max_images, mImageMaxNum), null, 94208);
            return;
        }
        switch (position) {
            case 0:
                //执行拍照请求
                picaddress = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true);
                UltimateService.takePictureOnFragment(this, picaddress);
                break;
            case 1:
                Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                // Limits album selection to the remaining slots: with no image, 1 - (1 - 1) = 1.
                intent.putExtra("i_max_select", mImageMaxNum - (mDatum.size() - 1));
                startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                break;
        }
    }


    public class ImageAdapter extends CommonAdapter {

        public ImageAdapter(Context context, List data, int res) {
            super(context, data, res);
        }

        @Override
        public void convert(final Object item, Holder holder, final int position) {
            Compatible.compatSize(holder.getContentView(), 230);
            DelImageView div = (DelImageView) holder.getContentView();
            // The last position is the placeholder: it shows the add icon with the delete button
            // hidden. Every other cell loads its path from storage and can be deleted.
            if (mDatum.size() - 1 == position) {
                div.setDelViewVisibility(View.GONE);
                UltimateImageLoaderHelper.loadImageByNormalOption(R.drawable.icon_add_img, div.getImageView(),
                        UltimateImageLoaderHelper.LoadType.DRAWABLE);
            } else {
                div.setDelViewVisibility(View.VISIBLE);
                UltimateImageLoaderHelper.loadImageByNormalOption(item, div.getImageView(),
                        UltimateImageLoaderHelper.LoadType.STORAGE);
            }
            div.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView delView) {
                    // Removes the image at this cell's position and redraws, which brings the
                    // placeholder back into view as the add cell.
                    mDatum.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
