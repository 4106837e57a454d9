/*
 * Signs a user in either with an account name and password or through the Tencent QQ SDK, then
 * passes the returned token to UserUtil and closes with result 2001. Password login checks the
 * fields with isLegal and calls UserInterfaces.login. QQ login runs mTencent.login;
 * solveQQLoginResult then fetches the simple user info, and qqLoginToServer sends the openid and
 * nickname to the server. Both paths handle success the same way: a zero result_code logs in and
 * finishes, and anything else shows the server's error_msg. SDK callbacks reach the UI through
 * mHandler, and onActivityResult passes results it does not handle itself on to mTencent.
 */
package com.talrolio.moboplayer.android.nil.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.moboplayer.android.nil.BaseActivity;
import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.MoboApplication;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.QQLoginResult;
import com.talrolio.moboplayer.android.nil.data.user.LoginResult;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.utils.UserUtil;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.UserInterfaces;
import com.talrolio.moboplayer.android.nil.view.LoadingDialog;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{

	Button backButton;
	Button loginButton;
	Button registerButton;
	Button qqLoginButton;
	EditText accountInput;
	EditText pwInput;
	LinearLayout titleLayout;
	TextView titleText;
	/**
	 * Holds the last password-login response, set in the login listener's onSuccess; it stays null
	 * when deserialization produced nothing.
	 */
	LoginResult result;
	/**
	 * Used both as the request code when starting RegisterActivity and, in onActivityResult, as
	 * the result code that means the child activity finished a login.
	 */
	public static final int QQ_LOGIN_CODE = 122;

	LoadingDialog loadingDialog;
	/**
	 * Taken from MoboApplication; it is passed to UserUtil by password login and supplies the
	 * action-bar height that sizes the title bar.
	 */
	MainInterface mi;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_fragment);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// mTencent is static, so each onCreate replaces the instance shared by all LoginActivity
		// objects; the QQ button, ready() and onActivityResult all depend on it being set here.
		mTencent = Tencent.createInstance(DataSource.TENCENT_ID, getApplicationContext());
		loadingDialog = new LoadingDialog(this, R.style.LoadingDialog);
		mi = ((MoboApplication) getApplication()).mi;
		accountInput = (EditText)findViewById(R.id.login_usernameinput);
		pwInput = (EditText)findViewById(R.id.login_pwinput);
		pwInput.setInputType(InputType.TYPE_CLASS_TEXT  
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwInput.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		loginButton = (Button)findViewById(R.id.login_loginbutton);
		registerButton = (Button)findViewById(R.id.login_registerbutton);
		int realScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int realScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Sizes come from the shorter screen side so they match in either orientation; for example
		// a 720x1280 display gives 720, so the login and register buttons are each 72 px tall.
		int usefulWidth = Math.min(realScreenWidth, realScreenHeight);
		loginButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, usefulWidth / 10));
		registerButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, usefulWidth / 10));
		qqLoginButton = (Button)findViewById(R.id.login_qq);
		// Scales a 145 by 59 base size against a 480-wide reference, multiplying before dividing
		// to keep precision; with 720 this gives 217 by 88 px after integer truncation.
		qqLoginButton.setLayoutParams(new LinearLayout.LayoutParams(145 * usefulWidth / 480, 59 * usefulWidth / 480));
		qqLoginButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only a completed SDK login continues the flow; cancel and error end in a toast
				// from BaseUiListener.
				BaseUiListener loginListener = new BaseUiListener(){

					@Override
					protected void doComplete(JSONObject values) {
						solveQQLoginResult(values);
					}
			
				};
				mTencent.login(LoginActivity.this, "all", loginListener);
			}
			
		});

		registerButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				// RegisterActivity's outcome comes back through onActivityResult, where a result
				// code of QQ_LOGIN_CODE closes this screen as a successful login.
				startActivityForResult(intent, QQ_LOGIN_CODE);
			}
			
		});
		
		// On result_code 0 it logs in with the token, reports 2001 and finishes; otherwise it
		// shows error_msg, or nothing after the prefix when result is null.
		OnJsonSuccessReturnListener loginListener = new OnJsonSuccessReturnListener(){

			@Override
			public void onSuccess(Object objDeserialized) {
				result = (LoginResult)objDeserialized;
				if(result != null && result.result_code == 0){
					showToast("\u767b\u5f55\u6210\u529f");
					UserUtil.getInstance(mi).logIn(result.token);
					// 2001 is the success code this activity returns on every login path,
					// including the QQ path and onActivityResult.
					setResult(2001);
					finish();
				}else{
					showToast("\u767b\u5f55\u5931\u8d25\uff1a" + (result != null ? result.error_msg : ""));
				}
			}

		};

		loginButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(isLegal()){
					// Sends the text untrimmed; isLegal trims only for its checks.
					UserInterfaces.login(accountInput.getText().toString(), pwInput.getText().toString(), loginListener, LoginActivity.this);
				}
			}
			
		});
		
		titleLayout = (LinearLayout)findViewById(R.id.login_titlelayout);
		backButton = (Button)findViewById(R.id.login_backbutton);
		titleText = (TextView)findViewById(R.id.login_titletext);
		// The title bar copies the action bar's height so both match; a non-positive height falls
		// back to wrap_content below.
		int height = ((MoboApplication) getApplication()).mi.getSupportActionBar().getHeight();
		if(height > 0){
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
			backButton.setLayoutParams(new LinearLayout.LayoutParams(height, height));
		}else{
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			backButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		backButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	// tencent
	public static Tencent mTencent;
	
	/**
	 * True only when the SDK session is valid and an openid is known; otherwise it shows a hint
	 * toast and returns false, which skips the user-info request.
	 */
	private boolean ready() {
		boolean ready = mTencent.isSessionValid() && mTencent.getOpenId() != null;
		if (!ready) {
			Toast.makeText(LoginActivity.this, "login and get openId first, please!",
					Toast.LENGTH_SHORT).show();
		}
		return ready;
	}

	/**
	 * Called from the SDK login callback; optString does not throw when openid is missing from the
	 * response.
	 */
	private void solveQQLoginResult(JSONObject values) {
		final QQLoginResult result = new QQLoginResult();
		result.openid = values.optString("openid");
		if (ready()) {
			BaseApiListener listener = new BaseApiListener("get_simple_userinfo", false){
				@Override
				protected void doComplete(final JSONObject response, Object state) {
					super.doComplete(response, state);
					// The server call is posted to mHandler so qqLoginToServer and its toasts run
					// on the handler's thread rather than in the SDK callback.
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							String nickname = response.optString("nickname");
							qqLoginToServer(nickname, result.openid);
						}
						
					});
					
				}
			};
			// Asynchronous GET; the nickname arrives in the listener's doComplete, and failures
			// arrive in its exception callbacks as toasts.
			mTencent.requestAsync("user/get_simple_userinfo", null,  "GET", listener, null);
		} else {
			showResult("tencent api not ready");
		}
	}

	/**
	 * Uses the same success and failure handling as password login, but passes the activity itself
	 * to UserUtil.getInstance.
	 */
	private void qqLoginToServer(String nickname, String openid) {
		OnJsonSuccessReturnListener qqLoginListener = new OnJsonSuccessReturnListener(){

			@Override
			public void onSuccess(Object objDeserialized) {
				LoginResult result = (LoginResult)objDeserialized;
				if(result != null && result.result_code == 0){
					//登录成功
					showToast("\u767b\u5f55\u6210\u529f");
					UserUtil.getInstance(LoginActivity.this).logIn(result.token);
					setResult(2001);
					finish();
				}else{
					//登录失败
					showToast("\u767b\u5f55\u5931\u8d25\uff1a" + (result != null ? result.error_msg : ""));
				}
			}
			
		};
		// No avatar URL is sent; the server receives an empty string.
		String imageUrl = "";
		UserInterfaces.qqLogin(openid, nickname, imageUrl, qqLoginListener, LoginActivity.this);
	}
	
	/**
	 * Created when the activity is constructed, so it is bound to that thread's looper; showResult
	 * and the user-info callback post through it.
	 */
	Handler mHandler = new Handler();
	/**
	 * Callable from SDK callback threads because the toast is posted to mHandler rather than shown
	 * directly.
	 */
	private void showResult(final String message){
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
			}
			
		});
	}
	// end tencent

	
	private void showToast(String content){
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Checks the account first, then the password; the first field that is empty or
	 * whitespace-only shows a toast and returns false, while inputs over 64 characters after
	 * trimming still return true.
	 */
	private boolean isLegal(){
		boolean res = false;
		if(accountInput.getText() == null || accountInput.getText().toString() == null || accountInput.getText().toString().trim().length() == 0){
			showToast("\u8bf7\u8f93\u5165\u8d26\u6237\u540d");
		}else if(pwInput.getText() == null || pwInput.getText().toString() == null || pwInput.getText().toString().trim().length() == 0){
			showToast("\u8bf7\u8f93\u5165\u5bc6\u7801");
		}else{
			// an over-long input only triggers a warning
			if(pwInput.getText().toString().trim().length() > 64 || accountInput.getText().toString().trim().length() > 64){
				showToast("\u8fc7\u957f\u7684\u8d26\u6237\u540d\u6216\u5bc6\u7801");
			}
			res = true;
		}
		return res;
	}
	
	/**
	 * Shows the dialog only when it is not already showing; hideLoading dismisses it only when it
	 * is showing.
	 */
	public void showLoading(){
		if(loadingDialog != null & !loadingDialog.isShowing()){
			loadingDialog.show();
		}
	}
	
	public void hideLoading(){
		if(loadingDialog != null & loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
	
	public static final int TO_PERSONAL_CENTER = 123;
	public static final int STAY = 124;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child returning QQ_LOGIN_CODE as its result means it completed a login, so the success
		// code is passed on; any other result, including the SDK's own, goes to mTencent.
		if(resultCode == QQ_LOGIN_CODE){
			setResult(2001);
			finish();
		}else{
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		
	}
    // tencent
    
    /*
     * api请求监听器
     */
    private class BaseApiListener implements IRequestListener {
        private String mScope = "all";
        private Boolean mNeedReAuth = false;

        public BaseApiListener(String scope, boolean needReAuth) {
            mScope = scope;
            mNeedReAuth = needReAuth;
        }

        @Override
        public void onComplete(final JSONObject response, Object state) {
        	// Delegates to doComplete, which the anonymous subclass in solveQQLoginResult
        	// overrides; the base version does nothing.
        	doComplete(response, state);
        }
        protected void doComplete(JSONObject response, Object state) {
        }

        @Override
        public void onIOException(final IOException e, Object state) {
            // Each failure callback only posts a toast with the exception text, so the QQ flow
            // stops there without retrying or falling back.
            showResult("IRequestListener.onIOException:" + e.getMessage());
        }

        @Override
        public void onMalformedURLException(final MalformedURLException e,
                Object state) {
            showResult("IRequestListener.onMalformedURLException" + e.toString());
        }

        @Override
        public void onJSONException(final JSONException e, Object state) {
            showResult("IRequestListener.onJSONException:" + e.getMessage());
        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException arg0,
                Object arg1) {
			showResult("IRequestListener.onConnectTimeoutException:" + arg0.getMessage());
        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException arg0,
                Object arg1) {
			showResult("IRequestListener.SocketTimeoutException:" + arg0.getMessage());
        }

        @Override
        public void onUnknowException(Exception arg0, Object arg1) {
			showResult("IRequestListener.onUnknowException:" + arg0.getMessage());
        }

        @Override
        public void onHttpStatusException(HttpStatusException arg0, Object arg1) {
			showResult("IRequestListener.HttpStatusException:" + arg0.getMessage());
        }

        @Override
        public void onNetworkUnavailableException(
                NetworkUnavailableException arg0, Object arg1) {
			showResult("IRequestListener.onNetworkUnavailableException:" + arg0.getMessage());
        }

    }

    /**
     * Follows the same hook pattern as BaseApiListener for the SDK login UI: onComplete forwards
     * to doComplete, while cancel and error are shown through showResult.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(JSONObject response) {
        	doComplete(response);
        }
        
        protected void doComplete(JSONObject values) {
			
		}

        @Override
        public void onCancel() {
            showResult("onCancel");
        }
		@Override
		public void onError(UiError error) {
			// Error code, message and detail are joined into a single toast.
			showResult("onError:" + "code:" + error.errorCode + ", msg:"
                    + error.errorMessage + ", detail:" + error.errorDetail);
		}
		
    }

    // end tencent
}
