/*
 * Lets the user link or unlink WeChat, QQ and Sina Weibo accounts with a server, and keeps each
 * platform's bound state as an int in the "PrefsFile" preferences. A row tap opens a confirm
 * dialog; on confirm, WeChat and QQ go through UMShareAPI authorization (or revocation), whose
 * listeners then start a BindThirdAppTask. Weibo binding instead runs SinaLogin and polls the
 * stored flag every second until it changes. BindThirdAppTask posts the request off the main
 * thread, then writes the new state back to preferences and refreshes that row's label. The shared
 * popupWindow loading overlay is shown before each request and dismissed by whichever callback
 * ends the flow.
 */
package com.raltetix.news.binzhourb.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.binzhourb.R;
import com.raltetix.news.binzhourb.common.AccessTokenKeeper;
import com.raltetix.news.binzhourb.common.AppContents;
import com.raltetix.news.binzhourb.net.data.BindThirdAppParam;
import com.raltetix.news.binzhourb.net.data.BindThirdAppResult;
import com.raltetix.news.binzhourb.util.ScreenUtils;
import com.raltetix.news.binzhourb.util.SinaLogin;
import com.raltetix.news.binzhourb.view.LoadPopWindow;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.totyu.lib.communication.http.JSONAccessor;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SettingBindPlatform extends BaseActivity {
	private LinearLayout bg;
	private ImageView back;
	private TextView bindWX; 
	private TextView bindQQ; 
	private TextView bindSina; 
	/**
	 * Bound flags mirror the preference keys: 0 means unbound, any other value bound; the confirm
	 * handler reads them to choose bind or unbind.
	 */
	private int isBindQQ;
	private int isBindWeChat;
	private int isBindWeiBo;
	private Dialog dialog;
	private Timer timer;
	private SharedPreferences settings;
	private String themeColor;
	private FrameLayout titleBg;
	private View layoutAll;
	private LoadPopWindow popWindow;
	private PopupWindow popupWindow;
	private SHARE_MEDIA selectedPlatform;
	private UMShareAPI mShareAPI = null;
	/**
	 * Last tapped row (1 WeChat, 2 QQ, 3 Weibo); the polling handler uses it to decide which
	 * stored flag to watch.
	 */
	private int flag = 0;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_bindplatform);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		mShareAPI = UMShareAPI.get(this);
		
		// The theme color read here is passed to Color.parseColor in initView, so it must be a
		// string that method accepts.
		settings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
		themeColor = settings.getString("ThemeColor", "#e76414");
		layoutAll = findViewById(R.id.layout_All);
		ScreenUtils.setTranslucentStatus(this,layoutAll, themeColor);
		isBindQQ = settings.getInt("IsBindQQ", 0);
		isBindWeChat = settings.getInt("IsBindWeChat", 0);
		isBindWeiBo = settings.getInt("IsBindWeiBo", 0);
		
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"http://weibo-callback.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(SettingBindPlatform.this, mAuthInfo);
		
		// Runs after layoutAll is set, because the loading window built in initView is anchored to
		// it.
		initView();
	}

	private void initView() {
		titleBg = findViewById(R.id.title_bg);
		titleBg.setBackgroundColor(Color.parseColor(themeColor));
		back = findViewById(R.id.back_bind);
		back.setOnClickListener(clickListener);
		bindWX = findViewById(R.id.bind_WX);
		bindWX.setOnClickListener(clickListener);
		bindQQ = findViewById(R.id.bind_QQ);
		bindQQ.setOnClickListener(clickListener);
		bindSina = findViewById(R.id.bind_Sina);
		bindSina.setOnClickListener(clickListener);
		// The loading window is created once; each showPop() result is kept in popupWindow so
		// later callbacks can dismiss it.
		popWindow=new LoadPopWindow(SettingBindPlatform.this,layoutAll,"正在加载···");
	}
	@Override
	protected void onResume() {
		// Re-reads all three stored flags, so labels match any change written to preferences while
		// the activity was not in front.
		bindQQState();
		bindWXState();
		bindSinaState();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Stops the polling timer so its thread no longer posts messages once the activity is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_bind:
				SettingBindPlatform.this.finish();
				break;
			case R.id.bind_WX:
				flag =1;
				if(isBindWeChat == 0){
					bindShow("是否绑定微信？", 0);
				}else{
					bindShow("是否解除微信绑定？", 0);
				}
				break;
			case R.id.bind_QQ:
				flag = 2;
				if(isBindQQ == 0){
					bindShow("是否绑定QQ？", 1);
				}else{
					bindShow("是否解除QQ绑定？", 1);
				}
				break;
			case R.id.bind_Sina:
				flag = 3;
				if(isBindWeiBo == 0){
					bindShow("是否绑定新浪微博？", 2);
				}else{
					bindShow("是否解除新浪微博绑定？", 2);
				}
				break;
			default:
				break;
			}
		}
	};
	
	public void bindWXState(){
		isBindWeChat = settings.getInt("IsBindWeChat", 0);
		if(isBindWeChat == 0){
			bindWX.setText("未绑定");
		}else{
			bindWX.setText("取消绑定");
		}
	}
	public void bindQQState(){
		isBindQQ = settings.getInt("IsBindQQ", 0);
		if(isBindQQ == 0){
			bindQQ.setText("未绑定");
		}else{
			bindQQ.setText("取消绑定");
		}
	}
	public void bindSinaState(){
		isBindWeiBo = settings.getInt("IsBindWeiBo", 0);
		if(isBindWeiBo == 0){
			bindSina.setText("未绑定");
		}else{
			bindSina.setText("取消绑定");
		}
	}
	/**
	 * The platform argument is 0 WeChat, 1 QQ, 2 Weibo; the title only changes the prompt, while
	 * bind versus unbind is decided on confirm from the current flag.
	 */
	private void bindShow(String title,final int platform) {
		dialog = new Dialog(this, R.style.dia);
		dialog.setContentView(R.layout.device_warn);
		dialog.setCancelable(true);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(p);
		dialog.show();
		TextView warnText = dialog.findViewById(R.id.device_up);
		warnText.setText(title);
		Button cancel = dialog
				.findViewById(R.id.warn_cell);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button sure = dialog
				.findViewById(R.id.warn_sure);
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (platform == 0) {
					selectedPlatform = SHARE_MEDIA.WEIXIN;
					if(isBindWeChat == 0){
						// Binding starts the SDK authorization; umAuthListener sends the server
						// request once tokens come back.
						mShareAPI.doOauthVerify(SettingBindPlatform.this, selectedPlatform, umAuthListener);
					}else{
						popupWindow = popWindow.showPop();
						// Unbinding revokes local authorization first; the server unbind is sent
						// only from umDeleteListener.onComplete.
						mShareAPI.deleteOauth(SettingBindPlatform.this, selectedPlatform, umDeleteListener);
					}
				}
				if (platform == 1) {
					selectedPlatform = SHARE_MEDIA.QQ;
					if(isBindQQ == 0){
						mShareAPI.doOauthVerify(SettingBindPlatform.this, selectedPlatform, umAuthListener);	
					}else{
						popupWindow = popWindow.showPop();
						mShareAPI.deleteOauth(SettingBindPlatform.this, selectedPlatform, umDeleteListener);
					}
				}
				if (platform == 2) {
					if(isBindWeiBo == 0){
						popupWindow =popWindow.showPop();
						SharedPreferences.Editor editor = settings.edit();
						// Stores a marker in the shared preferences before the Weibo login starts.
						editor.putInt("SinaFlag", 2);
						editor.commit();
						SinaLogin sinaLogin = new SinaLogin(
								SettingBindPlatform.this, mSsoHandler, popupWindow);
						sinaLogin.loginToSina();
						// Weibo binding gives no callback here, so the result is found by polling
						// IsBindWeiBo.
						startTimer();  
					}else{
						popupWindow = popWindow.showPop();
						// Weibo unbinding skips any SDK step and goes straight to the server with
						// empty token and openid.
						new BindThirdAppTask(0,"weibo", "", "").execute();
					}
				}
			}

		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both SDKs receive the result, because each authorization flow finishes only when its
		// handler sees it.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler !=null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	//定时获取绑定微博账号信息
	public void startTimer() {
		// Any running timer is cancelled before a new one is made, so only one poller posts
		// messages at a time.
		if (timer == null) {
			timer = new Timer(true);
		}else{
			timer.cancel();
			timer = new Timer(true);
		}

		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// Ticks first after 1 s and then every 1 s until cancelled in the handler or onDestroy.
		timer.schedule(task, 1000, 1000);
	}
	
	/**
	 * The timer thread only posts messages; this handler runs them on the main thread, where the
	 * labels can be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (flag == 1) {
					if (isBindWeChat != settings.getInt("IsBindWeChat", 0)) {
						timer.cancel();    
					}
					bindWXState();
				}
				if (flag == 2) {
					if (isBindQQ != settings.getInt("IsBindQQ", 0)) {
						timer.cancel();
					}
					bindQQState();
				}
				if (flag == 3) {
					// A stored value that differs from the field means the bind finished; the
					// state method below then copies it into the field, so later ticks see no
					// change.
					if (isBindWeiBo != settings.getInt("IsBindWeiBo", 0)) {
						timer.cancel();
						popupWindow.dismiss();
					}
					bindSinaState();
				}
			}
		}
	};
	
	/**
	 * Handles a completed bind authorization by pulling the token and openid out of the returned
	 * map and sending them to the server.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// Parses the map's string form, e.g. "{access_token=abc, openid=xyz}" becomes
			// "access_token=abc" and " openid=xyz".
			String[] pairs=data.toString().replace("{", "").replace("}", "").split(",");
			String accessToken = "";
			String openId = "";
			for(int i=0;i<pairs.length;i++){
				// "access_token=" is 13 characters, so the length test skips an entry with an
				// empty value; the text after the last '=' is kept, giving "abc".
				if (pairs[i].contains("access_token") && pairs[i].length() > 13) {
					String[] tokenPair=pairs[i].split("=");
					accessToken = tokenPair[tokenPair.length -1];
				}
				// Likewise "openid=" is 7 characters; " openid=xyz" yields "xyz".
				if (pairs[i].contains("openid") && pairs[i].length() > 7) {
					String[] openIdPair=pairs[i].split("=");
					openId = openIdPair[openIdPair.length -1];

				}
			}
			popupWindow = popWindow.showPop();
			
			if(selectedPlatform == SHARE_MEDIA.WEIXIN){
				new BindThirdAppTask(1, "wechat", accessToken,openId).execute();
			}
			if(selectedPlatform == SHARE_MEDIA.QQ){
				new BindThirdAppTask(1, "qq", accessToken,openId).execute();	
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT)
					.show();
		}
	};
	private UMAuthListener umDeleteListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// Each successful revocation is followed by a server unbind for the same platform.
			if(platform==SHARE_MEDIA.WEIXIN){
				new BindThirdAppTask(0,"wechat", "", "").execute();
			}
			if(platform==SHARE_MEDIA.QQ){
				new BindThirdAppTask(0,"qq", "", "").execute();	
			}
			
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			// A failed or cancelled revocation sends no request, so the loading window is closed
			// here.
			popupWindow.dismiss();
			Toast.makeText(getApplicationContext(), "清除授权失败", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			popupWindow.dismiss();
			Toast.makeText(getApplicationContext(), "清除授权取消", Toast.LENGTH_SHORT)
					.show();
		}
	};
	/**
	 * Sends one bind (isBind 1) or unbind (isBind 0) request for a platform, then updates stored
	 * state on success.
	 */
	private class BindThirdAppTask
			extends
				AsyncTask<URL, Void, BindThirdAppResult> {
		private int isBind;
		private String platform;
		private String accessToken;
		private String openId;
		public BindThirdAppTask(int isBind,String platform,String accessToken,String openId) {
			this.isBind = isBind;
			this.platform = platform;
			this.accessToken = accessToken;
			this.openId = openId;
		}
		@Override
		protected BindThirdAppResult doInBackground(URL... urls) {
			BindThirdAppParam param = new BindThirdAppParam(
					AppContents.getUserInfo().getSessionId(),isBind+"",platform,accessToken,openId);
			JSONAccessor accessor = new JSONAccessor(
					SettingBindPlatform.this, 2);
			BindThirdAppResult result = accessor.execute(
					"http://newsapi.example/api/Auth/BindThirdApp",
					param, BindThirdAppResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(BindThirdAppResult result) {
			if (result != null) {
				popupWindow.dismiss();
					// The toast joins the platform name with the server message.
					Toast.makeText(SettingBindPlatform.this, platform + result.getMessage(), Toast.LENGTH_LONG).show();
					// Code 0 means success: the requested state is written to that platform's key
					// and the label is refreshed.
					if(result.getCode()==0){
						if (platform.equals("wechat")) {
							SharedPreferences.Editor editor = settings.edit();
							editor.putInt("IsBindWeChat", isBind);
							editor.commit();
							bindWXState();
						}
						if (platform.equals("qq")) {
							SharedPreferences.Editor editor = settings.edit();
							editor.putInt("IsBindQQ", isBind);
							editor.commit();
							bindQQState();
						}
						if (platform.equals("weibo")) {
							SharedPreferences.Editor editor = settings.edit();
							editor.putInt("IsBindWeiBo", isBind);
							editor.commit();
							bindSinaState();
							if (isBind == 0) {
								// Unbinding Weibo also clears the Weibo tokens that
								// AccessTokenKeeper keeps.
								AccessTokenKeeper.clear(getApplicationContext());
							}
						}
					}else if (isBind == 1) {
						if (platform.equals("wechat")) {
							mShareAPI.deleteOauth(SettingBindPlatform.this, SHARE_MEDIA.WEIXIN, umDeleteListener);
						}
						if (platform.equals("qq")) {
							mShareAPI.deleteOauth(SettingBindPlatform.this, SHARE_MEDIA.QQ, umDeleteListener);
						}
					}

			}else{
				// On a null result only the loading window closes; stored state and labels stay as
				// they were.
				popupWindow.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
