/*
 * Fragment form of the member profile hub, sharing the activity_person layout with a shorter menu.
 * Member info is fetched with the session id from onResume, from pull-to-refresh, and from
 * setUserVisibleHint when the fragment becomes visible. With no valid session, becoming visible
 * sends the user to LoginActivity instead. onConnComplete fills the name and avatar and stores
 * phone and member type, and the menu opens this package's PersonActivity with a fragment class
 * for profile, posts, feedback and settings.
 */
package com.solmeza.flyinghorse.v3.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.RoundedImageView;
import com.bumptech.glide.Glide;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.AdActivity;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.person.FeedbackFrag;
import com.solmeza.flyinghorse.person.MyDataFrag;
import com.solmeza.flyinghorse.person.SettingFrag;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.ObservableScrollView;
import com.solmeza.flyinghorse.util.VerticalSwipeRefreshLayout;

import java.util.Map;

@Deprecated
public class PersonFrag extends UltimateNetFrag implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,ObservableScrollView.ScrollViewListener {

	@Override
	protected boolean canSetSystemBar() {
		return false;
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_person;
	}
	private TextView tvName;
	private ObservableScrollView scrollView;//滚动组件
	private VerticalSwipeRefreshLayout swiperefreshlayout;//下拉组件
	private RoundedImageView ivPortrait;
	@Override
	public void onResume() {
		super.onResume();
		if(getIsLogin()){
			openUrlMe();
		}else {
			// When logged out, only the name is set to a fixed login prompt; the avatar is left as
			// it was.
			tvName.setText("立即登录");
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// On becoming visible, an empty, "null" or text_null_token session id opens the login
		// screen; any other id triggers a fetch.
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			if(getSessId().equals("")
					|| getSessId().equals("null")
					|| getSessId().equals(getString(R.string.text_null_token))){
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else{
				openUrlMe();
			}
		}
    }

	/**
	 * Same gate as the activity version, but it tests and sends getSessId instead of getToken;
	 * when no request is sent, the spinner is stopped here.
	 */
	public void openUrlMe(){
		// only request member info when a real session id is present
		if(!getSessId().equals("")
				&& !getSessId().equals("null")
				&& !getSessId().equals(getString(R.string.text_null_token))){
			openUrl(Cons.URL.BASE+"/member/index", 0, new RequestParams(new String[]{"token"},
					new String[]{getSessId()}));
		}else if(null != swiperefreshlayout){
			swiperefreshlayout.setRefreshing(false);
		}
    }

	@Override
	protected void initView() {
		// Registers fewer ids than the activity does on the same layout, so rows such as
		// tv_qrcode, lin_horse and lin_minecard get no handler here.
		setOnClick(this, R.id.img_back, R.id.iv_portrait, R.id.tv_name, R.id.tv_setting, R.id.lin_order, R.id.lin_coupon,
				R.id.lin_dynamic, R.id.lin_rebate,R.id.lin_feedback, R.id.lin_my_info, R.id.lin_kefu,R.id.lin_privacy);
		scrollView = (ObservableScrollView)findViewById(R.id.scrollview);
		scrollView.setScrollViewListener(this);
		swiperefreshlayout=(VerticalSwipeRefreshLayout)findViewById(R.id.swiperefreshlayout);
		swiperefreshlayout.setOnRefreshListener(this);
		swiperefreshlayout.setColorSchemeResources(R.color.c_e4a766, R.color.c_e4a766, R.color.c_e4a766);
		swiperefreshlayout.setDistanceToTriggerSync(100); //修改触发下拉刷新的高度
		ivPortrait = (RoundedImageView)findViewById(R.id.iv_portrait);
		tvName = (TextView)findViewById(R.id.tv_name);
	}

	@Override
	public void onClick(View view) {
		// The base URL is chosen per click by build type; only the privacy row uses it.
		String url = "";
		if(CommonTool.isDebugVersion(getActivity())){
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
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}else{
					// The unqualified PersonActivity here is this package's class, not
					// com.solmeza.flyinghorse.person.PersonActivity used by the activity version.
					startActivity(PersonActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", MyDataFrag.class}, false);
				}
			break;
		case R.id.lin_dynamic:
			if(!getIsLogin()){
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else{
				startActivity(PersonActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", MyShareFrag.class}, false);
			}
			break;
		case R.id.lin_feedback:
			if(getIsLogin()){
				// Feedback opens FeedbackFrag through the same jump extras, while the activity
				// version starts AddAdviceActivity.
				startActivity(PersonActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", FeedbackFrag.class}, false);
			}else{
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.lin_privacy:
			 // Appends Math.random() as the query, so each tap yields a different privacy URL.
			 String url_privacy = new StringBuffer(url)
				.append(Cons.URL.PRIVACY)
				.append("?")
				.append(Math.random()).toString();
			Bundle bundle_privacy = new Bundle();
			bundle_privacy.putString("url", url_privacy);
			bundle_privacy.putString("title", "隐私协议");
			Intent intent_privacy = new Intent();
			intent_privacy.putExtras(bundle_privacy);
			intent_privacy.setClass(getActivity(), AdActivity.class);
			startActivity(intent_privacy);
			break;
		case R.id.tv_setting:
			if(!getIsLogin()){
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else {
				startActivity(PersonActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", SettingFrag.class}, false);
			}
			break;

		}
	}
	@Override
	public void onRefresh() {
		openUrlMe();
	}
	@Override
	public void onScrollChanged(final ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		if(null!=swiperefreshlayout){
			// Refresh is enabled only at scrollY 0, so a pull from partway down scrolls the
			// content back instead of starting a refresh.
			swiperefreshlayout.setEnabled(scrollView.getScrollY()==0);
		}
	}

	@Override
	public void onConnComplete(String response, int what, Object... obj) {
		dismissProgressDialog();
		Map<String, Object> mapMe = JsonFormat.formatJson(response, new String[]{
				"member_phone", //0
				"mid",//1
				"name",//2
				"member_profile_image",//3
				"member_nickname",//4
				"member_sex",//5
				"member_birthday",//6
				"member_type",//7
				"booking_info",//8
		});
		// A null or empty map skips the updates below, but the spinner is still stopped.
		if(null != mapMe && !mapMe.isEmpty()){
			if(!"".equals(mapMe.get("member_phone").toString())
					&& !("" + mapMe.get("member_phone")).equals("null")){
				editPreference("app_info", new String[]{"s_member_phone"},
						new Object[]{mapMe.get("member_phone").toString()});
			}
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
		// Stops the spinner after each response, whatever started the request.
		swiperefreshlayout.setRefreshing(false);
	}
}
