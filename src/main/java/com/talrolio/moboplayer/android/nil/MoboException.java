/*
 * Crash handler for the whole process. When a thread dies with an uncaught throwable, it first
 * calls MboEncryptLib's encryptCurrent. It then builds a text report of app version, device and
 * stack trace, appends it to a monthly log file under Global.exceptionLogPath, starts
 * ExceptionActivity with the report and exits the process. The report is kept in logDetail, which
 * both that launch and the email listener read, so handleException must fill it before either of
 * them runs.
 */
package com.talrolio.moboplayer.android.nil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.format.DateFormat;

import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.MboEncryptLib;
import com.talrolio.moboplayer.android.nil.view.NormalDialogLib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

public class MoboException extends Exception implements
		Thread.UncaughtExceptionHandler {
	/**
	 * Static, so it holds the context of the most recently built instance and all instances share
	 * it.
	 */
	private static Context mContext;
	private Calendar now;

	/**
	 * Captures the handler in place when the instance is built; MoboApplication builds it as the
	 * argument to setDefaultUncaughtExceptionHandler, so this is the handler installed before it.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private Resources res = null;

	/**
	 * Mails the current logDetail through a chooser when the negative button is pressed; the
	 * positive button and cancel do nothing.
	 */
	NormalDialogLib.OnNormalDialogButtonClickListener mOnNormalDialogButtonClickListener = new NormalDialogLib.OnNormalDialogButtonClickListener() {
		@Override
		public void onNegativeButtonClicked() {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "feedback@videoapp.example" });
			intent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_TEXT, logDetail);
			mContext.startActivity(Intent.createChooser(intent, "发送错误报告"));
		}

		@Override
		public void onPositiveButtonClicked() {
		}

		@Override
		public void onCancel() {
		}
	};

	private MoboException(Context con) {
		now = Calendar.getInstance();
		mContext = con;
		res = mContext.getResources();
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static MoboException getAppExceptionHandler(Context con) {
		return new MoboException(con);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		MboEncryptLib.getInstance(mContext).encryptCurrent();
		handleException(throwable);
	}

	private String logDetail = null;

	public void handleException(Throwable exception) {
		// A null throwable returns without logging and without exiting.
		if (exception == null) {
			return;
		}
		// If building the report fails, logDetail keeps its earlier value (null on a first crash),
		// and that value is what gets logged and passed on.
		try {
			logDetail = getDetailException(exception);
		} catch (Exception e) {
			e.printStackTrace();
		}
		appendToLogFile(logDetail);
		try {
			postToDev();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Ends the process for every non-null throwable, whether or not the launch succeeded.
		System.exit(0);
	}

	/**
	 * Writes one line with the version name and code and no separator between them, one line with
	 * model, SDK level and release, an Exception: line with the message, then one line per stack
	 * frame. When the throwable has a cause, only the cause's message and frames are written, and
	 * deeper causes are not followed.
	 */
	public String getDetailException(Throwable ex) {
		PackageInfo pi = null;
		try {
			pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		StringBuffer sb = new StringBuffer();
		// Without package info the version line is left out.
		if (pi != null) {
			sb.append("VersionName: " + pi.versionName + "VersionCode: "
					+ pi.versionCode + "\n");
		}
		sb.append("PhoneName:" + Build.MODEL + ",SDKVersion:"
				+ Build.VERSION.SDK_INT + ",SystemVersion:"
				+ Build.VERSION.RELEASE + "\n");
		StackTraceElement[] objs = null;
		if (ex.getCause() != null) {
			sb.append("Exception: " + ex.getCause().getMessage() + "\n");
			objs = ex.getCause().getStackTrace();
		} else {
			objs = ex.getStackTrace();
			sb.append("Exception: " + ex.getMessage() + "\n");
		}
		if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				sb.append(objs[i].toString() + "\n");
			}
		}
		return sb.toString();
	}

	private void appendToLogFile(String msg) {
		now = Calendar.getInstance();
		File crashesDir = new File(Global.exceptionLogPath);
		if (!crashesDir.exists()) {
			crashesDir.mkdirs();
		}

		// One file per month: Calendar.MONTH counts from 0, so the +1 makes the third month's file
		// name end in _3.
		File crashFile = new File(crashesDir, "log_" + now.get(Calendar.YEAR)
				+ "_" + (now.get(Calendar.MONTH) + 1));
		PrintStream ps = null;
		try {
			// Opened in append mode, so earlier crashes from the same month are kept.
			ps = new PrintStream(new BufferedOutputStream(
					new FileOutputStream(crashFile, true)));
			// now is taken at the start of this method, so this stamp and the file name reflect
			// when the crash was logged; hh is a 12-hour field with no AM/PM marker.
			ps.append("\n"
					+ DateFormat.format("yyyy-MM-dd hh:mm:ss", now) + "\n");
			ps.append(msg + "\n");
			ps.append("\n");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts ExceptionActivity from MainInterface's instance with the report as exception_msg;
	 * handleException catches any exception thrown here.
	 */
	private void postToDev() throws Exception {
		Intent intent = new Intent(MainInterface.getInstance(),ExceptionActivity.class);
		intent.putExtra("exception_msg", logDetail);
		MainInterface.getInstance().startActivity(intent);
	}
}
