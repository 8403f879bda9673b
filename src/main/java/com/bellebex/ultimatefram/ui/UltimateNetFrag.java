/*
 * Base fragment for screens that send network requests and act on a code carried in each response.
 * Each openUrl overload that takes arguments fills in defaults and ends in the full overload. That
 * overload may show progress, prepends the format flag to the caller's tags, appends the app
 * version to the params, and sends the request through RequestNet for type 0 or a multipart task
 * for type 1. onResponse and onError close the progress dialog, parse the answer, strip the format
 * flag and hand off to onConnComplete, onConnError or a navigation hook. The progress dialog's
 * dismiss listener cancels the requests of its stored flag whenever the dialog closes.
 */
package com.bellebex.ultimatefram.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.net.MultiPartStringRequest;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.net.okhttp3.MultiPartPostAsyncTask;
import com.bellebex.ultimatefram.util.CompareVersion;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// 自己手动处理一次200逻辑
public abstract class UltimateNetFrag extends UltimateFragment implements
		MultiPartStringRequest.RequestListener {
	/**
	 * Shared by both dialog paths. showProgressDialog and showProgress each create it lazily with
	 * different settings, and whichever runs first decides which settings apply.
	 */
	private ProgressDialog mProgressDialog;

	// 标识
	protected String TAG = "ShopCarNum";

	// 延迟加载
	private boolean mIsLazyLoad = false;
	/**
	 * -1 means no limit on lazy loads. A positive value counts the remaining visible events that
	 * trigger openUrl, and 0 stops them.
	 */
	private int mLazyLoadCount = -1;
	/**
	 * Created on the first showProgress and attached to the dialog once. onResponse and onError
	 * update its flag only after it exists.
	 */
	private OnProgressDismissListener mProgressDismissListener;

	/**
	 * A message with what 1 closes the progress dialog, and other messages are ignored. The
	 * no-argument Handler binds to the looper of the thread that creates the fragment.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				dismissProgressDialog();
			}
		}
	};

	/**
	 * Starts the initial load at once unless setLazyLoad(true) was called before this runs, in
	 * which case setUserVisibleHint starts it.
	 */
	@Override
	protected void initEvent(Bundle savedInstanceState) {

		// 检查是否开启网络延迟请求
		if (!mIsLazyLoad) {
			openUrl();
		}
	}

	@Override
	protected void showProgressDialog(Activity activity) {
		// With no connection, this shows a dialog that offers to open the system settings instead
		// of progress. Otherwise it creates the dialog if needed and shows it on the UI thread.
		checkNetwork();
		if (!checkNetwork()) {
			showDialog(
					1,
					new AlertDialog.Builder(
							this.getActivity())
							.setTitle("提示")
							.setMessage("当前网络不可用，请检查你的网络设置")
							.setCancelable(false)
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent i = new Intent(
											Settings.ACTION_SETTINGS);
									i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(i);
									dialog.dismiss();
								}
							}).create());
		} else {

			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(activity,
						R.style.DialogThemeCompat);
				mProgressDialog.setCancelable(false);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UltimateNetFrag.this.mProgressDialog.show();
					// Done after show, because ProgressDialog installs its own layout when it is
					// first shown and would replace content set earlier.
					UltimateNetFrag.this.mProgressDialog
							.setContentView(R.layout.common_request_layout);
				}
			});
		}
	}

	/**
	 * Runs on the calling thread and closes the dialog only if it is showing. It is the same
	 * dialog that showProgress uses, so an attached dismiss listener also fires and cancels
	 * requests under its stored flag.
	 */
	@Override
	protected void dismissProgressDialog() {
		Log.d("dismissProgressDialog", "dismissProgressDialog");
		if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 默认json
	 * 
	 * @param url
	 * @param params
	 * @param tag
	 */
	public void openUrl(String url, Map<String, String> params, Object... tag) {
		// Example chain: openUrl(url, params) reaches the full overload as type 1 with no files,
		// flag 0 and format flag true.
		openUrl(url, params, Integer.valueOf(0), tag);
	}

	/**
	 * 
	 * @param url
	 * @param params
	 * @param isSimpleFormat
	 * @param tag
	 */
	public void openUrl(String url, Map<String, String> params,
			Boolean isSimpleFormat, Object... tag) {
		openUrl(url, params, Integer.valueOf(0), isSimpleFormat, tag);
	}

	/**
	 * 文件传输
	 * 
	 * @param url
	 * @param params
	 * @param fileList
	 * @param isSimpleFormat
	 * @param tag
	 */
	public void openUrl(String url, Map<String, String> params,
			Map<String, RequestFileParams.FileParams> fileList, Boolean isSimpleFormat,
			Object... tag) {
		// File uploads through these overloads always go out as type 1, the multipart path.
		openUrl(url, 1, params, fileList, Integer.valueOf(0), isSimpleFormat,
				tag);
	}

	/**
	 * 默认json
	 * 
	 * @param url
	 * @param params
	 * @param flag
	 * @param tag
	 */
	public void openUrl(String url, Map<String, String> params, Integer flag,
			Object... tag) {
		openUrl(url, 1, params, flag, tag);
	}

	/**
	 * 默认json
	 * 
	 * @param url
	 * @param type
	 * @param params
	 * @param tag
	 */
	public void openUrl(String url, int type, Map<String, String> params,
			Object... tag) {
		openUrl(url, type, params, Integer.valueOf(0), tag);
	}

	/**
	 * 
	 * @param url
	 * @param type
	 * @param params
	 * @param isSimpleFormat
	 * @param tag
	 */
	public void openUrl(String url, int type, Map<String, String> params,
			Boolean isSimpleFormat, Object... tag) {
		openUrl(url, type, params, Integer.valueOf(0), isSimpleFormat, tag);
	}

	/**
	 * 
	 * @param url
	 * @param params
	 * @param flag
	 * @param isSimpleFormat
	 * @param tag
	 */
	public void openUrl(String url, Map<String, String> params, Integer flag,
			Boolean isSimpleFormat, Object... tag) {
		openUrl(url, 1, params, (Map) null, flag, isSimpleFormat, tag);
	}

	/**
	 * 默认json
	 * 
	 * @param url
	 * @param params
	 * @param fileList
	 */
	public void openUrl(String url, Map<String, String> params,
			Map<String, RequestFileParams.FileParams> fileList) {
		openUrl(url, params, fileList, Integer.valueOf(0));
	}

	/**
	 * 
	 * @param url
	 * @param params
	 * @param fileList
	 * @param flag
	 * @param tag
	 */
	public void openUrl(String url, Map<String, String> params,
			Map<String, RequestFileParams.FileParams> fileList, Integer flag, Object... tag) {
		openUrl(url, 1, params, fileList, flag, Boolean.valueOf(true), tag);
	}

	/**
	 * 
	 * @param url
	 * @param params
	 * @param fileList
	 * @param flag
	 * @param isSimpleFormat
	 * @param tag
	 */
	public void openUrl(String url, Map<String, String> params,
			Map<String, RequestFileParams.FileParams> fileList, Integer flag,
			Boolean isSimpleFormat, Object... tag) {
		openUrl(url, 1, params, fileList, flag, isSimpleFormat, tag);
	}

	/**
	 * 默认json
	 * 
	 * @param type
	 * @param url
	 * @param params
	 * @param flag
	 * @param tag
	 */
	public void openUrl(String url, int type, Map<String, String> params,
			Integer flag, Object... tag) {
		openUrl(url, type, params, (Map) null, flag, Boolean.valueOf(true), tag);
	}

	/**
	 * 
	 * @param type
	 * @param url
	 * @param params
	 * @param flag
	 * @param isSimpleFormat
	 * @param tag
	 */
	public void openUrl(String url, int type, Map<String, String> params,
			Integer flag, Boolean isSimpleFormat, Object... tag) {
		openUrl(url, type, params, (Map) null, flag, isSimpleFormat, tag);
	}

	/**
	 * 
	 * @param url
	 * @param type
	 * @param params
	 * @param fileList
	 * @param flag
	 * @param isSimpleFormat
	 * @param tag
	 */
	public void openUrl(String url, int type, Map<String, String> params,
			Map<String, RequestFileParams.FileParams> fileList, Integer flag,
			Boolean isSimpleFormat, Object... tag) {

		// Preconditions: flag must not be null because it is unboxed below, and params must be a
		// non-null map that accepts put, since the version entry is added to the caller's own map.
		hideInput();
		// 是否需要显示进度
		boolean isProgress = isShowProgress(flag.intValue());
		if (isProgress) {
			showProgress(flag.intValue());
		}
		// Tag layout sent with the request: tags[0] is the format flag, followed by the caller's
		// tags, so tag {"a"} becomes {true, "a"}. onResponse and onError read and strip tags[0].
		Object[] tags = new Object[tag.length + 1];
		tags[0] = isSimpleFormat;
		if (tag.length > 0) {
			System.arraycopy(tag, 0, tags, 1, tags.length - 1);
		}
		// 追加版本
		params.put("version",
				CompareVersion.getVersionName(UltimateNetFrag.this.getActivity()));

		Log.d("请求开始了", "Url:" + url + "  TYPE:" + type + "  Params:" + params);

		if (type == 0) {
			// The first argument is the flag when progress is shown and the fragment otherwise.
			// The fragment is also the listener.
			RequestNet
					.obtainRequest(isProgress ? flag : this, this)
					.setTag(tags)
					.openUrl(url, type, params, fileList, flag.intValue());
		}
		// Only types 0 and 1 are handled, so any other type sends nothing.
		if (type == 1) {
			// Each FileParams becomes a File built from its path, keyed by the same field name.
			// Without a file list the task gets an empty map.
			Map<String, File> files = new HashMap<String, File>();
			if ((fileList != null) && (fileList.size() > 0)) {
				Iterator<Map.Entry<String, RequestFileParams.FileParams>> iterator = fileList
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, RequestFileParams.FileParams> entry = (Map.Entry<String, RequestFileParams.FileParams>) iterator
							.next();
					String name = (String) entry.getKey();
					String value = ((RequestFileParams.FileParams) entry
							.getValue()).getFilePath();
					files.put(name, new File(value));
				}
			}

			// Flag and tags travel with the task and come back through onResponse or onError,
			// because this fragment is its listener.
			new MultiPartPostAsyncTask(this.getActivity()).setUrl(url)
					.setParams(params).setFileList(files).setFlag(flag)
					.setTag(tags).setListener(this).startLoading();
		}
	}

	private static void log(String url, int type, Map<String, String> params,
			Map<String, RequestFileParams.FileParams> fileList, int flag, Object[] tag) {
		UltimateLogger.d("Url:" + url + "  TYPE:" + type + "  Params:"
				+ params + "  Files:" + fileList + "  Flag:" + flag + "  Tag:"
				+ Arrays.toString(tag));
	}

	@Override
	public void onResponse(String response, int flag, Object... tag) {
		// isDismissProgress returns true unless overridden, so every response closes the progress
		// dialog. Closing it cancels the answered flag's requests, not those of a later flag.
		if (isDismissProgress(flag)) {
			if (mProgressDismissListener != null) {
				mProgressDismissListener.updateFlag(flag);
			}
			dismissProgress();
		}

		UltimateLogger.d(getClass().getSimpleName() + ":    " + response);

		// Logcat cuts off long entries, so bodies over 4000 characters are logged in slices. For
		// example, 9000 characters give 0–4000 and 4000–8000, then 8000–9000 under the second tag.
		if (response.length() > 4000) {
			// 分段打印，每段4000字符
			for (int i = 0; 4000 * i < response.length(); i++) {
				int max = 4000 * (i + 1);
				if (max < response.length()) {
					Log.i("response", response.substring(4000 * i, max));
				} else {
					Log.i("response——拼接的地方——",
							response.substring(4000 * i, response.length()));
				}
			}
		} else {
			Log.i("response", response);
		}
		// Relies on tag[0] being the Boolean format flag that openUrl prepends. The resulting map
		// supplies code and data.
		final Map<String, Object> simpleFormat = JsonFormat.simpleFormat(
				response, (Boolean) tag[0]);
		final Object code = simpleFormat.get("code");

		// Holds the caller's tags without the format flag. It is null, not empty, when the caller
		// passed none, and that selects the flag-only callbacks below.
		Object[] objs = null;
		if (tag.length > 1) {
			objs = new Object[tag.length - 1];
			System.arraycopy(tag, 1, objs, 0, objs.length);
		}
		final Object[] messages = objs;

		// Once the fragment is detached, or when the parsed code is empty, no callback runs.
		if (!checkContinue(code)) {
			return;
		}

		// For any code other than 200, the dialog is also closed directly on this thread, before
		// the UI-thread dispatch.
		if (!UltimateUtils.isMessage200(code)) {
			dismissProgressDialog();
		}
		responseAfter(code, messages, simpleFormat, flag);
	}

	/**
	 * Hands off on the UI thread by code. 200 goes to onConnComplete, and 401 or 501 to
	 * startMainEntryAct. 300 goes to onConnComplete with tags or onConnError without them, 500 to
	 * onConnError and 600 to startSingleAct. Any other code gets no callback. data is cast to
	 * String, so it must be a string or null.
	 */
	private void responseAfter(final Object code, final Object[] messages,
			final Map<String, Object> simpleFormat, final int flag) {
		maskRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (UltimateUtils.isMessage200(code)) {
					if (messages != null) {
						UltimateNetFrag.this.onConnComplete(
								(String) simpleFormat.get("data"), flag,
								messages);
					} else {
						UltimateNetFrag.this.onConnComplete(
								(String) simpleFormat.get("data"), flag);
					}

				} else if (!UltimateUtils.isMessage401(code) && !UltimateUtils.isMessage501(code)) {
					if (UltimateUtils.isMessage300(code)) {
						if (messages != null) {
							UltimateNetFrag.this.onConnComplete(
									(String) simpleFormat.get("data"), flag,
									messages);
						} else {
							UltimateNetFrag.this.onConnError(
									(String) simpleFormat.get("data"), flag);
						}

					} else if (UltimateUtils.isMessage500(code)) {
						if (messages != null) {
							UltimateNetFrag.this.onConnError(
									(String) simpleFormat.get("data"), flag,
									messages);
						} else {
							UltimateNetFrag.this.onConnError(
									(String) simpleFormat.get("data"), flag);
						}
					} else if (UltimateUtils.isMessage600(code)) {
						UltimateNetFrag.this.startSingleAct();
					}
				} else {
					UltimateNetFrag.this.startMainEntryAct();
				}
			}
		});
	}

	/**
	 * Records the failed flag first so the dismiss listener cancels that flag's requests. It
	 * closes the dialog by both routes and then reports a fixed network message.
	 */
	@Override
	public void onError(String errorListener, int flag, Object... tag) {

		if (mProgressDismissListener != null) {
			mProgressDismissListener.updateFlag(flag);
		}
		dismissProgress();
		dismissProgressDialog();
		UltimateLogger.d("onError():" + errorListener + "    tag:"
				+ Arrays.toString(tag));
		// As in onResponse, the format flag at tag[0] is stripped before the tags are passed on.
		onConnError("请检查网络是否连接!", flag,
				tag.length > 1 ? Arrays.copyOfRange(tag, 1, tag.length) : new Object[0]);
	}

	/**
	 * Called on the UI thread for code 200, and for 300 when the caller passed tags, with the data
	 * string and the caller's tags.
	 */
	public abstract void onConnComplete(String response, int flag,
			Object... tag);

	/**
	 * Optional hook with no default behaviour. It runs on the UI thread for error codes, but
	 * onError calls it directly on that callback's thread.
	 */
	public void onConnError(String error, int flag, Object... tag) {

	}

	/**
	 * Hook for the screen's initial load, called from initEvent or setUserVisibleHint. It does
	 * nothing unless overridden.
	 */
	public void openUrl() {

	}

	/**
	 * True only with an active, connected network. The fragment must be attached because
	 * getActivity is used.
	 */
	public boolean checkNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) getActivity()
				.getSystemService("connectivity");
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return (info != null) && (info.isConnected());
	}

	protected boolean checkContinue(Object code) {
		return (isFragAttach()) && (!UltimateUtils.isEmpty(code));
	}

	// 控制一个注销标识符
	public boolean isDismissProgress(int flag) {
		return true;
	}

	/**
	 * Override to return true for flags whose requests should show the shared progress dialog.
	 */
	public boolean isShowProgress(int flag) {
		return false;
	}

	/**
	 * Called on the UI thread on each showProgress, before the dialog is shown.
	 */
	public void onShowProgress(ProgressDialog pg, int flag) {

	}

	/**
	 * Called from the dismiss listener after the requests for that flag were cancelled.
	 */
	public void onDismissProgress(ProgressDialog pg, int flag) {

	}

	/**
	 * Runs on the UI thread. The flag is updated on every call and by each answer that closes the
	 * dialog, so closing it cancels requests under the latest shown or answered flag only.
	 */
	public final void showProgress(final int flag) {
		maskRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(getContext(),
							R.style.DialogThemeCompat);
					mProgressDialog.setCanceledOnTouchOutside(false);
				}
				// Attached on the first showProgress, even when showProgressDialog created the
				// dialog.
				if (mProgressDismissListener == null) {
					mProgressDismissListener = new UltimateNetFrag.OnProgressDismissListener();

					mProgressDialog
							.setOnDismissListener(mProgressDismissListener);
				}
				mProgressDismissListener.updateFlag(flag);
				onShowProgress(mProgressDialog, flag);
				// Calls made while the dialog is showing only update the flag, so overlapping
				// requests share one dialog.
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
		});
	}

	/**
	 * Posted to the UI thread, so it may run after the caller returns.
	 */
	public final void dismissProgress() {
		maskRunOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (mProgressDialog != null) {
					Log.d("mProgress", "mProgress");
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Must be called before initEvent runs to suppress the immediate load. Returns this for
	 * chaining.
	 */
	public UltimateNetFrag setLazyLoad(boolean isLazyLoad) {
		mIsLazyLoad = isLazyLoad;
		return this;
	}

	public UltimateNetFrag setLazyLoadCount(int lazyLoadCount) {
		mLazyLoadCount = lazyLoadCount;
		return this;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if ((isVisibleToUser) && (mIsLazyLoad)) {
			// Example with count 2: the first visible event loads and leaves 1, the second loads
			// and leaves 0, and later ones load nothing. With -1, every visible event loads.
			if (mLazyLoadCount != 0) {
				openUrl();
			}
			if ((mLazyLoadCount != -1) && (mLazyLoadCount != 0)) {
				--mLazyLoadCount;
			}

		}
	}

	@Override
	public void onDestroy() {
		// Closes the dialog and asks RequestManager to cancel requests registered for this
		// fragment before teardown.
		dismissProgress();
		RequestManager.cancelAll(this);
		super.onDestroy();
	}

	/**
	 * Stores the flag of the latest shown or answered request and reports it to onDismissProgress
	 * after cancelling.
	 */
	private class OnProgressDismissListener implements
			DialogInterface.OnDismissListener {
		private int mFlag;

		private OnProgressDismissListener() {
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Any close of this dialog, including the normal one after a response (which stores
			// its own flag first), cancels requests under the stored flag.
			RequestManager.cancelAll(this.mFlag);
			UltimateNetFrag.this.onDismissProgress(
					UltimateNetFrag.this.mProgressDialog, this.mFlag);
		}

		public void updateFlag(int flag) {
			this.mFlag = flag;
		}
	}
}
