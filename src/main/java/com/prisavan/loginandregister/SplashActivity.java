/*
 * Runs the app's launch screen. It reads saved login and category state from the default
 * preferences, may jump straight to a pushed page, and otherwise waits one second before choosing
 * between password login, session refresh and the login page. Each network call goes through
 * either the API gateway client or HttpHelper, depending on App.useApiGateway, and each reply is
 * parsed on the UI thread. A successful login or refresh leads to loading the interest category,
 * which ends in goToPage. That method sends the chosen action, course and any fetched banner on to
 * AdvertisementOneActivity. When the network is down or a refresh fails, a dialog offers offline
 * mode built from the saved account and category JSON.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.baidu.mobstat.StatService;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.activities.LiveHostActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.PushParam;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.support.AppLogger;
import app.support.NetworkUtil;
import app.support.PushManager;
import app.support.CommonParams;
import app.support.LogoutHelper;
import app.support.HttpHelper;
import app.support.CryptoUtil;
import app.support.ListUtil;
import api.ApiClient;
import push.PushSessionManager;

public class SplashActivity extends LiveHostActivity {
	/**
	 * Default shared preferences, assigned in onCreate before any other method runs; every later
	 * step reads and writes login state through it.
	 */
	private SharedPreferences prefs;
	boolean tryLogin;//true:免费试做+进来
	private boolean firstOpen = false;
	/**
	 * Snapshot of login_state taken in onCreate; the offline dialogs decide on this snapshot,
	 * while autoLogin reads the key again.
	 */
	private boolean loginState;
	/**
	 * Raw JSON saved by earlier sessions, null when never saved; Gson turns a null string into a
	 * null object, so code that parses these must allow for null.
	 */
	private String accountJson;
	private String categoryJson;
	private HomeSelectCourse homeSelectCourse;
	/**
	 * Stays null until handleAdResponse gets errcode 0, so goToPage may pass a null banner if it
	 * runs first.
	 */
	private ADMData adData;
	/**
	 * Replaced by the parsed login reply, then filled in by handleUserInfoResponse.
	 */
	private Account account =new Account();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					autoLogin();
					break;
				case 1:
					goToPage("main",null);
					break;
				case 2:
					goToPage("login",null);
					break;
				case 3:
					loadInterestCourses();
				default:
					break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);
		if (MainActivity.isShowLogo()) {
			View logo = findViewById(R.id.logo);
			logo.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(logo, View.VISIBLE);
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		loginState = prefs.getBoolean("login_state", false);
		PushParam param = parsePushIntent(getIntent());
		// The shortcut needs all three: a push carrying a page id or link, a running MainActivity
		// and a logged-in user; otherwise the normal splash flow continues.
		if(param!=null&& MainActivity.isRunning&&loginState){
			AppLogger.info("VolleyHttpUtil","-----推送时在App内-----");
			PushSessionManager.getInstance().prepare(context);
			// openPage reads the parameters back from the session manager, which only works
			// because parsePushIntent saved them first.
			PushManager.getInstance().openPage(context,PushSessionManager.getInstance().getPushParam(context));
			finish();
			return;
		}
		prefs.edit().putBoolean("float_btn_chapter_close", true).apply();
		accountJson = prefs.getString("app_account", null);
		firstOpen = prefs.getBoolean("isFirstOpen", true);
		categoryJson = prefs.getString("App_category", null);
		tryLogin = prefs.getBoolean("isTryLogin", false);
		prefs.edit().putBoolean("isOpenApp", true).apply();
		if (tryLogin) {//免费试做+暂不登录进来
			App.isTryLogin = true;
		}
		// A first launch with no saved category gives null here and skips the ad request.
		homeSelectCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
		if (homeSelectCourse != null) {
			// Appending "" turns the numeric category id into the string form the request needs.
			loadAdvertisement(homeSelectCourse.getCategoryId()+"");//期份id
		}
		// Everything after this point depends on connectivity: online starts the timer, offline
		// shows the dialog.
		checkNetwork();
		StatService.start(this);//百度统计
	}
	/**
	 * 接收推送后的处理
	 * @param i
	 * @return
	 */
	private PushParam parsePushIntent(Intent i){
		// Every push extra is copied in, but the result counts as a push only through its page id
		// and link.
		PushParam param=new PushParam();
		if(i!=null){
			param.setPageId(i.getStringExtra("pageId"));
			param.setLink(i.getStringExtra("link"));
			param.setUseBrowser(i.getStringExtra("useBrowser"));
			param.setNoticeId(i.getStringExtra("noticeId"));
			param.setCommodityId(i.getStringExtra("commodityId"));
			param.setModuleId(i.getStringExtra("moduleId"));
			param.setVideoId(i.getStringExtra("videoId"));
			param.setCourseId(i.getStringExtra("courseId"));
			param.setCategoryId(i.getStringExtra("categoryId"));
			param.setChannelNumber(i.getStringExtra("channelNumber"));
			String transmissionContent=i.getStringExtra("transmissionContent");
			param.setTransmissionContent(context,transmissionContent);
			AppLogger.info("Getui",transmissionContent);
		}
		// With both page id and link empty the method returns null and stores nothing, even when
		// other extras such as courseId are set.
		if(param.isEmptyPageId()&&param.isEmptyLink()) {
			return null;
		} else {
			PushSessionManager.getInstance().savePushParam(context,param);
			return param;
		}
	};

	/**
	 * 检测网络
	 */
	private void checkNetwork(){
		if(NetworkUtil.isNetworkAvailable(getBaseContext())){//有网络的时候
			startSplashTimer();
		}else{
			// Offline mode rebuilds the account and category from preferences. It takes the first
			// course when the stored category has one; otherwise no course is selected.
			showAlertDialog(getString(R.string.app_alert), "是否进入离线模式", getString(R.string.app_confirm), (dialog, view) -> {
						if (loginState) {//登过录-进入离线模式
							Intent intent = new Intent(SplashActivity.this, MainActivity.class);
							intent.putExtra("offlineTag", true);
							Account account = new Gson().fromJson(accountJson, Account.class);
							homeSelectCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
							App.saveAccount(context, account);
							App.getInstance().selectedCategory = homeSelectCourse;//选课期份
							App.getInstance().selectedCourse = homeSelectCourse == null || ListUtil.isEmpty(homeSelectCourse.getCourseList())
									? null : homeSelectCourse.getCourseList().get(0);//选课科目
							startActivity(intent);
							finish();
						} else {//没登过录-选择登录模式
							startActivity(new Intent(SplashActivity.this, ChooseLoginModeActivity.class));
							finish();
						}
					}, getString(R.string.app_cancel),
					(dialog, view) -> {//取消 关闭APP
						// Cancel closes the app rather than leaving the user on the splash screen.
						App.exitApp();
						LogoutHelper.exit();
					});
		}
	}
	/**
	 * 启动页面的定时器，记时1秒
	 */
	private void startSplashTimer() {
		// The wait runs on its own thread so the UI stays live; the handler then brings autoLogin
		// back onto the main thread.
		new Thread(() -> {
			try {
				Thread.sleep(1*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Sent even after an interruption, so the flow always goes on to autoLogin.
			handler.sendEmptyMessage(0);
		}).start();
	}

	/**
	 * 自动登录
	 */
	protected void autoLogin() {
		// Read again here rather than taken from loginState, so it reflects any write made since
		// onCreate.
		boolean login_state = prefs.getBoolean("login_state", false);
		boolean weixinLogin = prefs.getBoolean("weixinlogin", false);
		String user = prefs.getString("account_user", null);
		String pwd = prefs.getString("account_pwd", null);
		String sessionId = prefs.getString("sessionid", null);
		// Branch order matters: a saved user and password with no session id means a password
		// login; a WeChat login needs a session id; a plain session needs both a session id and
		// the saved account JSON; anything else goes to login.
		if (login_state && user != null && pwd != null && sessionId == null) {
			// 用保存的用户名，密码自动登录
			try {
				// commit writes synchronously, so the flag is stored before the login request
				// starts.
				prefs.edit().putString("autologin", "1").commit();
				login(user, CryptoUtil.decrypt(pwd, "PASSWORD_KEY_PLACEHOLDER"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (login_state && weixinLogin) {
			// A WeChat user with a saved session gets the same restore-and-refresh as the
			// plain-session branch below.
			if (sessionId != null){//本地有sessionid 直接刷新会话
				Account account=new Gson().fromJson(accountJson,Account.class);
				App.saveAccount(context, account);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("autologin","1");
				editor.putBoolean("login_state", true);
				editor.apply();
				refreshSession(sessionId);
			}else{
				// Posting from a new thread still lands in the main-thread handler, which opens
				// the login page.
				new Thread(() -> handler.sendEmptyMessage(2)).start();
			}
		}else if(login_state && sessionId != null && accountJson != null){
			Account account=new Gson().fromJson(accountJson,Account.class);
			App.saveAccount(context, account);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("autologin","1");
			editor.putBoolean("login_state", true);
			editor.apply();
			refreshSession(sessionId);
		} else {
			new Thread(() -> handler.sendEmptyMessage(2)).start();
		}
	}

	private void login(final String accountName, final String passWord) {
		if(App.useApiGateway){
			ApiRequest request=new ApiRequest(HttpMethod.POST_FORM,"/userInfo/applogin");
			request.addParam("market",App.market,ParamPosition.BODY,false);
			request.addParam("user",accountName,ParamPosition.BODY,false);
			request.addParam("pwd",passWord,ParamPosition.BODY,false);
			request.addParam("from","androidapp",ParamPosition.BODY,false);
			ApiClient.getInstance().send(request, new ApiCallback() {
				@Override
				public void onFailure(ApiRequest apiRequest, Exception e) {
					Log.e("xxxdw",e.toString());
					dismissLoading();
					showLoadFailed();
				}
				@Override
				public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
					try {
						String result= ApiClient.readBody(apiResponse,apiRequest);
						handleLoginResponse(result);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			//请求的参数
			HashMap<String, String> map = new HashMap<>(16);
			map.put("market", App.market);
			map.put("user", accountName);
			map.put("pwd", passWord);
			map.put("from", "androidapp");
			// Common parameters are merged only on the HttpHelper path; the gateway request sends
			// just the four fields.
			map.putAll(CommonParams.get(this));

			// The dialog is closed either in handleLoginResponse or in the error callback.
			showLoading(false); // 显示加载对话版
			HttpHelper.post(context, this.getClass().getSimpleName(), App.baseUrl + "/userInfo/applogin", map, result -> handleLoginResponse(result), volleyError -> {
				dismissLoading();
				showLoadFailed();
			});
		}
	}

	private void handleLoginResponse(final String result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					// getInt throws when errcode is missing, which sends the reply to the catch
					// block and so to the login page.
					int errcode = jo.getInt("errcode");
					if (errcode == 0) {
						account = new Gson().fromJson(jo.toString(), Account.class);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("login_state", true);
						// Uses the account just parsed; its reply and the interest-course reply
						// can come back in either order.
						fetchUserInfo();
						editor.putString("autologin","1");
						// Storing the session id means the next launch takes the session-refresh
						// branch of autoLogin rather than the password branch.
						editor.putString("sessionid", account.getSessionid());
						editor.apply();
						loadInterestCourses();
					} else {
						String errmsg = jo.optString("errmsg");
						CustomToast toast = CustomToast.create(context, errmsg, Toast.LENGTH_SHORT);
						toast.show();
						VdsAgent.showToast(toast);
						// A rejected login shows the server message and then falls back to the
						// login page.
						handler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showLoadFailed();
					handler.sendEmptyMessage(2);
				}
			}
		});
	}
	/**
	 * Needs the account field to hold a session id and uid, so it is called only after the login
	 * reply has been parsed.
	 */
	public void fetchUserInfo() {
		if(App.useApiGateway){
			ApiRequest request=new ApiRequest(HttpMethod.POST_FORM,"/userInfo/findUserInfo");
			request.addParam("market",App.market,ParamPosition.BODY,false);
			request.addParam("sessionid",account.getSessionid(),ParamPosition.BODY,false);
			request.addParam("uid",account.getUid(),ParamPosition.BODY,false);
			ApiClient.getInstance().send(request, new ApiCallback() {
				@Override
				public void onFailure(ApiRequest apiRequest, Exception e) {
					dismissLoading();
					showLoadFailed();
				}
				@Override
				public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
					try {
						String result= ApiClient.readBody(apiResponse,apiRequest);
						handleUserInfoResponse(result);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			HashMap<String, String> map = new HashMap<>(16);
			map.put("sessionid", account.getSessionid());
			map.put("uid", account.getUid());
			map.put("market", App.market);

			HttpHelper.post(context, this.getClass().getSimpleName(), App.baseUrl + "/userInfo/findUserInfo", map, result -> handleUserInfoResponse(result), volleyError -> {
				dismissLoading();
				showLoadFailed();
			});
		}

	}
	private void handleUserInfoResponse(final String result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					// optInt returns 0 when errcode is missing, so a reply without it counts as
					// success here, unlike the login reply.
					int errcode = jo.optInt("errcode");
					if (errcode == 0) {
						JSONObject userInfo = jo.optJSONObject("userInfo");
						String nickName = userInfo.optString("nickName");
						String sex = userInfo.optString("sex");
						String icon = userInfo.optString("icon");
						String level = userInfo.optString("level", "");// 会员等级
						String validay = userInfo.optString("validay", "");// 会员过期日期
						String address = userInfo.optString("address", "");//获取用户地址
						account.setNickname(nickName);
						account.setSex(sex);
						account.setIcon(icon);
						account.setLevel(level);
						account.setValiday(validay);
						account.setAddress(address);
						// Saves the account with the added profile fields; a non-zero errcode
						// leaves the stored account as it was.
						App.saveAccount(context, account);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * 刷新用户会话
	 */
	public void refreshSession(final String sessionid) {
		// Called by autoLogin after the saved account has been stored in App, so later steps can
		// read uid and session id from there.
		AppLogger.info("启动页", "刷新会话有效期");
		if(App.useApiGateway){
			ApiRequest request=new ApiRequest(HttpMethod.POST_FORM,"/userInfo/refreshSession");
			request.addParam("from","androidapp",ParamPosition.BODY,false);
			request.addParam("sessionid",sessionid,ParamPosition.BODY,false);
			ApiClient.getInstance().send(request, new ApiCallback() {
				@Override
				public void onFailure(ApiRequest apiRequest, Exception e) {
					Log.e("xxxdw",e.toString());
					// A failed refresh request, or a reply whose body can't be read, offers offline
					// mode. A reply with a non-zero errcode instead goes to the login page.
					showOfflineDialog();
				}
				@Override
				public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
					try {
						String result= ApiClient.readBody(apiResponse,apiRequest);
						handleRefreshResponse(result);
					} catch (IOException e) {
						e.printStackTrace();
						showOfflineDialog();
					}
				}
			});
		}else{
			HashMap<String, String> map = new HashMap<>(16);
			map.put("sessionid", sessionid);
			map.put("from", "androidapp");

			HttpHelper.post(context, this.getClass().getSimpleName(), App.baseUrl + "/userInfo/refreshSession", map, result -> handleRefreshResponse(result), volleyError -> showOfflineDialog());
		}
	}
	private void handleRefreshResponse(final String result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					// A missing errcode also reads as 0 here and counts as a valid session.
					int errcode = jo.optInt("errcode");
					if (errcode == 0) {
						AppLogger.info("启动页", "刷新会话有效期成功");
					// A live session skips the login screen and goes straight to choosing the
					// category.
					loadInterestCourses();
					} else {
						// A rejected session opens the login page directly, without the offline
						// dialog.
						handler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/***
	 * 启动页面弹出离线模式Dialog（刷新会话失败）
	 */
	private void showOfflineDialog() {
		// Network callbacks may run off the main thread, so the dialog is built inside
		// runOnUiThread; unlike the dialog in checkNetwork, the MainActivity intent here carries
		// no offlineTag.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAlertDialog(getString(R.string.app_alert), "是否进入离线模式", getString(R.string.app_confirm), (dialog, view) -> {
							if (loginState) {//登过录-进入离线模式
								Intent intent = new Intent(SplashActivity.this, MainActivity.class);
								Account account = new Gson().fromJson(accountJson, Account.class);
								homeSelectCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
								App.saveAccount(context, account);
								App.getInstance().selectedCategory = homeSelectCourse;//选课期份
								App.getInstance().selectedCourse = homeSelectCourse == null || ListUtil.isEmpty(homeSelectCourse.getCourseList())
										? null : homeSelectCourse.getCourseList().get(0);//选课科目
								startActivity(intent);
								finish();
							} else {//没登过录-选择登录模式
								Intent intent = new Intent(SplashActivity.this, ChooseLoginModeActivity.class);
								startActivity(intent);
								finish();
							}
				},getString(R.string.app_cancel),(dialog, view) -> {//取消 关闭APP
							App.exitApp();
							LogoutHelper.exit();
						});
			}
		});
	}

	/***
	 * 判断是否设置感兴趣科目
	 */
	private void loadInterestCourses() {// 加载用户感兴趣的科目
		// True only when the configured category string holds commas; then the user's interest
		// course is fetched from the server, otherwise the fixed category is requested.
		boolean isShowAllInterestCorse = "1218".contains(",");//是否有多个期份配置
		if (isShowAllInterestCorse) {//依据配置显示用户感兴趣科目的期份。
			// 1.请求服务器，获取选课信息
			if(App.useApiGateway){
				ApiRequest request=new ApiRequest(HttpMethod.POST_FORM,"/exam/findUserInterestCourse");
				request.addParam("market",App.market,ParamPosition.BODY,false);
				request.addParam("uid",App.getAccount(context).getUid(),ParamPosition.BODY,false);
				request.addParam("sessionid",App.getAccount(context).getSessionid(),ParamPosition.BODY,false);
				ApiClient.getInstance().send(request, new ApiCallback() {
					@Override
					public void onFailure(ApiRequest apiRequest, Exception e) {
						dismissLoading();
						showLoadFailed();
					}
					@Override
					public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
						try {
							String result= ApiClient.readBody(apiResponse,apiRequest);
							handleInterestCourseResponse(result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}else{
				HashMap<String, String> map = new HashMap<>(16);
				map.put("sessionid", App.getAccount(context).getSessionid());
				map.put("uid", App.getAccount(context).getUid());
				map.put("market", App.market);
				showLoading(false);
				HttpHelper.post(context, this.getClass().getSimpleName(), App.baseUrl + "/exam/findUserInterestCourse", map, result -> handleInterestCourseResponse(result), volleyError -> {
					dismissLoading();
					showLoadFailed();
				});
			}	
		} else {
			// The category request reports back through uiHandler rather than through a callback
			// here.
			SelectSubjectActivity.requestCategory(context, uiHandler, "1218");
		}
	}

	/**
	 * 处理用户感兴趣的课程
	 */
	private void handleInterestCourseResponse(final String result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					int errcode = jo.optInt("errcode");
					if (errcode == 0) {
						// Gson first maps the top-level reply fields; the interestExam block below
						// then overrides title, category id and courses.
						HomeSelectCourse homeSelectCourse = new Gson().fromJson(jo.toString(), HomeSelectCourse.class);
						JSONObject interestExam = jo.optJSONObject("interestExam");
						if (interestExam != null && homeSelectCourse != null) {
							homeSelectCourse.setExamTitle(interestExam.optString("examTitle"));
							homeSelectCourse.setCategoryId(interestExam.optInt("categoryId"));
							JSONArray courseList = interestExam.optJSONArray("courseList");
							// The course list is replaced only when interestExam lists at least
							// one course; otherwise whatever Gson mapped stays.
							if (courseList != null && courseList.length() > 0) {
								List<HomeSelectCourse.CourseListBean> tempCourse = new ArrayList<>();
								for (int i = 0; i < courseList.length(); i++) {
									String corse = courseList.optString(i);
									HomeSelectCourse.CourseListBean course = new Gson().fromJson(corse, HomeSelectCourse.CourseListBean.class);
									tempCourse.add(course);
								}
								homeSelectCourse.setCourseList(tempCourse);
							}
						}
						// Saved so the next launch can use it for the ad request and for offline
						// mode.
						prefs.edit().putString("App_category", new Gson().toJson(homeSelectCourse)).apply();
						// 根据用户感兴趣的科目所在的分类ID来判断是否都在用户感兴趣的科目内
						boolean isInIntersetSubject = true;
						boolean isShowAllInterestCorse = "1218".contains(",");
						if (isShowAllInterestCorse) {
							String categoryId = String.valueOf(homeSelectCourse.getCategoryId());
							// Ends true on a match and false when nothing matches: for a list
							// "a,b" and category id b, "a" sets false, then "b" sets true and
							// breaks.
							for (String interestId : ("1218").split(",")) {
								if (interestId.equals(categoryId)) {
									isInIntersetSubject = true;
									break;
								}
								isInIntersetSubject = false;
							}
						}
						if (isInIntersetSubject) {//用户感兴趣的科目内-直接展示课程
							// A category without courses sends the user to subject selection
							// instead of the main page.
							if (ListUtil.isEmpty(homeSelectCourse.getCourseList())) {
								// 当前分类下没有课程数据,则跳转到选课页面
								goToPage("selectExamin",null);
							} else {
								goToPage("main",homeSelectCourse);
							}

						} else {// 没在用户感兴趣的科目内
							goToPage("selectExamin",null);

						}
						// Closes the splash screen through App as well, since navigation has
						// already started.
						App.finishActivity(SplashActivity.class);
					} else {
						// A non-zero errcode falls back to the login page.
						handler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
			case 1824:
				// A reply with no object leaves the splash screen waiting, with no navigation.
				if (msg.obj != null) {
					HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
					// Stored under the same key that onCreate and the offline dialogs read.
					prefs.edit().putString("App_category", new Gson().toJson(homeSelectCourse)).apply();
					goToPage("main",homeSelectCourse);
				}
				break;
			default:
				super.onHandleMessage(msg);
				break;
		}

	}

	/***
	 * 加载广告
	 * @param categoryId 期份
	 */
	private void loadAdvertisement(String categoryId) {
		// Stays empty when this user has no saved default course, and is sent empty.
		String courseId = "";
		// 获取记录的默认科目ID数据
		String userLastChoiceJson = getSharedPreferences("user_" + App.getAccount(context).getUid(), MODE_PRIVATE)
				.getString("default_course", "");
		if (!"".equals(userLastChoiceJson)) {
			HomeSelectCourse.CourseListBean bean = new Gson().fromJson(userLastChoiceJson, HomeSelectCourse.CourseListBean.class);
			courseId = bean.getId();
		}
		if(App.useApiGateway){
			ApiRequest request=new ApiRequest(HttpMethod.POST_FORM,"/userInfo/getAdList");
			request.addParam("type","openBanner",ParamPosition.BODY,false);
			request.addParam("market",App.market,ParamPosition.BODY,false);
			request.addParam("categoryid",categoryId,ParamPosition.BODY,false);
			request.addParam("courseid",courseId,ParamPosition.BODY,false);
			ApiClient.getInstance().send(request, new ApiCallback() {
				@Override
				public void onFailure(ApiRequest apiRequest, Exception e) {
					// A failed ad request only closes the dialog; adData stays null and navigation
					// goes on without a banner.
					dismissLoading();
				}
				@Override
				public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
					try {
						String result= ApiClient.readBody(apiResponse,apiRequest);
						handleAdResponse(result);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			HashMap<String, String> map = new HashMap<>(16);
			map.put("type","openBanner");
			map.put("market", App.market);
			map.put("categoryid", categoryId);
			map.put("courseid", courseId);
			showLoading(false);
			HttpHelper.post(context, this.getClass().getSimpleName(), App.baseUrl + "/userInfo/getAdList", map, result -> handleAdResponse(result), volleyError -> dismissLoading());
		}
	}

	private void handleAdResponse(final String result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
				try {
					JSONObject jo = new JSONObject(result);
					int errcode = jo.optInt("errcode");
					if (errcode == 0) {
						// The whole reply is mapped into the banner data, and goToPage sends it on
						// later.
						adData = new Gson().fromJson(result, ADMData.class);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Set by the first goToPage call so that later calls do nothing.
	 */
	private boolean navigated = false;

	private void goToPage(String action, HomeSelectCourse course) {
		// Several replies can each lead here, such as a login failure and a later callback; only
		// the first action opens a page.
		if (navigated) {
			return;
		}
		navigated = true;
		// Every exit goes through the ad screen, which gets the real target in the "act" extra.
		Intent intent = new Intent(context, AdvertisementOneActivity.class);
		intent.putExtra("act", action);
		if (course != null) {
			intent.putExtra("homeSelectCourse", course);
		}
		// The banner is attached only when ads are not hidden, and it may still be null if the ad
		// reply has not come back yet.
		if(!MainActivity.isAdHidden()) {
			intent.putExtra("banner", adData);
		}
		startActivity(intent);
		// Finishing keeps the splash screen out of the back stack.
		finish();
	}
	
}
