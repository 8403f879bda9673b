/*
 * Shows a booking confirmation for one hotel room, lets the user change the room count and pick a
 * guest, and then submits the order. The hotel, room and dates arrive as Intent extras. openUrl
 * posts them with the room count as a type-1 quote request, and onResponse fills the screen from
 * the first room in the reply and installs HotelAdapter over that room's nightly prices. Binding
 * those rows sets the shared price field, which calculatePrice multiplies by numRoom, so every
 * count change (inline buttons or popup) calls calculatePrice and refreshes the adapter. The guest
 * comes either from the quote or from ChoseVisitorActivity through onActivityResult, and is kept
 * in visitorId for the type-2 order request.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.InputTools;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.google.gson.Gson;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.bean.ShopCarConfirmBean;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.ButtonUtils;
import com.solmeza.flyinghorse.util.IconFontTextview;
import com.solmeza.flyinghorse.util.TimeToDate;
import com.solmeza.flyinghorse.util.ToastTool;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelConfirmActivity extends BaseNetActivity implements View.OnClickListener {
  private TextView tvTitle, tvName, tvRoom, tvNum, tvSeDate, tvMoney, tvDetails, tvDetailsMoney, tvNullVisitor, tvVisitorName, tvVisitorTel, tvVisitorId;
  private IconFontTextview ictvBack;
  private ImageView imgPlus, imgReduce;
  private RecyclerView recyclerView;
  private HotelAdapter Adapter;
  private LinearLayout linTool, linVisitorInfo;
  private ShopCarConfirmBean Bean;
  private View view, WindowView;
  /**
   * Stays empty until a guest is known from the quote or from the picker, and is sent as
   * visitor_id in the order request.
   */
  private String visitorId = "";
  /**
   * The room count starts at 1 and is kept between numRoomMin and numRoomMax by both the inline
   * buttons and the popup. days is set from the quote reply and stays 0 until then.
   */
  private int numRoom = 1, numRoomMin = 1, numRoomMax = 999, days;
  /**
   * Holds the sum of one room's nightly prices over the stay, written by HotelAdapter.convert. It
   * is 0 before the quote arrives, so any total computed earlier shows 0.
   */
  private float price = 0;

  @Override
  protected int setContentView() {
    return R.layout.activity_hotel_confirm;
  }

  @Override
  protected void initView() {
    linTool = (LinearLayout) findViewById(R.id.lin_tool);
    linTool.setBackgroundColor(0xFFE4A766);
    ictvBack = (IconFontTextview) findViewById(R.id.ictv_back);
    ictvBack.setTextColor(0xFFFFFFFF);
    tvTitle = (TextView) findViewById(R.id.tv_title);
    tvTitle.setText(getIntent().getStringExtra("hotel_name"));
    tvTitle.setTextColor(0xFFFFFFFF);
    tvName = (TextView) findViewById(R.id.tv_name);
    tvRoom = (TextView) findViewById(R.id.tv_room);
    tvNum = (TextView) findViewById(R.id.tv_num);
    tvSeDate = (TextView) findViewById(R.id.tv_se_date);
    tvMoney = (TextView) findViewById(R.id.tv_money);
    tvDetails = (TextView) findViewById(R.id.tv_details);
    tvDetailsMoney = (TextView) findViewById(R.id.tv_details_money);
    view = findViewById(R.id.view);
    view.setBackgroundColor(0xFFE4A766);
    imgReduce = (ImageView) findViewById(R.id.img_reduce);
    imgPlus = (ImageView) findViewById(R.id.img_plus);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(linearLayoutManager);
    tvNullVisitor = (TextView) findViewById(R.id.tv_null_visitor);
    tvVisitorName = (TextView) findViewById(R.id.tv_visitor_name);
    tvVisitorTel = (TextView) findViewById(R.id.tv_visitor_tel);
    tvVisitorId = (TextView) findViewById(R.id.tv_visitor_id);
    linVisitorInfo = (LinearLayout) findViewById(R.id.lin_visitor_info);
    // These ids are the ones onClick switches on.
    setOnClick(this, R.id.ictv_back, R.id.img_reduce,
        R.id.img_plus, R.id.lin_visitor_info, R.id.tv_null_visitor,
        R.id.tv_confirm, R.id.tv_num);
  }

  @Override
  public void openUrl() {
    // Sends the room count as it stands when this runs, with a fixed channel_id of "2". The reply
    // comes back as type 1. Later count changes are recalculated locally from price and do not
    // request again.
    openUrl(Cons.URL.BASE + "/home/ticket/order/confirm", new RequestParams(
            new String[]{"sess_id", "channel_id", "hotel[0][hotel_id]", "hotel[0][room_id]", "hotel[0][s_date]", "hotel[0][e_date]", "hotel[0][number]"},
            new String[]{getToken(), "2", getIntent().getStringExtra("hotel_id"), getIntent().getStringExtra("room_id"), getIntent().getStringExtra("s_date"), getIntent().getStringExtra("e_date"), "" + numRoom})
        , 1
    );
  }

  @Override
  public void onClick(View view) {
    // Repeated taps on the same view id in quick succession are dropped before any state changes.
    if (ButtonUtils.isFastDoubleClick(view.getId())) {
      return;
    }
    switch (view.getId()) {
      case R.id.ictv_back:
        finish();
        break;
      case R.id.img_reduce:
        // For example, at 2 rooms a tap gives 1, which equals the minimum, so the reduce icon
        // switches to its dimmed drawable.
        if (numRoom > numRoomMin) {
          numRoom--;
          if (numRoom == numRoomMin) {
            imgReduce.setBackgroundResource(R.drawable.icon_reduce);
          } else {
            imgReduce.setBackgroundResource(R.drawable.icon_reduce_light);
          }
        } else if (numRoom == numRoomMin) {
          imgReduce.setBackgroundResource(R.drawable.icon_reduce);
          ToastTool.showToast(this, numRoomMin + "间起售");
        }
        tvNum.setText(numRoom + "");
        // After any reduce tap the count is below the maximum, so plus is shown as enabled again.
        imgPlus.setBackgroundResource(R.drawable.icon_plus_light);
        calculatePrice();
        if (Adapter != null) {
          Adapter.notifyDataSetChanged();
        }
        break;
      case R.id.img_plus:
        // At 999 the count stays put and a toast appears. Otherwise it goes up by one and reduce
        // is re-enabled below.
        if (numRoom >= numRoomMax) {
          imgPlus.setBackgroundResource(R.drawable.icon_plus);
          ToastTool.showToast(this, getString(R.string.text_order_max));
        } else {
          numRoom++;
          imgPlus.setBackgroundResource(R.drawable.icon_plus_light);
        }
        tvNum.setText(numRoom + "");
        imgReduce.setBackgroundResource(R.drawable.icon_reduce_light);
        calculatePrice();
        if (Adapter != null) {
          Adapter.notifyDataSetChanged();
        }
        break;
      case R.id.tv_num:
        // Opens the popup editor, bounded by the same limits as the inline buttons.
        addChangeNumWindow(numRoomMin, numRoomMax);
        break;
      case R.id.lin_visitor_info:
      case R.id.tv_null_visitor:
        Intent chosevisitor = new Intent(this, ChoseVisitorActivity.class);
        // Launched with request code 2, but onActivityResult dispatches on the result code only.
        startActivityForResult(chosevisitor, 2);
        break;
      case R.id.tv_confirm:
        // Places the order with the current count, the chosen visitorId and a fixed pay_type. The
        // reply comes back as type 2.
        openUrl(Cons.URL.BASE + "/home/ticket/order/add", new RequestParams(
                new String[]{"sess_id", "channel_id", "hotel[0][hotel_id]", "hotel[0][room_id]", "hotel[0][s_date]", "hotel[0][e_date]", "hotel[0][number]", "visitor_id", "pay_type"},
                new String[]{getToken(), "2", getIntent().getStringExtra("hotel_id"), getIntent().getStringExtra("room_id"), getIntent().getStringExtra("s_date"), getIntent().getStringExtra("e_date"), "" + numRoom, visitorId, "alipay"})
            , 2
        );
        break;
    }
  }

  @Override
  public void onConnComplete(String json, int type, Object... args) {
  }

  @Override
  public void onResponse(String json, int type, Object... args) {
    try {
      JSONObject jsonObject = new JSONObject(json);
      // The code field is compared as a string here, while the parsed bean below compares it as an
      // int.
      if (jsonObject.getString("code").equals("200")) {
        switch (type) {
          case 1:
            // The reply is parsed a second time into the bean. Only the first entry of room_list
            // is used for the name, dates, visitor and price rows.
            Bean = new Gson().fromJson(json, ShopCarConfirmBean.class);
            if (Bean.getCode() == 200) {
              tvName.setText(Bean.getData().getRoom_list().get(0).getRoom_name());
              String breakfast = "";
              if (Bean.getData().getRoom_list().get(0).getBreakfast().equals("1")) {
                breakfast = "不含早";
              } else {
                breakfast = "含早";
              }
              tvRoom.setText(String.format("%s | %s", Bean.getData().getRoom_list().get(0).getRoom_name(), breakfast));
              // The start and end values from the reply are multiplied by 1000 before being passed
              // to TimeToDate.getDate. Its result is the night count shown here and in
              // calculatePrice.
              days = TimeToDate.getDate(Long.valueOf(Bean.getData().getRoom_list().get(0).getS_date()) * 1000, Long.valueOf(Bean.getData().getRoom_list().get(0).getE_date()) * 1000);
              tvSeDate.setText("入离店日期  " + TimeToDate.timeToDate(Bean.getData().getRoom_list().get(0).getS_date() + "", "MM月dd日") + "-" + TimeToDate.timeToDate(Bean.getData().getRoom_list().get(0).getE_date() + "", "MM月dd日") + String.format(" | 共%s晚", days));
              // Concatenating a null visitor with "" yields the text "null", so this branch runs
              // only when the quote includes a saved visitor.
              if (!(Bean.getData().getUser_visitor() + "").equals("null")) {
                tvNullVisitor.setVisibility(View.GONE);
                linVisitorInfo.setVisibility(View.VISIBLE);
                tvVisitorName.setText(Bean.getData().getUser_visitor().getVisitor_name());
                tvVisitorTel.setText("手机号：" + Bean.getData().getUser_visitor().getVisitor_mobile());
                tvVisitorId.setText("身份证：" + Bean.getData().getUser_visitor().getVisitor_type_number());
                // Pre-fills the order's visitor_id so the user can confirm without opening the
                // picker.
                visitorId = Bean.getData().getUser_visitor().getBiz_visitor_id() + "";
              } else {
                tvNullVisitor.setVisibility(View.VISIBLE);
                linVisitorInfo.setVisibility(View.GONE);
              }

              // Binding these rows sums the nightly prices into price and recalculates the totals (see
              // HotelAdapter.convert).
              Adapter = new HotelAdapter(this, Bean.getData().getRoom_list().get(0).getRoom_price_detail(), R.layout.item_hotel_confirm);
              recyclerView.setAdapter(Adapter);
            }
            break;
          case 2:
            ToastTool.showToast(this, "下单成功");
            break;
        }
      } else if (jsonObject.getString("code").equals("401") || jsonObject.getString("code").equals("501")) {
        // These two codes leave this screen through startMainEntryAct instead of showing a
        // message.
        startMainEntryAct();
      } else {
        // Any other code shows the server's message, and the screen state is left unchanged.
        ToastTool.showToast(this, jsonObject.getString("message"));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void calculatePrice() {
    // Shows the count and the nights, for example "2间|3晚".
    tvDetails.setText(String.format("%s间|%s晚", numRoom, days));
    // Math.round returns an int. Casting it to float before dividing by 100 keeps two decimals,
    // where integer division would drop them. For example, 3 rooms × a 99.99 stay gives 299.97.
    float totle = (float) Math.round(numRoom * price * 100) / 100;
    tvMoney.setText(getString(R.string.text_rmb) + totle);
    tvDetailsMoney.setText(getString(R.string.text_rmb) + totle);
  }

  /**
   * Shows a full-screen popup for typing the count. The plus and reduce buttons and the text box
   * change only the EditText. numRoom is written only when confirm passes the min/max check, and
   * cancel or an outside touch discards the edit.
   */
  protected void addChangeNumWindow(int buyMin, int buyMax) {
    final int min = buyMin, max = buyMax;
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    params.gravity = Gravity.CENTER;
    params.format = PixelFormat.RGBA_8888;
    params.windowAnimations = R.style.DialogScalePopupAnim;
    params.x = 0;
    params.y = 0;

    // The popup is inflated on each call and stored in WindowView, which setWindowViewVisibility
    // and onKeyDown act on.
    WindowView = LayoutInflater.from(this).inflate(R.layout.pop_change_num, null);
    WindowView.setFocusable(false);
    final View lin_window = WindowView.findViewById(R.id.lin_window);
    // touching outside the popup content closes it
    WindowView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        Rect rect = new Rect();
        lin_window.getGlobalVisibleRect(rect);
        // The touch listener returns false, so touches inside the content still reach its child
        // views.
        if (!rect.contains(x, y)) {
          InputTools.HideKeyboard(WindowView);
          setWindowViewVisibility(false);
        }
        return false;
      }
    });

    final EditText etNum = WindowView.findViewById(R.id.et_num);
    etNum.setText(numRoom + "");
    TextView cancel = (TextView) WindowView.findViewById(R.id.tv_cancel);
    TextView confirm = (TextView) WindowView.findViewById(R.id.tv_confirm);
    ImageView reduce = WindowView.findViewById(R.id.img_pop_reduce);
    ImageView plus = WindowView.findViewById(R.id.img_pop_plus);
    etNum.setText(etNum.getText().toString());
    // Moves the cursor to the end of the pre-filled count so typing appends to it.
    etNum.setSelection(etNum.getText().toString().length());
    confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The text is re-parsed on each check, so the value that is validated is the one that gets
        // stored.
        if (parseNum(etNum) > max) {
          ToastTool.showToast(HotelConfirmActivity.this, getString(R.string.text_order_max));
        } else if (parseNum(etNum) < min) {
          ToastTool.showToast(HotelConfirmActivity.this, min + "间起售");
        } else {
          // Like the inline buttons, this path rebinds the adapter.
          numRoom = parseNum(etNum);
          tvNum.setText(numRoom + "");
          InputTools.HideKeyboard(WindowView);
          setWindowViewVisibility(false);
          calculatePrice();
          if (Adapter != null) {
            Adapter.notifyDataSetChanged();
          }
        }
      }
    });
    reduce.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d("HotelConfirmActivity", etNum.getText().toString() + "/" + min);
        // At or below the minimum it only toasts, so the popup's minus never produces a value
        // under min.
        if (parseNum(etNum) <= min) {
          ToastTool.showToast(HotelConfirmActivity.this, min + "间起售");
        } else {
          etNum.setText((parseNum(etNum) - 1) + "");
        }
        etNum.setSelection(etNum.getText().toString().length());
      }
    });
    plus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d("HotelConfirmActivity", etNum.getText().toString() + "/" + min);
        // At or above the maximum it only toasts, mirroring the inline plus button.
        if (parseNum(etNum) >= max) {
          ToastTool.showToast(HotelConfirmActivity.this, getString(R.string.text_order_max));
        } else {
          etNum.setText((parseNum(etNum) + 1) + "");
        }
        etNum.setSelection(etNum.getText().toString().length());
      }
    });
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        InputTools.HideKeyboard(WindowView);
        setWindowViewVisibility(false);
      }
    });
    addViewToWindow(WindowView, params);
  }

  /**
   * 设置visibility
   *
   * @param isShow
   */
  void setWindowViewVisibility(boolean isShow) {
    // Hides the popup instead of removing it, which is why onKeyDown tests visibility.
    WindowView.setVisibility(isShow ? View.VISIBLE : View.GONE);
  }

  private int parseNum(EditText editText) {
    String text = editText.getText().toString();
    // Empty text counts as 0, so confirming an empty box takes the below-minimum branch and shows
    // the minimum-count toast.
    return text.isEmpty() ? 0 : Integer.valueOf(text);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back finishes the screen when no popup was ever built, and hides a visible popup while
    // consuming the key. Otherwise it falls through to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Log.d("back", "aaaaa");
      if (WindowView == null) {
        finish();
      } else if (WindowView.getVisibility() == View.VISIBLE) {
        setWindowViewVisibility(false);
        return true;
      }
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result code 2 means a guest was picked. The guest arrives as JSON in the "data" extra and
    // replaces whatever the quote supplied.
    switch (resultCode) {
      case 2:
        tvNullVisitor.setVisibility(View.GONE);
        linVisitorInfo.setVisibility(View.VISIBLE);
        // formatJson extracts only the four listed keys into a map that is read below.
        Map<String, Object> visitor = JsonFormat.formatJson(data.getStringExtra("data"), new String[]{
            "visitor_id", "visitor_name", "visitor_type_number", "visitor_mobile"});
        tvVisitorName.setText(visitor.get("visitor_name").toString());
        tvVisitorTel.setText("手机号：" + visitor.get("visitor_mobile").toString());
        tvVisitorId.setText("身份证：" + visitor.get("visitor_type_number").toString());
        // This overrides any visitorId taken from the quote, so the order uses the guest picked
        // last.
        visitorId = visitor.get("visitor_id").toString();
        break;
    }
  }

  /**
   * Lists one row per night of the first room's price details and keeps the list so each bind can
   * total all of it.
   */
  public class HotelAdapter extends UltimateRecycleAdapter {
    private List<ShopCarConfirmBean.DataBean.RoomListBean.RoomPriceDetailBean> datum;

    public HotelAdapter(Context context, List<ShopCarConfirmBean.DataBean.RoomListBean.RoomPriceDetailBean> datum, int res) {
      super(context, datum, res);
      this.datum = datum;
    }

    @Override
    protected void convert(Object object, UltimateRecycleHolder holder, int position) {
      holder.setText(R.id.tv_date, datum.get(position).getDate());
      // Each row shows the current count times that night's price, which is why count changes call
      // notifyDataSetChanged.
      holder.setText(R.id.tv_price, numRoom + "*" + datum.get(position).getPrice());
      // Each bind resets price and re-sums the whole list, so it always ends as the stay total for
      // one room, whatever row is bound. For example, nights of 100 and 120 give 220, and with 2
      // rooms calculatePrice shows 440.
      price = 0;
      for (ShopCarConfirmBean.DataBean.RoomListBean.RoomPriceDetailBean detail : datum) {
        price = price + detail.getPrice();
      }
      tvDetailsMoney.setText(getString(R.string.text_rmb) + price);
      // calculatePrice then overwrites tvDetailsMoney with the count-multiplied total, so the line
      // above is replaced right away.
      calculatePrice();
      Log.d("HotelConfirmActivity", price + "");
    }
  }
}
