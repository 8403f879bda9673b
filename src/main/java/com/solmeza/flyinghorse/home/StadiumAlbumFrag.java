/*
 * Shows a venue's photos in a two-column grid loaded from /scene/files/ for the supplier_scene_id
 * argument, and opens a full-size viewer on tap. Each reply is a JSON array of image URLs.
 * onConnComplete fills the grid with it, puts the count in the title and keeps the raw text for
 * the viewer.
 */
package com.solmeza.flyinghorse.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateGridFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;

public class StadiumAlbumFrag extends UltimateGridFrag implements OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Raw reply text from the last response, handed to ImageShowActivity; it is null until the
     * first reply arrives.
     */
    private String imageList;

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        // Title shown before any reply; onConnComplete rewrites it with the count, so 8 images
        // give 共8张图片.
        setFlexTitle("共张图片");
        setHorizontalSpacing(12);
        setBackgroundColor(0xffffffff);
        setVerticalSpacing(12);
    }

    @Override
    protected int setContentView() {
        return R.layout.lay_gridview;
    }

    @Override
    protected void convertItem(Object item, Holder holder, int position) {
        UltimateImageLoaderHelper.loadImage(item.toString() + "!300", (ImageView) holder.getView(R.id.img));
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_stadium_album_image;
    }

    @Override
    public void onConnComplete(String url, int requestCode, Object... args) {
        // onRefresh reissues the same request, so the grid and the title always reflect the latest
        // reply.
        onRefreshComplete();
        setFlexTitle("共" + JsonFormat.formatArray(url).size() + "张图片");
        imageList = url;
        insertAllData(JsonFormat.formatArray(url), true);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnItemClickListener(this);
        setNumColumns(2);
    }

    @Override
    public boolean isShowProgress(int type) {
        // Request type 1 always shows progress; other types defer to the base class.
        return type == 1 || super.isShowProgress(type);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/scene/files/" + getArguments().get("supplier_scene_id").toString(), 0, new RequestParams(new String[]{"supplier_scene_id"}, new String[]{getArguments().get("supplier_scene_id").toString()}), 1, new Object[0]);
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ImageShowActivity.class);
        // The viewer receives a 1-based index as a string, so tapping the first cell sends "1".
        intent.putExtra("position", position + 1 + "");
        intent.putExtra("supplier_scene_id", getArguments().get("supplier_scene_id").toString());
        intent.putExtra("imagelist", imageList);
        startActivity(intent);
    }
}
