/*
 * Lets a signed-in member view and edit their profile: nickname, name, phone, sex, birthday and
 * portrait. openUrl() loads the profile as task 0, and onConnComplete fills the form and keeps the
 * picture URL in pic and the sex code in sex. Tapping the portrait asks for the camera permission,
 * then offers camera or album; the chosen local path in address is uploaded as task 1, which
 * replaces pic. Save posts the form fields with pic and sex as task 2 and reports RESULT_OK to the
 * host activity. onConnComplete and onConnError both dismiss the progress dialog each request
 * shows.
 */
package com.solmeza.flyinghorse.person;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.RoundedImageView;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.view.dialog.ItemAlertDialog;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.TimeToDate;
import com.solmeza.flyinghorse.util.ToastTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyDataFrag extends UltimateNetFrag implements View.OnClickListener{

    @Override
    protected int setContentView() {
        return R.layout.frag_my_data;
    }

    @Override
    protected void initView() {
        tvBirth=(TextView) findViewById(R.id.tv_birth);
        ivPortrait=(RoundedImageView) findViewById(R.id.iv_portrait);
        etNickname=(EditText) findViewById(R.id.et_nickname);
        etName=(EditText) findViewById(R.id.et_name);
        etNickname.setSelection(etNickname.getText().length());
        etName.setSelection(etName.getText().length());
        etName=(EditText) findViewById(R.id.et_name);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setFlexTitle("个人信息");
        setLinViewVisible(View.GONE);
        setOnFlexibleClickListener();
        // Every listed view, including both text fields, is routed to onClick below, so any of
        // them also closes an open date picker.
        setOnClick(this,R.id.et_nickname,R.id.et_name,R.id.tv_save,R.id.lin_sex,R.id.tv_birth,R.id.lin_change_password,R.id.iv_portrait);
    }
    private TextView tvBirth;
    private RoundedImageView ivPortrait;
    private TimePopupWindow pwTime;
    private EditText etNickname;
    private EditText etName;
    @Override
    public void onClick(View v) {
        // Any click other than the birthday field dismisses a showing date picker, so the picker
        // never stays open while another action runs.
        if(v.getId()!=R.id.tv_birth){
            if(pwTime!=null)pwTime.dismiss();}
        switch (v.getId()){
            case R.id.tv_save:
                showProgressDialog(getActivity());
                // Save runs as task 2 and sends pic and sex as last set by the profile load, an
                // upload or the sex dialog; the birthday goes as the displayed yyyy-MM-dd text.
                openUrl(Cons.URL.BASE + "/member/update", new RequestParams(
                                new String[]{"sign","nonce_str","token","member_nickname","name","member_profile_image","member_sex","member_birthday"},
                                new String[]{NonceStr.getSign(),NonceStr.getNonceStr(),getSessId(),etNickname.getText().toString(),etName.getText().toString(),pic,sex,tvBirth.getText().toString()}),2);
                break;

            case R.id.lin_sex:
                // Item order matters: ChooseSexListener turns the tapped position into the sex
                // code, so man, woman, unknown must stay at positions 0, 1, 2.
                List<String> list = new ArrayList<>();
                list.add(getString(R.string.text_man));
                list.add(getString(R.string.text_woman));
                list.add(getString(R.string.text_unknow));
                UltimateService.showSimpleItemDialog(getActivity(),list,new ChooseSexListener());
                break;
            case R.id.tv_birth:
                // The soft keyboard is hidden first, because the picker opens at the bottom of the
                // window where the keyboard would sit.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);}
                // The first tap creates the picker through showTimePick; later taps reuse it,
                // closing it if it is showing and otherwise reopening it at today's date.
                if (pwTime == null) {
                    pwTime = UltimateService.showTimePick(v, TimePopupWindow.Type.YEAR_MONTH_DAY, new OnTimeSelect());

                } else if (pwTime.isShowing()) {
                    pwTime.dismiss();
                } else {
                    pwTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
                }
                break;
            case R.id.lin_change_password:
                replaceFragment(new ModifyPasswordFrag(),true);
                break;
            case R.id.iv_portrait:
                // 头像：授权结果回到 onRequestPermissionsResult(0)，再选拍照或相册
                UltimateService.requestPermissionsIfNeedOnFrag(this, new String[]{Manifest.permission.CAMERA}, 0);
                break;
        }



    }

    @Override
    public void onDestroy() {
        // Dismissing the popup here keeps the date picker from staying on screen after the
        // fragment is destroyed.
        if(pwTime!=null)pwTime.dismiss();
        super.onDestroy();
    }


    @Override
    public void onConnComplete(String response, int taskId, Object... params1) {
        // Task ids match the requests in this class. Task 1 (image upload) keeps the uploaded
        // URL as the picture the next save sends. The default branch handles the task 0 profile load.
        switch (taskId){
            case 1:
                // The upload response is read as a JSON array and its first entry is taken as the
                // new picture URL.
                pic = JsonFormat.formatArray(response).get(0);
                UltimateImageLoaderHelper.loadImage(pic, ivPortrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
                break;
            case 2:
                toast("修改成功");
                // Reports success to the host activity so it can react to the changed profile.
                setActivityResult(Activity.RESULT_OK,null);
                break;
            default:
                Map<String, Object> ma = JsonFormat.formatJson(response, new String[]{"member_phone", "member_account","name", "member_profile_image", "member_nickname", "member_sex","member_birthday"});
                if (ma != null && !ma.isEmpty()) {
                    setText(R.id.et_nickname, ma.get("member_nickname"));
                    setText(R.id.et_name, ma.get("name"));
                    // The phone row shows member_account; member_phone is requested but not
                    // displayed.
                    setText(R.id.tv_phone, ma.get("member_account"));
                    // Sex codes are "1" not filled, "2" man, "3" woman and "4" 保密. The same code
                    // string is sent back on save.
                    sex=ma.get("member_sex").toString();
                    if(ma.get("member_sex").toString().equals("1"))setText(R.id.tv_sex,"未填写");
                    if(ma.get("member_sex").toString().equals("2"))setText(R.id.tv_sex,getString(R.string.text_man));
                    if(ma.get("member_sex").toString().equals("3"))setText(R.id.tv_sex,getString(R.string.text_woman));
                    if(ma.get("member_sex").toString().equals("4"))setText(R.id.tv_sex,getString(R.string.text_unknow));
                    pic=ma.get("member_profile_image").toString();
                    UltimateImageLoaderHelper.loadImage(pic, ivPortrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
                    // The server birthday carries a time part that is cut off, e.g. "1990-05-01
                    // 00:00:00" becomes "1990-05-01", the same format the picker writes and save
                    // sends.
                    tvBirth.setText(TimeToDate.getDateStrToDateStr(ma.get("member_birthday").toString(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                }
                break;
        }
        // Runs after every handled task, so each success closes the dialog its request opened.
        dismissProgressDialog();
    }
    @Override
    public void onConnError(String str, int taskId, Object... params1) {
        // On any failed task the portrait is given the "error" URL through the loader, then the
        // dialog closes and the server message is shown.
        UltimateImageLoaderHelper.loadImage("error", ivPortrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        dismissProgressDialog();
        toast(str);
    }

    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        // Loads the current profile with the session token; the reply lands in the default branch
        // of onConnComplete.
        openUrl(Cons.URL.BASE + "/member/index", 0, new RequestParams(new String[]{"token"},new String[]{getSessId()}));
    }
    /**
     * Portrait URL sent on save: set by the profile load and replaced after each successful
     * upload.
     */
    private String pic;
    /**
     * Sex code string sent on save, from the profile load or from ChooseSexListener.
     */
    private String sex;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==Activity.RESULT_OK)
        {
            switch (requestCode) {
                case PhotoAlbumActivity.REQUEST_CODE:
                    // The album is opened in single-pick mode, so only the first path of the
                    // returned list is used.
                    address = data.getStringArrayListExtra("pickImage").get(0);
                    // falls through to upload the picked image
                case 18:
                    // For request code 18 address is not changed here, so the upload sends the
                    // path it already holds, such as the one set before taking a photo.
                    showProgressDialog(getActivity());
                    openUrl(Cons.URL.BASE + "/main/imageUpload", new RequestParams(new String[]{"token"},new String[]{getSessId()}),new RequestFileParams(new String[]{"file"}, new RequestFileParams.FileParams[]{new RequestFileParams.FileParams(address,100)}),1);
                    break;
            }
        }
    }
    /**
     * Local image path to upload, written by the take-photo branch of ChoosePicListener or by an
     * album result.
     */
    private String address;
    private class OnTimeSelect implements TimePopupWindow.OnTimeSelectListener {
        @Override
        public void onTimeSelect(Date date, Object o, int type) {
            // A date at or after the current instant is refused with a message and the birthday
            // field keeps its old text.
            if (date.getTime() >= System.currentTimeMillis()) {
                sendMessage(null, "好像还没出生!", null, 94208);
                return;
            }
            String birthDate = DateFormat.formatDate(date.getTime(), "yyyy-MM-dd");
            setText(R.id.tv_birth, birthDate);
        }
    }

    private class ChooseSexListener implements ItemAlertDialog.OnItemAlertClickListener {
        @Override
        public void OnItemAlertClick(List<String> list, int position, Object tag) {
            setText(R.id.tv_sex,list.get(position));
            // Maps the dialog position to the server code: 0 (man) gives "2", 1 (woman) gives "3",
            // 2 (unknown) gives "4".
            sex=position+2+"";
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // Only request 0 is handled, and only the first grant result is checked, as CAMERA
                // is the single permission asked for.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The outcome is stored under "b_camera" in the "permission_camera"
                    // preferences, true when granted and false when refused.
                    UltimatePreferenceHelper.editPreference("permission_camera", new String[]{"b_camera"}, new Object[]{true});
                    List<String> list = new ArrayList<>();
                    list.add(getString(R.string.text_take_photo));
                    list.add(getString(R.string.text_choose_photo));
                    UltimateService.showSimpleItemDialog(getActivity(), list, new ChoosePicListener());
                } else {
                    UltimatePreferenceHelper.editPreference("permission_camera", new String[]{"b_camera"}, new Object[]{false});
                    ToastTool.showToast(getActivity(), "打开摄像头权限，您将会获得更好的体验");
                }
                break;
            }
        }
    }

    private class ChoosePicListener implements ItemAlertDialog.OnItemAlertClickListener {
        @Override
        public void OnItemAlertClick(List<String> list, int position, Object tag) {
            switch (position) {
                case 0:
                    // A new file name is built from the current time in milliseconds, e.g.
                    // "<millis>.png", so each photo gets its own path.
                    address = ExternalFileHelper.getPath(System.currentTimeMillis()+".png", true);
                    UltimateService.takePictureOnFragment(MyDataFrag.this, address);
                    break;
                case 1:
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    intent.putExtra("b_isSingle", true);
                    // The picked image comes back in onActivityResult under
                    // PhotoAlbumActivity.REQUEST_CODE with its path in the "pickImage" extra.
                    startActivityForResult(intent,PhotoAlbumActivity.REQUEST_CODE);
                    break;
            }
        }
    }
}
