/*
 * Registration screen that checks account, password and nickname locally, then sends them through
 * UserInterfaces.register and closes on a zero result code. It also offers QQ login:
 * mTencent.login reports to a BaseUiListener, solveQQLoginResult fetches the QQ nickname with
 * requestAsync, and the handler hands it to qqLoginToServer. That method logs in through UserUtil
 * with the returned token, sets result 122 and finishes. onActivityResult forwards to mTencent so
 * the SDK can receive the login screen's result. Each failure toast from the SDK passes through
 * showResult, which posts to mHandler.
 */
package com.talrolio.moboplayer.android.nil.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.moboplayer.android.nil.BaseActivity;
import com.talrolio.moboplayer.android.nil.MoboApplication;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.QQLoginResult;
import com.talrolio.moboplayer.android.nil.data.user.LoginResult;
import com.talrolio.moboplayer.android.nil.data.user.RegisterResult;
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

public class RegisterActivity extends BaseActivity {
	EditText accountInput;
	EditText pwInput, pwConfirm;
	EditText userNameInput;

	TextView agreeButton;
	Button submitButton, backButton;

	LoadingDialog loadingDialog;
	/**
	 * Holds the last deserialized register response; the QQ path uses its own local results
	 * instead.
	 */
	RegisterResult result;

	LinearLayout titleLayout;

	Button qqLoginButton;
	/**
	 * Static, so it is shared by every instance and replaced by each onCreate.
	 */
	public static Tencent mTencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or those lookups find nothing.
		setContentView(R.layout.register_fragment);

		loadingDialog = new LoadingDialog(this, R.style.LoadingDialog);

		mTencent = Tencent.createInstance(DataSource.TENCENT_ID,
				getApplicationContext());

		accountInput = (EditText) findViewById(R.id.register_usernameinput);
		pwInput = (EditText) findViewById(R.id.register_pwinput);
		pwConfirm = (EditText) findViewById(R.id.register_confirm_pwinput);

		userNameInput = (EditText) findViewById(R.id.register_mynameinput);

		titleLayout = (LinearLayout) findViewById(R.id.register_titlelayout);
		backButton = (Button) findViewById(R.id.register_backbutton);

		int wid = this.getWindowManager().getDefaultDisplay().getWidth();

		// The action bar height can be 0 if it has not been laid out yet; the else branch then
		// falls back to wrap_content so the title bar doesn't collapse to zero height.
		int titleHeight = ((MoboApplication) getApplication()).mi
				.getSupportActionBar().getHeight();
		if (titleHeight > 0) {
			titleLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, titleHeight));
			backButton.setLayoutParams(new LayoutParams(titleHeight,
					titleHeight));
		} else {
			titleLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			backButton.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Both password fields get the same input type and a password transformation so typed
		// characters are masked; the confirm field also gets the raw input type.
		pwInput.setInputType(129);
		pwInput.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		pwConfirm.setInputType(129);
		pwConfirm.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		pwConfirm.setRawInputType(129);

		submitButton = (Button) findViewById(R.id.register_registerbutton);
		// Shared by every submit click. A result_code of 0 means success and closes the screen;
		// any other code shows the server's error_msg and keeps the form.
		OnJsonSuccessReturnListener jsonListener = new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {
				result = (RegisterResult) objDeserialized;
				if (result.result_code == 0) {
					showToast("注册成功");
					finish();
				} else {
					showToast("注册失败：" + result.error_msg);
				}
			}
		};
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request is sent only when every local check passes, so the server never sees
				// input that isLegal rejects.
				if (isLegal()) {
					UserInterfaces.register(accountInput.getText().toString(),
							pwInput.getText().toString(), userNameInput
									.getText().toString(), jsonListener,
							RegisterActivity.this);
				}
			}
		});

		agreeButton = (TextView) findViewById(R.id.register_agree);
		agreeButton
				.setText(Html
						.fromHtml("<U><font color='blue'>MoboPlayer用户注册协议</font></U>"));
		agreeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri
						.parse(DataSource.AGREE_URL));
				startActivity(it);
			}
		});

		qqLoginButton = (Button) findViewById(R.id.register_login_qq);
		// Sizes scale with screen width: on a 480-pixel display the button is 145x59; on 720 it is
		// 720*145/480 = 217 by 720*59/480 = 88, after integer division.
		qqLoginButton.setLayoutParams(new LinearLayout.LayoutParams(wid * 145
				/ 480, wid * 59 / 480));
		qqLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				IUiListener listener = new BaseUiListener() {
					@Override
					protected void doComplete(JSONObject values) {
						solveQQLoginResult(values);
					}
				};
				// The result reaches the listener only if onActivityResult forwards it to
				// mTencent.
				mTencent.login(RegisterActivity.this, "all", listener);
			}
		});

	}

	/**
	 * Runs the checks in a fixed order (account, password, confirmation, nickname) and stops at
	 * the first failure with one toast, so the user fixes one problem at a time. Returns true only
	 * if every check passes.
	 */
	private boolean isLegal() {
		boolean flag = false;
		String account = accountInput.getText().toString();
		if (account == null || "".equals(account)) {
			showToast("请输入用户名");
			return flag;
		}
		if (account.length() < 6 || account.length() > 30) {
			showToast("用户名需在6至30个字符之间");
			return flag;
		}
		// The lookaheads reject a leading or trailing underscore: "abc_def" passes, while
		// "_abcdef" and "abcdef_" fail. The length check above has already required 6 to 30
		// characters.
		if (!account.matches("^(?!_)(?!.*?_$)[a-zA-Z0-9_]+$")) {
			showToast("用户名仅可包含数字、字母及下划线，且不能以下划线开头或结尾");
			return flag;
		}
		String pwInputStr = pwInput.getText().toString();
		String pwConfirmStr = pwConfirm.getText().toString();
		if (pwInputStr == null || "".equals(pwInputStr)) {
			showToast("请输入密码");
			return flag;
		}
		if (pwInputStr.length() < 6 || pwInputStr.length() > 16) {
			showToast("密码长度需在6至16位之间");
			return flag;
		}
		if (!pwInputStr.matches("^[a-zA-Z0-9_]+$")) {
			showToast("密码不可包含数字和字母以外的字符");
			// Only the first password field is cleared here; on a mismatch below, both are cleared
			// so they must be typed again together.
			pwInput.setText("");
			return flag;
		}
		if (!pwInputStr.equals(pwConfirmStr)) {
			showToast("两次输入的密码不一致，请重新确认");
			pwInput.setText("");
			pwConfirm.setText("");
			return flag;
		}
		String nickNameStr = userNameInput.getText().toString();
		if (nickNameStr == null || "".equals(nickNameStr)) {
			showToast("请输入用户昵称");
			return flag;
		}
		if (nickNameStr.length() < 3 || nickNameStr.length() > 16) {
			showToast("用户昵称需在3至16个字符之间");
			return flag;
		}
		// Same underscore rules as the account, but Chinese characters in the range written in the
		// class are also allowed, within the 3 to 16 length checked above.
		if (!nickNameStr.matches("^(?!_)(?!.*?_$)[a-zA-Z0-9_一-龥]+$")) {
			showToast("用户昵称仅可包含汉字、字母、数字及下划线，且不能以下划线开头或结尾");
			return flag;
		}

		flag = true;
		return flag;
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	public void showLoading() {
		// Shows only when not already showing, so repeated calls don't stack dialogs; hideLoading
		// mirrors this.
		if (loadingDialog != null & !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void hideLoading() {
		if (loadingDialog != null & loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Both a valid session and a known openid are needed before user info can be requested;
	 * otherwise this warns and returns false.
	 */
	private boolean ready() {
		boolean ready = mTencent.isSessionValid()
				&& mTencent.getOpenId() != null;
		if (!ready)
			Toast.makeText(this, "login and get openId first, please!",
					Toast.LENGTH_SHORT).show();
		return ready;
	}

	private void solveQQLoginResult(JSONObject values) {
		// Keeps only the openid from the login response; the nickname comes later from the
		// separate user-info request.
		final QQLoginResult result = new QQLoginResult();
		result.openid = values.optString("openid");
		if (ready()) {
			mTencent.requestAsync("user/get_simple_userinfo", null,
					"GET", new BaseApiListener(
							"get_simple_userinfo", false) {
						@Override
						protected void doComplete(final JSONObject response,
								Object state) {
							super.doComplete(response, state);
							// The API callback may run off the activity's thread, so the server
							// login is posted to mHandler, which was created with the activity.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									String nickname = response
											.optString("nickname");
									qqLoginToServer(nickname, result.openid);

								}
							});
						}
					}, null);
		} else {
			showResult("tencent api not ready");
		}
	}

	// 将qq账号传到服务器登录
	private void qqLoginToServer(String nickname, String openid) {
		// Unlike the register listener, this one checks for a null result, and shows an empty
		// error message in that case.
		OnJsonSuccessReturnListener qqLoginListener = new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {
				LoginResult result = (LoginResult) objDeserialized;
				if (result != null && result.result_code == 0) {
					showToast("登录成功");
					UserUtil.getInstance(RegisterActivity.this).logIn(
							result.token);
					setResult(122);
					finish();
				} else {
					showToast("登录失败："
							+ (result != null ? result.error_msg : ""));
				}
			}
		};
		// No QQ number is available from the SDK responses used here, so an empty string is sent
		// with the openid and nickname.
		String qqNum = "";
		UserInterfaces.qqLogin(openid, nickname, qqNum, qqLoginListener,
				RegisterActivity.this);
	}

	/**
	 * Posting through mHandler makes this safe to call from SDK callbacks on any thread, since
	 * Toast needs a looper thread.
	 */
	private void showResult(final String str) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(RegisterActivity.this, str, Toast.LENGTH_LONG)
						.show();

			}
		});
	}

	/**
	 * Subclasses override only doComplete; errors and cancel share the toast reporting here.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			showResult("onError:" + "code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			showResult("onCancel");
		}
	}

	/**
	 * Each failure type from the request is turned into a toast through showResult; subclasses
	 * override doComplete for the success path. The scope and re-auth values are stored but not
	 * read by the code here.
	 */
	private class BaseApiListener implements IRequestListener {
		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			doComplete(response, state);

		}

		protected void doComplete(JSONObject response, Object state) {

		}

		@Override
		public void onIOException(IOException e, Object state) {
			showResult("IRequestListener.onIOException:" + e.getMessage());

		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			showResult("IRequestListener.onMalformedURLException"
					+ e.toString());

		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			showResult("IRequestListener.onJSONException:" + e.getMessage());

		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			showResult("IRequestListener.onConnectTimeoutException:"
					+ e.getMessage());

		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			showResult("IRequestListener.SocketTimeoutException:"
					+ e.getMessage());

		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			showResult("IRequestListener.onUnknowException:" + e.getMessage());

		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			showResult("IRequestListener.HttpStatusException:" + e.getMessage());

		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			showResult("IRequestListener.onNetworkUnavailableException:"
					+ e.getMessage());

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needed so the SDK can pick up the result of the login screen it started and call the
		// IUiListener given to login.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created during activity construction, so it is bound to the thread that builds the activity.
	 */
	Handler mHandler = new Handler();
}
