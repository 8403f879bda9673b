/*
 * Drives the member profile hub screen. onResume refetches member info when logged in, or resets
 * the name and avatar otherwise. openUrlMe posts the token to /member/index, and onConnComplete
 * fills the name and avatar and stores phone and member type under app_info preferences. onClick
 * routes each menu row: most rows send a logged-out user to LoginActivity, profile, posts and
 * settings rows open com.solmeza.flyinghorse.person.PersonActivity with a fragment class, and web
 * rows open AdActivity on a test or official base URL. Pull-to-refresh reuses openUrlMe and is
 * enabled only while the page is scrolled to the top.
 */
package com.solmeza.flyinghorse.v3.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.RoundedImageView;
import com.bumptech.glide.Glide;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.AdActivity;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.person.MyDataFrag;
import com.solmeza.flyinghorse.person.SettingFrag;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.ObservableScrollView;
import com.solmeza.flyinghorse.util.VerticalSwipeRefreshLayout;
import com.solmeza.flyinghorse.v3.activity.order.OrderListActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderRefundActivity;
import com.solmeza.flyinghorse.v3.activity.person.AddAdviceActivity;
import com.solmeza.flyinghorse.v3.activity.person.CouponListActivity;
import com.solmeza.flyinghorse.v3.activity.person.CustomerServiceActivity;
import com.solmeza.flyinghorse.v3.activity.person.MineCardListActivity;
import com.solmeza.flyinghorse.v3.activity.person.MyQrcodeActivity;
import com.solmeza.flyinghorse.v3.activity.person.RebateListActivity;

import java.util.Map;

@Deprecated
public class PersonActivity extends BaseNetActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,ObservableScrollView.ScrollViewListener{
	/**
	 * Shows the nickname, a no-nickname label, or the login prompt; set in initView and read by
	 * onResume and onConnComplete.
	 */
	private TextView tvName;
	private ObservableScrollView scrollView;//滚动组件
	private VerticalSwipeRefreshLayout swiperefreshlayout;//下拉组件
	/**
	 * Avatar view, filled by Glide on a response or reset to icon_head when logged out.
	 */
	private RoundedImageView ivPortrait;
	@Override
	protected int setContentView() {
		return R.layout.activity_person;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Keeps the soft keyboard hidden each time the screen comes back.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Runs on every resume, so returning from login or from editing the profile fetches fresh
		// member info.
		if(getIsLogin()){
			openUrlMe();
		}else {
			// When logged out, name and avatar are reset so a previous session's profile does not
			// stay on screen.
			tvName.setText(getString(R.string.text_person_login));
			ivPortrait.setImageDrawable(getDrawable(R.drawable.icon_head));
		}
	}

	/**
	 * Shared by onResume and onRefresh. When no request is sent, the spinner is stopped here,
	 * because no response will arrive to stop it in onConnComplete.
	 */
	public void openUrlMe(){
		// only request member info when a real token is present
		if(!getToken().equals("")
				&& !getToken().equals("null")
				&& !getToken().equals(getString(R.string.text_null_token))){
			// Request code 0; onConnComplete handles the response without checking the code.
			openUrl(Cons.URL.BASE + "/member/index", 0, new RequestParams(new String[]{"token"},
					new String[]{getToken()}));
		}else if(null != swiperefreshlayout){
			swiperefreshlayout.setRefreshing(false);
		}
    }

	@Override
	protected void initView() {
		// Registers this activity for every listed id; an id added here also needs a case in
		// onClick, or its click does nothing.
		setOnClick(this, R.id.img_back, R.id.iv_portrait, R.id.tv_name, R.id.tv_setting, R.id.lin_order, R.id.lin_coupon, R.id.lin_dynamic,
				R.id.lin_rebate, R.id.lin_feedback, R.id.lin_my_info, R.id.lin_kefu,R.id.lin_privacy, R.id.tv_qrcode, R.id.lin_horse,
				R.id.lin_my_refund, R.id.lin_minecard);
		scrollView = (ObservableScrollView)findViewById(R.id.scrollview);
		scrollView.setScrollViewListener(this);
		swiperefreshlayout=(VerticalSwipeRefreshLayout)findViewById(R.id.swiperefreshlayout);
		swiperefreshlayout.setOnRefreshListener(this);
		// The same colour is passed three times so every arc of the refresh spinner uses it.
		swiperefreshlayout.setColorSchemeResources(R.color.c_e4a766, R.color.c_e4a766, R.color.c_e4a766);
		swiperefreshlayout.setDistanceToTriggerSync(100); //修改触发下拉刷新的高度
		ivPortrait = (RoundedImageView)findViewById(R.id.iv_portrait);
		tvName = (TextView)findViewById(R.id.tv_name);
	}

	@Override
	public void onClick(View view) {
		// The base URL is chosen per click, the test one in debug builds and the official one
		// otherwise; only the privacy and horse rows use it.
		String url = "";
		if(CommonTool.isDebugVersion(this)){
			url = Cons.URL.TEST_;
		}else{
			url = Cons.URL.OFFICIAL_;
		}
		switch(view.getId()){
		case R.id.img_back:
			finish();
			break;
			case R.id.iv_portrait:
			case R.id.tv_name:
			case R.id.lin_my_info:
				if(!getIsLogin()){
					startActivity(new Intent(this, LoginActivity.class));
				}else{
					// These entries open com.solmeza.flyinghorse.person.PersonActivity and pass the
					// fragment class to show under ultimate_jump_class.
					startActivity(com.solmeza.flyinghorse.person.PersonActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", MyDataFrag.class}, false);
				}
			break;
		case R.id.lin_dynamic:
			if(!getIsLogin()){
				startActivity(new Intent(this, LoginActivity.class));
			}else{
				startActivity(com.solmeza.flyinghorse.person.PersonActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", MyShareFrag.class}, false);
			}
			break;
		case R.id.lin_coupon:
			Intent couponIntent;
			if (getIsLogin()) {
				couponIntent = new Intent(this, CouponListActivity.class);
			} else {
				couponIntent = new Intent(this, LoginActivity.class);
			}
			startActivity(couponIntent);
			break;
		case R.id.lin_rebate:
			Intent rebateIntent;
			if (getIsLogin()) {
				rebateIntent = new Intent(this, RebateListActivity.class);
			} else {
				rebateIntent = new Intent(this, LoginActivity.class);
			}
			startActivity(rebateIntent);
			break;
		case R.id.lin_order:
			// The order intent is built first with type "0", then replaced by the login intent
			// when logged out.
			Intent intent6 = new Intent(this, OrderListActivity.class);
			if(getIsLogin()){
				intent6.putExtra("type", "0");
			}else{
				intent6 = new Intent(this, LoginActivity.class);
			}
			startActivity(intent6);
			break;
		case R.id.lin_feedback:
			if(getIsLogin()){
				Intent intentadv = new Intent(this, AddAdviceActivity.class);
				intentadv.putExtra("type", "2");
				startActivity(intentadv);
			}else{
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.lin_kefu:
			// Customer service opens without a login check.
			startActivity(new Intent(this, CustomerServiceActivity.class));
			break;
		case R.id.lin_privacy:
			 // Math.random() is appended as the query, so each tap yields a different URL such as
			 // PRIVACY?0.4213.
			 String url_privacy = new StringBuffer(url)
				.append(Cons.URL.PRIVACY)
				.append("?")
				.append(Math.random()).toString();
			Bundle bundle_privacy = new Bundle();
			bundle_privacy.putString("url", url_privacy);
			bundle_privacy.putString("title", "隐私协议");
			Intent intent_privacy = new Intent();
			intent_privacy.putExtras(bundle_privacy);
			intent_privacy.setClass(this, AdActivity.class);
			startActivity(intent_privacy);
			break;
		case R.id.tv_setting:
			if(!getIsLogin()){
				startActivity(new Intent(this, LoginActivity.class));
			}else {
				startActivity(com.solmeza.flyinghorse.person.PersonActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", SettingFrag.class}, false);
			}
			break;
		case R.id.tv_qrcode:
			Intent qrcodeIntent;
			if (getIsLogin()) {
				qrcodeIntent = new Intent(this, MyQrcodeActivity.class);
			} else {
				qrcodeIntent = new Intent(this, LoginActivity.class);
			}
			startActivity(qrcodeIntent);
			break;
		case R.id.lin_horse:
			String url_horse = new StringBuffer(url)
					.append(Cons.URL.BOOKING)
					.append("?")
					.append(Math.random()).toString();
			Bundle bundle_horse = new Bundle();
			bundle_horse.putString("url", url_horse);
			bundle_horse.putString("title", "马术会所");
			// The horse page also passes b_remote true and b_head false to AdActivity.
			bundle_horse.putBoolean("b_remote", true);
			bundle_horse.putBoolean("b_head", false);
			Intent intent_horse = new Intent();
			intent_horse.putExtras(bundle_horse);
			intent_horse.setClass(this, AdActivity.class);
			startActivity(intent_horse);
			break;
		case R.id.lin_my_refund:
			Intent refundIntent;
			if (getIsLogin()) {
				refundIntent = new Intent(this, OrderRefundActivity.class);
			} else {
				refundIntent = new Intent(this, LoginActivity.class);
			}
			startActivity(refundIntent);
			break;
		case R.id.lin_minecard:
			Intent cardListIntent;
			if (getIsLogin()) {
				cardListIntent = new Intent(this, MineCardListActivity.class);
			} else {
				cardListIntent = new Intent(this, LoginActivity.class);
			}
			startActivity(cardListIntent);
			break;
		}
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh reuses the same fetch path as onResume.
		openUrlMe();
	}
	@Override
	public void onScrollChanged(final ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Refresh is allowed only at scrollY 0, so a downward pull from 120 px scrolls the content
		// back instead of starting a refresh.
		if(null!=swiperefreshlayout){
			swiperefreshlayout.setEnabled(scrollView.getScrollY()==0);
		}
	}

	@Override
	public void onConnComplete(String response, int what, Object... obj) {
		dismissProgressDialog();
		// The response is parsed into a map of the listed keys; only phone, nickname, member_type
		// and profile image are read below.
		Map<String, Object> mapMe = JsonFormat.formatJson(response, new String[]{
				"member_phone",
				"mid",
				"name",
				"member_profile_image",
				"member_nickname",
				"member_sex",
				"member_birthday",
				"member_type",
				"booking_info"
		});
		// A null or empty map skips all view and preference updates, but the spinner is still
		// stopped after this block.
		if(null != mapMe && !mapMe.isEmpty()){
			// The phone is saved only when it is neither empty nor the text "null"; the "" + value
			// form turns the value into a string before comparing.
			if(!"".equals(mapMe.get("member_phone").toString())
					&& !("" + mapMe.get("member_phone")).equals("null")){
				editPreference("app_info", new String[]{"s_member_phone"},
						new Object[]{mapMe.get("member_phone").toString()});
			}
			// Same test for the nickname; a failing nickname shows the no-nickname label rather
			// than keeping the login prompt.
			if(!"".equals(mapMe.get("member_nickname").toString())
					&& !("" + mapMe.get("member_nickname")).equals("null")){
				tvName.setText(mapMe.get("member_nickname").toString());
			}else{
				tvName.setText(getString(R.string.text_person_no_nick));
			}
			// member_type is stored on every non-empty response, with no empty check.
			editPreference("app_info", new String[]{"s_member_type"}, new Object[]{mapMe.get("member_type").toString()});
			Glide.with(getApplicationContext())
					.load(mapMe.get("member_profile_image").toString())
					.error(getResources().getDrawable(R.drawable.icon_head))
					.into(ivPortrait);
		}
		// Stops the spinner after every response, whether it came from onResume or from a pull.
		swiperefreshlayout.setRefreshing(false);
	}
}
