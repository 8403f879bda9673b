/*
 * Lets the user rate, review and attach photos to each ticket of one order, then sends all reviews
 * in one request. initEvent parses the ticketJson argument twice: into an EvaluateBean that
 * collects rating, text and uploaded-image value per ticket, and into maps that MyAdapter uses for
 * display. Each ticket row keeps its local image paths in mDatum, which onActivityResult fills
 * from the camera or album. On confirm, onClick uploads each ticket's images separately, and
 * onConnComplete stores each upload reply and calls addEvaluate once the answered count equals the
 * started count; onClick calls addEvaluate directly when no ticket has images.
 */
package com.solmeza.flyinghorse.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.ItemAlertDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.google.gson.Gson;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.bean.EvaluateBean;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaluateFrag extends UltimateNetFrag implements View.OnClickListener {
    /**
     * Destination file of the photo being taken, set before the camera starts and read back when
     * request code 18 returns OK.
     */
    private String imagePath;
    MyAdapter mMyAdapter;
    UltimateMaterialRecyclerView lv;
    /**
     * getList().get(index) is the order under review; its ticket entries collect the rating, text
     * and image reply that addEvaluate sends.
     */
    private EvaluateBean Bean;
    /**
     * One list of local image paths per ticket row, in ticket order. Each list ends with a null
     * entry that the grid shows as the add-image cell; new paths are inserted at 0 so the null
     * stays last, and code that counts, uploads or displays images leaves that last entry out.
     */
    private List<List<String>> mDatum = new ArrayList<>();
    TextView tvConfirm;
    private int index;
    /**
     * imageArray is how many tickets have images to upload and picArray how many of those uploads
     * have answered; onClick resets both and onConnComplete compares them.
     */
    private int imageArray = 0;
    private int picArray = 0;
    /**
     * Row whose grid opened the photo dialog, remembered because the camera or album result
     * arrives later, outside that row's callback.
     */
    private int Position;
    UploadImageAdapter mUploadImageAdapter;

    @Override
    protected int setContentView() {
        return R.layout.frag_evaluate;
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object... obj) {
        switch (requestCode) {
            case 1:
                ((EvaluateBean.ListBean.TicketListBean) Bean.getList().get(index).getTicket_list().get(Integer.valueOf(obj[0].toString()))).setImages(result);
                picArray++;
                Log.d("imageArray1", picArray + "");
                if (imageArray == picArray) {
                    addEvaluate();
                }
                break;
            case 2:
                // Code 2 is the evaluate request from addEvaluate; setResult(1) passes the
                // completed review back.
                dismissProgressDialog();
                toast("评价成功");
                setResult(1);
                break;
        }
    }

    /**
     * Builds parallel name and value arrays: order id and token, then four fields per ticket keyed
     * by its index. Example: two tickets give 2 + 2×4 = 10 pairs, from
     * evaluate[0][supplier_ticket_id] to evaluate[1][evaluate_text]. Values are joined with "" so
     * a null getter result is sent as the text null.
     */
    private void addEvaluate() {
        List<String> strNames = new ArrayList<String>();
        List<String> strValues = new ArrayList<String>();
        strNames.add("biz_order_id");
        strValues.add(Bean.getList().get(index).getBiz_order_id() + "");
        strNames.add("token");
        strValues.add(getSessId());
        for (int i = 0, b = Bean.getList().get(index).getTicket_list().size(); i < b; i++) {
            strNames.add(String.format("evaluate[%s][supplier_ticket_id]", i));
            strValues.add(Bean.getList().get(index).getTicket_list().get(i).getSupplier_ticket_id() + "");
            strNames.add(String.format("evaluate[%s][score]", i));
            strValues.add(Bean.getList().get(index).getTicket_list().get(i).getRating() + "");
            strNames.add(String.format("evaluate[%s][evaluate_images]", i));
            strValues.add(Bean.getList().get(index).getTicket_list().get(i).getImages() + "");
            strNames.add(String.format("evaluate[%s][evaluate_text]", i));
            strValues.add(Bean.getList().get(index).getTicket_list().get(i).getEvalute() + "");

        }
        String[] strName = strNames.toArray(new String[strNames.size()]);
        String[] strValue = strValues.toArray(new String[strValues.size()]);
        showProgressDialog(getActivity());
        // The final 2 matches the success branch in onConnComplete.
        openUrl(Cons.URL.BASE + "/order/evaluate", 1, new RequestParams(strName, strValue), 2);
        sleep(2000);
    }

    @Override
    protected void initView() {
        setFlexTitle("商品评价");
        setOnFlexibleClickListener();
        lv = (UltimateMaterialRecyclerView) findViewById(R.id.lv);
        lv.setLayoutManager(new LinearLayoutManager(getActivity()));
        lv.setItemAnimator(new DefaultItemAnimator());
        lv.addItemDecoration(new UltimateItemDecoration(getActivity(), 1, 10.0F, Color.parseColor("#f0f0f0")));
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        setOnClick(this, R.id.tv_confirm);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        Gson gson = new Gson();
        // Bean receives the user's input, while the maps parsed from the same argument below only
        // feed the row views.
        Bean = gson.fromJson(getArguments().get("ticketJson").toString(), EvaluateBean.class);
        index = Integer.valueOf(getArguments().get("index").toString());
        String result = getArguments().getString("ticketJson");
        Map formatJson = JsonFormat.formatJson(result, "list");
        List<Map<String, Object>> formatArray = JsonFormat.formatArray(formatJson.get("list"), "ticket_list");
        List<String> reimagesPath = new ArrayList<>();
        // Display fields of the selected order's tickets; their row order must match Bean's ticket
        // list, since each row writes into Bean by its position.
        List<Map<String, Object>> tickeArray = JsonFormat.formatArray(formatArray.get(index).get("ticket_list"), "biz_ticket_id", "ticket_name", "ticket_image", "ticket_pay_price", "ticket_count");
        for (int i = 0; i < tickeArray.size(); i++) {
            // Each ticket starts with only the null add-image entry, so an untouched row shows
            // just the add cell.
            List<String> list = new ArrayList<>();
            list.add(null);
            mDatum.add(list);
        }
        lv.setAdapter(mMyAdapter = new MyAdapter(getActivity(), tickeArray, R.layout.item_evaluate));
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every ticket needs a rating of at least 1; the first unrated one stops the submit before
        // any request.
        for (int i = 0, a = Bean.getList().get(index).getTicket_list().size(); i < a; i++) {
            if (Bean.getList().get(index).getTicket_list().get(i).getRating() < 1) {
                toast("请评分");
                return;
            }
            Log.d("Jsonarray", Bean.getList().get(index).getTicket_list().get(i).getEvalute() + "/" + Bean.getList().get(index).getTicket_list().get(i).getRating() + "/" + mDatum.get(i).toString());
        }
        //判断是否有图片
        imageArray = 0;
        picArray = 0;
        // A list that prints as [null] holds only the add-image entry; every other list counts as
        // one upload. imageArray must be complete before the first upload starts, because
        // onConnComplete compares against it.
        for (int i = 0; i < mDatum.size(); i++) {
            String inputs = "" + String.valueOf(mDatum.get(i));
            if (!inputs.equals("[null]")) {
                imageArray++;
            }
        }
        boolean nophoto = true;
        for (int i = 0; i < mDatum.size(); i++) {
            String inputs = "" + String.valueOf(mDatum.get(i));
            if (!inputs.equals("[null]")) {
                nophoto = false;
                // Size minus one leaves out the trailing null. Example: [a.png, b.png, null] has
                // size 3, giving two files with field names "0" and "1".
                String[] inputFiles = new String[ mDatum.get(i).size() - 1];
                RequestFileParams.FileParams[] params = new RequestFileParams.FileParams[mDatum.get(i).size() - 1];
                for (int b = 0; b < params.length; b++) {
                    params[b] = new RequestFileParams.FileParams(mDatum.get(i).get(b), 100);
                }
                for (int a = 0; a < inputFiles.length; a++) {
                    inputFiles[a] = a+ "";
                }
                showProgressDialog(getActivity());
                // Request code 1 with the row index i as extra argument lets onConnComplete match
                // the reply to its ticket.
                openUrl(Cons.URL.BASE + "/main/imageUpload", new RequestParams(new String[]{"token"}
                        , new String[]{getSessId()}), new RequestFileParams(inputFiles, params), 1, i);
            }
        }
        // With no images no upload reply will come, so the evaluation is sent at once.
        if (nophoto) {
            addEvaluate();
        }
    }

    protected void sleep(int threadTime) {
        try {
            Thread.sleep(threadTime);
        } catch (InterruptedException e) {
            e.printStackTrace();

        }
    }

    @Override
    protected AlertDialog onCreateDialog(int dialogId, Bundle bundle, Object obj) {
        return super.onCreateDialog(dialogId, bundle, obj);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches insert at index 0 of the remembered row's list so the null add-image entry
        // stays last.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 照相回调
                case 18:
                    mDatum.get(Position).add(0, imagePath);
                    break;
                // 相册选图回调
                case PhotoAlbumActivity.REQUEST_CODE:
                    ArrayList<String> pickImagePath = data.getStringArrayListExtra("pickImage");
                    // Each picked path goes to the front, so several picks end up reversed:
                    // picking p1 then p2 into [null] yields [p2, p1, null].
                    for (String path : pickImagePath) {
                        mDatum.get(Position).add(0, path);
                    }
                    break;
            }
        }
        // Redraws even when the result was not OK.
        mMyAdapter.notifyDataSetChanged();
    }

    /**
     * Binds one ticket row: display fields from the parsed maps, plus rating, review text and
     * image grid that write back into Bean and mDatum by row position.
     */
    private class MyAdapter extends UltimateRecycleAdapter {
        /**
         * Review text by row position, so a recycled row view can restore the text of the row it
         * now shows.
         */
        Map<Integer, String> mMapContent = new HashMap<>();

        public MyAdapter(Context context, List mData, int layoutID) {
            super(context, mData, layoutID);
        }


        @Override
        protected void convert(Object mObject, UltimateRecycleHolder holder, final int PPosition) {
            final Map map = (Map) mObject;
            holder.setText(R.id.tv_name, map.get("ticket_name"));
            holder.setText(R.id.tv_price, String.format("¥ %s", map.get("ticket_pay_price")));
            holder.setText(R.id.tv_num, String.format("商品数量：%s张", map.get("ticket_count")));
            ImageUtils.showUrlImage(getContext(), "4", map.get("ticket_image").toString(), (ImageView) holder.getView(R.id.iv_img));
            RatingBar rt = (RatingBar) holder.getView(R.id.rating);
            final EditText mEditText = (EditText) holder.getView(R.id.et_review);
            GridView gv = (GridView) holder.getView(R.id.gv);
            // Rating changes are saved on the Bean ticket of this row, which is what onClick
            // checks and addEvaluate sends.
            rt.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    Bean.getList().get(index).getTicket_list().get(PPosition).setRating(rating);
                }
            });
            rt.setRating(Bean.getList().get(index).getTicket_list().get(PPosition).getRating());
            mEditText.setTag(mMapContent);
            mEditText.clearFocus();
            // The watcher from an earlier binding is kept under the et_review tag and removed
            // first; otherwise a recycled view would keep writing its text into the ticket of its
            // old row too.
            Object oldWatcher = mEditText.getTag(R.id.et_review);
            if (oldWatcher instanceof TextWatcher) {
                mEditText.removeTextChangedListener((TextWatcher) oldWatcher);
            }
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //编辑框内容改变的时候会执行该方法
                    Log.e("输入过程中执行该方法", s.toString() + PPosition);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    //编辑框内容改变之前会执行该方法
                    Log.e("输入前确认执行该方法", s.toString() + PPosition);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    //编辑框内容改变之后会执行该方法
                    Log.e("输入结束执行该方法", s.toString() + PPosition + mMapContent.toString());
                    // Text goes both to Bean for submission and to the shared map for rebinding.
                    Bean.getList().get(index).getTicket_list().get(PPosition).setEvalute(s.toString());
                    ((Map<Integer, String>) mEditText.getTag()).put(PPosition, s.toString());

                }
            };
            mEditText.addTextChangedListener(watcher);
            mEditText.setTag(R.id.et_review, watcher);
            // setText runs after the new watcher is attached, so the restored text, or an empty
            // string, also passes through afterTextChanged for this row.
            if (!TextUtils.isEmpty(mMapContent.get(PPosition))) {
                Bean.getList().get(index).getTicket_list().get(PPosition).setEvalute(mMapContent.get(PPosition));
                mEditText.setText(mMapContent.get(PPosition));
            } else {
                mEditText.setText("");

            }
            gv.setAdapter(mUploadImageAdapter = new UploadImageAdapter(getActivity(), mDatum.get(PPosition), R.layout.lay_simple_del_imageview));
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The last cell is the add cell only while the list has fewer than 10 entries.
                    // Example: with 9 images the list has 10 entries, getCount shows only the 9
                    // images, and every tap opens the viewer.
                    if (position == mDatum.get(PPosition).size() - 1 && mDatum.get(PPosition).size() < 10) {
                        Position = PPosition;
                        List<String> items = new ArrayList<>();
                        items.add(getString(R.string.text_take_photo));
                        items.add(getString(R.string.text_choose_photo));
                        showDialog(3, new ItemAlertDialog(getActivity())
                                .setItems(items)
                                .setOnItemAlertClickListener(new UploadImageDialogClickListener())
                                .build().create());
                    } else {
                        ArrayList<String> mDataImg = new ArrayList<>();
                        // All entries but the last are passed, dropping the null so the viewer
                        // gets only image paths.
                        mDataImg.addAll(((UploadImageAdapter) parent.getAdapter()).getDatum().subList(0, ((UploadImageAdapter) parent.getAdapter()).getDatum().size() - 1));

                        startActivity(
                                DisplayImageActivity.class,
                                new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                                new Object[]{mDataImg, "data_list", UltimateImageLoaderHelper.LoadType.STORAGE.ordinal(), position}, false
                        );
                    }
                }

            });
        }
    }

    /**
     * Grid adapter over one ticket's path list, drawing the trailing null entry as the add-image
     * cell.
     */
    private class UploadImageAdapter extends CommonAdapter {
        List<List<String>> mDatum = new ArrayList<>();

        public UploadImageAdapter(Context context, List datum, int layoutID) {
            super(context, datum, layoutID);
            this.mDatum = datum;
        }

        @Override
        public int getCount() {
            // At 10 entries the list holds 9 images plus the null, so the add cell is hidden and
            // nine images is the limit.
            int count = super.getCount();
            if (count == 10) {
                return 9;
            }
            return count;
        }

        @Override
        protected void convert(Object datum, Holder holder, final int position) {
            Compatible.compatSize(holder.getContentView(), 148);
            final DelImageView mDelImageView = (DelImageView) holder.getContentView();
            // The add cell uses a drawable and hides the delete button; other cells load the
            // stored file path with delete shown.
            if (position == getCount() - 1 && getDatum().size() < 10) {
                mDelImageView.setDelViewVisibility(View.GONE);

                holder.setImageViewByAddress(R.drawable.icon_add_img, mDelImageView.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
            } else {
                mDelImageView.setDelViewVisibility(View.VISIBLE);
                holder.setImageViewByAddress(datum, mDelImageView.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE, null);
            }
            mDelImageView.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView imageView) {
                    // Removes the entry at this cell's position from the adapter's list.
                    UploadImageAdapter.this.itemRemove(position);
                }
            });
        }
    }

    /**
     * Handles the take-photo or choose-photo choice for the row stored in Position.
     */
    private class UploadImageDialogClickListener implements ItemAlertDialog.OnItemAlertClickListener {
        @Override
        public void OnItemAlertClick(List<String> items, int position, Object objTag) {
            switch (position) {
                case 0:
                    // The timestamp name gives each photo its own file; the path stays in
                    // imagePath for onActivityResult.
                    String imgName = System.currentTimeMillis() + ".png";
                    imagePath = ExternalFileHelper.getPath(imgName, true);
                    UltimateService.takePictureOnFragment(
                            EvaluateFrag.this,
                            imagePath
                    );
                    break;
                case 1:
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    // Allows only the slots left up to nine: a row with 3 images has 4 entries, so
                    // 9 - 3 = 6 more may be picked.
                    intent.putExtra("i_max_select", 9 - (mDatum.get(Position).size() - 1));
                    startActivityForResult(
                            intent,
                            PhotoAlbumActivity.REQUEST_CODE
                    );
                    break;
            }
            mMyAdapter.notifyDataSetChanged();
        }
    }
}
