/*
 * Application entry point that sets up the SDKs once per process and tracks whether start-up has
 * finished. onCreate stores the instance for the static getters, reads the version from the
 * package manager and starts push in every process. Only in the main process does it go on to
 * start the map, push handlers, sharing, analytics and feedback, and then launch InitThread.
 * InitThread sets initProgress to 100, which BaseFragment reads to decide whether the app is
 * ready. checkUpdate and closeUpdate share one AppUpdater field, so only the newest update check
 * is kept.
 */
package com.quavario.partner.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.quavario.partner.location.config.MapManager;
import com.quavario.partner.notify.AppUpdater;
import com.quavario.partner.push.UmengPushInitializer;
import com.quavario.partner.push.feedback.FeedbackManager;
import com.quavario.partner.utils.common.ProcessUtils;
import com.quavario.partner.utils.common.ToastUtil;

import java.util.Random;

public class MyApplication extends android.support.multidex.MultiDexApplication {

	/**
	 * Gates every Logger call; Log calls made directly in these classes are not affected.
	 */
	public static final Boolean LOG_ENABLED = true;

	private String versionName;

	private int versionCode;

	public static volatile boolean initialized = false;

	private Thread initThread;

	private static MyApplication sInstance = null;

	/**
	 * Written by InitThread and read by BaseFragment.isAppReady. It is volatile so a value written
	 * on that thread is seen on the main thread.
	 */
	public static volatile int initProgress = 0;

	public boolean locationEnabled = false;

	private AppUpdater updateChecker = null;

	private String readVersionName(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		return packageInfo.versionName;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// This must run here, before onCreate, so classes in secondary dex files can load when
		// onCreate uses the SDKs.
		android.support.multidex.MultiDex.install(this);
	}

	private int readVersionCode(Context context){

		PackageInfo packageInfo = getPackageInfo(context);
		return  packageInfo.versionCode;
	}

	public static Context getContext() {
		return sInstance;
	}

	private PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;

		try {
			PackageManager pm = context.getPackageManager();
			// If the lookup throws, the stack trace is printed and null is returned.
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * 初始化百度地图，并检查定位开关
	 */
	private void initBaiduMap() {

		SDKInitializer.initialize(getApplicationContext());

		// The flag is set only when the GPS switch is on. Otherwise a toast warns that location
		// may fail or be inaccurate, and locationEnabled stays false.
		if (MapManager.getInstance().isGpsEnabled()) {
			locationEnabled = true;

		} else {

			ToastUtil.showShort("未打开位置开关，可能导致定位失败或定位不准");
		}

	}

	/**
	 * 线程进行初始化
	 */
	class InitThread extends Thread {
		private Context appContext;

		private Random random = new Random();

		public InitThread(Context context) {
			appContext = context;
		}

		@Override
		public void run() {

			Log.d("MyApplication", "MyApplication init start...");
			long start = System.currentTimeMillis();
			// Preparing a Looper lets code on this thread create Handlers. Looper.loop then
			// blocks, so the last log line runs only after the looper quits.
			Looper.prepare();

			// Reaching 100 is the value BaseFragment.isAppReady checks for.
			initProgress = 0;
			initProgress = 100;
			Log.d("MyApplication", "MyApplication init SUCC! cost: " + (System.currentTimeMillis() - start));
			Looper.loop();
			Log.d("MyApplication", "loop exit!!!");

		}
	}

	public static MyApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		Log.d("MyApplication", "onCreate");

		long start = System.currentTimeMillis();
		super.onCreate();
		MyApplication.initProgress = 0;
		// Set before initPush, so getContext() below returns this instance.
		sInstance = this;
		versionName = this.readVersionName(this);
		versionCode = this.readVersionCode(this);
		Log.d("MyApplication", "onCreate ,versionName:" + versionName);
		// Runs in every process, while the start-up steps below run only in the main process.
		UmengPushInitializer.initPush(getContext(), true);
		if (isMainProcess()) {
			long time = System.currentTimeMillis();
			initBaiduMap();
			time = System.currentTimeMillis() - time;
			Log.d("MyApplication", "initBaiduMap cost " + time);

			time = System.currentTimeMillis();
			UmengPushInitializer.setupHandlers(this);
			time = System.currentTimeMillis() - time;
			Log.d("MyApplication", "registerEvent " + time);

			long tim = System.currentTimeMillis();
			ShareSDK.initSDK(this);
			tim = System.currentTimeMillis() - tim;
			Logger.logDebug("MyApplication", "initShareSDk : " + tim);

			tim = System.currentTimeMillis();
			UmengPushInitializer.initAnalytics(this, true);
			tim = System.currentTimeMillis() - tim;
			Logger.logDebug("MyApplication", "initUmengStatistic : " + tim);

			tim = System.currentTimeMillis();
			FeedbackManager.getInstance().init();
			tim = System.currentTimeMillis() - tim;
			Logger.logDebug("MyApplication", "initFeekBack : " + tim);

			initThread = new InitThread(this);
			initThread.start();
		}
		Log.d("MyApplication", "onCreate cost: " + (System.currentTimeMillis() - start));
	}

	protected boolean isMainProcess() {
		String processName = ProcessUtils.getProcessName(this, Process.myPid());
		String packageName = this.getPackageName();

		Log.d("MyApplication", "processName: " + processName + ", " + packageName);
		// The comparison ignores case, and an empty name counts as the main process. A name with a
		// suffix, such as "pkg:remote" for package "pkg", does not match, so that process skips
		// the main start-up.
		return TextUtils.isEmpty(processName) || processName.equalsIgnoreCase(packageName);
	}

	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * Cancels the earlier updater's download before replacing it, so only the newest updater is
	 * kept.
	 */
	public void checkUpdate(Activity activity, boolean force) {
		if (updateChecker != null) {
			updateChecker.cancelDownload();
			updateChecker = null;
		}
		updateChecker = new AppUpdater(activity, force);
		updateChecker.checkUpdate();
	}

	public void closeUpdate() {
		Log.d("MyApplication", "closeUpdate");
		// With no updater in place this only logs.
		if (updateChecker != null) {
			updateChecker.cancelDownload();
			updateChecker = null;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d("MyApplication", "onLowMemory");
	}

}
