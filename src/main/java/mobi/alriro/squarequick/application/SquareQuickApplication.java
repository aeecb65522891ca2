/*
 * Runs once at process start to set up app-wide state that other code reads through static fields.
 * It reloads saved clip strings into stringList, starts analytics and crash reporting, and sorts
 * the device's per-app heap class into exactly one of three memory flags. It also loads every
 * FontManager typeface into InstaTextView and keeps one as TextFont. getTotalMemory separately
 * reads the device total from /proc/meminfo.
 */
package mobi.alriro.squarequick.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.text.format.Formatter;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.FontRes;
import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

public class SquareQuickApplication extends Application {

	public static Context context;
	private int memoryVolume;

	/**
	 * Heap class 32MB or less; for example 48 sets only isMiddleMemoryDevice and 64 sets only
	 * islargeMemoryDevice.
	 */
	public static boolean isLowMemoryDevice = false;

	public static boolean islargeMemoryDevice = false;

	public static boolean isMiddleMemoryDevice = false;

	public static Typeface TextFont;

	/**
	 * Filled by onCreate from preferences and read elsewhere by static access.
	 */
	public static List<String> stringList = new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// The clip history ShareActivity saved under "0", "1", ... comes back in that order.
		for (String clip; (clip = PreferencesUtil.get(this, "clip", String.valueOf(stringList.size()))) != null; )
			stringList.add(clip);

		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		Fabric.with(this, new Crashlytics());

		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		memoryVolume = activityManager.getMemoryClass();
		isLowMemoryDevice = activityManager.getMemoryClass() <= 32;
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();

		activityManager.getMemoryInfo(info);

		// Strictly between 32 and 64, so together with the low and large checks exactly one flag
		// ends up true.
		if (activityManager.getMemoryClass() > 32 && activityManager.getMemoryClass() < 64) {
			isMiddleMemoryDevice = true;
		}
		islargeMemoryDevice = activityManager.getMemoryClass() >= 64;

		List<Typeface> tfList = new LinkedList<>();
		FontManager fManager = new FontManager();
		int length = fManager.getCount();
		// One typeface per FontManager entry, in index order, so InstaTextView's list index
		// matches the FontManager index.
		for (int i = 0; i < length; i++) {
			FontRes res = fManager.getRes(i);
			tfList.add(res.getFontTypeface(getApplicationContext()));
		}

		InstaTextView.setTfList(tfList);

		// Index 5 needs at least six fonts; any failure is printed and leaves TextFont null.
		try {
			TextFont = fManager.getRes(5).getFontTypeface(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Takes the number from the first meminfo line, normally the total in kB, so "MemTotal:
	 * 2048000 kB" becomes 2048000 * 1024 bytes before formatting. An IOException leaves the value
	 * 0.
	 */
	private String getTotalMemory() {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] fields;
		long initial_memory = 0;

		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 8192);
			firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			// Splitting on whitespace puts the label in fields[0] and the number in fields[1].
			fields = firstLine.split("\\s+");
			for (String num : fields) {
				// Logs each field using the whole first line as the log tag.
				Log.i(firstLine, num + "\t");
			}

			initial_memory = Integer.parseInt(fields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			bufferedReader.close();

		} catch (IOException e) {
		}
		return Formatter.formatFileSize(getBaseContext(), initial_memory);// Byte转换为KB或者MB，内存大小规格化
	}
}
