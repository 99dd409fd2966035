/*
 * Static helpers for the rest of the app. They open Play Store, email and URL intents, decide
 * banner ad visibility from SettingsPreferences, convert drawables to bitmaps, highlight text, and
 * report screen, network, storage and memory details. Three static fields carry state across
 * calls: the last fallback bitmap, one reused Toast and a cached Vibrator. showAbout and its
 * listener are instance members, so they need an AppUtils object, while every other helper is
 * static.
 */
package common.Moreapp.adapter.config;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import call.name.announcer.devani.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * class for helping all generic things
 */
@SuppressLint("WrongConstant")
public class AppUtils {

	public static void moreAppClicked(Context context) {
		try {
			// The market: scheme opens the store app. If no activity handles it, the web URL is
			// tried, and a failure there propagates to the caller.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "ExampleStudio")));
		} catch (android.content.ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + "+Example Studio&hl=en")));
		}
	}

	public static void colorIcon(Context context, ImageView ivLeft) {
		try {
			// SRC_IN keeps the drawable's alpha shape and replaces its colour with colorAccent.
			// Only a missing colour resource is caught; a null drawable throws.
			ivLeft.getDrawable().setColorFilter(
					new PorterDuffColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			Log.d("TEST", "colorIcon er->" + e.getLocalizedMessage());
		}

	}
	/**
	 * The empty onClick still lets the dialog close, because AlertDialog buttons dismiss the
	 * dialog after their listener runs.
	 */
	class AboutDialogClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	public void showAbout(Context context) {

		// The message is the app name, the version from getCurrentVersionName, the about text and
		// the contact email, separated by blank lines.
		new AlertDialog.Builder(context)
				.setTitle(R.string.about)
				.setMessage(
						context.getString(R.string.app_name) + " " + getCurrentVersionName(context) + "\n\n"
								+ context.getString(R.string.about_content) + "\n\n" + AppConfig.EMAIL)
				.setPositiveButton("Ok", new AboutDialogClickListener()).show();
	}

	public static void sendFeedbackByEmail(Context context) {
		// ACTION_SENDTO with a mailto: URI limits the chooser to email apps. If none exists, the
		// exception is swallowed and nothing opens.
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setData(Uri.parse("mailto:" + AppConfig.EMAIL));
		i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Feedback");
		i.putExtra(
				Intent.EXTRA_TEXT,
				"\n\n" + "--Feedback info--\nPhone model: " + android.os.Build.MODEL + "\n Android Version: "
						+ android.os.Build.VERSION.SDK + "\nApp Version: " + getCurrentVersionName(context));

		try {
			context.startActivity(i);
		} catch (Exception e) {
		}
	}

	/****---- ADS Setups ---*****/

	/** Ads setup **/

	public static boolean isBannerAdsNeedToShow(Context context) {

		boolean needToBeShown = false;
		// Shows banners only when ads have not been removed and the banner flag is set; either
		// condition alone returns false.
		if (!SettingsPreferences.isRemoveAds(context)) {
			if (SettingsPreferences.isBannerAdsNeedToShow(context)) {
				needToBeShown = true;
			}

		}
		return needToBeShown;
	}

	public static void updateRateClicked(Context context) {

		try {
			context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		} catch (android.content.ActivityNotFoundException anfe) {
			context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
					+ context.getPackageName())));
		}
	}
	/**
	 * Falls back to "Beta" when the package lookup throws.
	 */
	public static String getCurrentVersionName(Context context) {
		String versionName = "Beta";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {

		}

		return versionName;
	}
	public static String getFileSize(Context context, long sizeInBytes) {
		return Formatter.formatFileSize(context, sizeInBytes);
	}

	/**
	 * Throws NameNotFoundException if packageName is not installed. Otherwise it formats the byte
	 * length of the APK file at publicSourceDir.
	 */
	public static String getApkSize(Context context, String packageName) throws PackageManager.NameNotFoundException {
		File sourceFile = new File(context.getPackageManager().getApplicationInfo(packageName, 0).publicSourceDir);
		return getFileSize(context, sourceFile.length());
	}

	/**
	 * Written only by the fallback paths of the two conversion methods; the PictureDrawable
	 * branches use a local variable of the same name. It keeps the most recent fallback bitmap
	 * referenced until the next call replaces it.
	 */
	private static Bitmap bitmap;

	/*
	 * get Bitmap Drawable
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap without drawing anything.
			return ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof PictureDrawable) {
			PictureDrawable pd = (PictureDrawable) drawable;
			// Uses the intrinsic size as is. A picture reporting 0 or -1 makes createBitmap throw,
			// unlike the clamped path below.
			Bitmap bitmap = Bitmap.createBitmap(pd.getIntrinsicWidth(), pd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawPicture(pd.getPicture());
			return bitmap;
		}

		int width = drawable.getIntrinsicWidth();
		// Drawables without an intrinsic size, such as ColorDrawable, report -1, which becomes 1
		// and yields a 1x1 bitmap.
		width = width > 0 ? width : 1;
		int height = drawable.getIntrinsicHeight();
		height = height > 0 ? height : 1;

		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Setting the bounds to the full canvas makes the drawable scale to fill the bitmap.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** CONVERT DRAWABLE TO BITMAP SMALL***/
	public static Bitmap drawableToBitmapSmall(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof PictureDrawable) {
			PictureDrawable pd = (PictureDrawable) drawable;
			// The picture is drawn at its own size without scaling, so anything beyond 20x20 is
			// clipped to the top-left corner. BitmapDrawables above are returned at their original
			// size, not 20x20.
			Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawPicture(pd.getPicture());
			return bitmap;
		}
		bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static void launchUrl(Context context, String url) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Gets the time in milliseconds at which an activation alarm should fire
	public static long getNextActivationAlarmTime() {
		// Two seconds after the current wall-clock time.
		return System.currentTimeMillis() + 2000;
	}

	public static long getAvailableStorage() {
		long freeSpace = 0;
		try {
			final StatFs stats = new StatFs(Environment.getExternalStorageDirectory().toString());
			// The cast to long happens before the multiply. Example: 1,000,000 blocks of 4096
			// bytes is 4,096,000,000, which would overflow int. Returns 0 if StatFs throws.
			freeSpace = (long) stats.getAvailableBlocks() * stats.getBlockSize();
		} catch (RuntimeException ex) {
		}
		return freeSpace;
	}

	/**
	 * @return country code locale
	 */
	public static String getSimCountryIso(Context context) {
		String simCountryCode = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Returns the empty string if the service call throws.
			simCountryCode = tm.getSimCountryIso();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return simCountryCode;
	}

	public static void updateApp(Context context) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
					+ context.getPackageName())));
		}
	}

	public static SpannableStringBuilder makeSectionOfTextBold(String wholeString, String whatShouldBold) {
		SpannableStringBuilder stylable = new SpannableStringBuilder();
		// A whitespace-only or empty pattern returns the text unstyled; a null argument throws.
		if (whatShouldBold.length() > 0 && !whatShouldBold.trim().equals("")) {
			String wholeStringLC = wholeString.toLowerCase(Locale.US);
			String whatShouldBoldLC = whatShouldBold.toLowerCase(Locale.US);
			// bold "The" in "The quick" when pattern is "the"
			int startIndex = wholeStringLC.indexOf(whatShouldBoldLC);
			int endingIndex = startIndex + whatShouldBoldLC.length();

			if (startIndex >= 0 && endingIndex >= 0) {
				if (startIndex >= 0 && endingIndex >= 0) {
					stylable.append(wholeString);
					stylable.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endingIndex, 0);
					stylable.setSpan(new ForegroundColorSpan(Color.parseColor("#009688")), startIndex, endingIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
				stylable.append(wholeString);
			}
		} else {
			stylable.append(wholeString);
		}
		return stylable;
	}

	/****
	 * Return whether a proc name is a system process or not
	 * 
	 * @param psName process name
	 * @return true for system processes and this app's own processes
	 */
	public static boolean IsSystemProcessName(Context context, String psName) {
		// The startsWith check covers any "com.android..." name, such as "com.android.systemui",
		// and is case-sensitive. The contains check matches this app's secondary processes, such
		// as a name ending in ":remote".
		if (psName.equalsIgnoreCase("system") || psName.equalsIgnoreCase("com.android.phone")
				|| psName.startsWith("com.android") || psName.contains(context.getPackageName())) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public static boolean isLandscapeMode(Context context) {
		boolean isLandscape = true;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		// Only width strictly less than height counts as portrait, so a square display reports
		// landscape.
		if (display.getWidth() < display.getHeight())
			isLandscape = false;
		return isLandscape;
	}

	/**
	 * One Toast is reused, so rapid calls replace the text instead of queueing separate toasts. It
	 * is built from the first non-null context passed in.
	 */
	private static Toast sToast;

	public static void showToast(Context context, String message) {
		if (context != null) {
			if (sToast == null) {
				sToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
				sToast.setGravity(Gravity.CENTER, 1, 1);
			}

			sToast.setText(message);
			sToast.show();
		}
	}

	private static Vibrator sVibrator;

	public static void vibrate(Context context, long vibrationTime) {
		if (sVibrator == null) {
			sVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}

		if (sVibrator != null) {
			long time = vibrationTime;
			// A time of 0 becomes a 50 ms pulse; negative values are passed through unchanged.
			if (time == 0) {
				time = 50;
			}
			sVibrator.vibrate(time);
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isInternetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Requires the active network to be in the CONNECTED state. This says a network link
		// exists, not that any server is reachable.
		if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}

	public static boolean isTabletDevice(Context context) {
		// The masked size values run small, normal, large, xlarge in increasing order, so both
		// large and xlarge count as tablets.
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	public static int getDeviceWidth(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getWidth();
	}

	public static int getDeviceHeight(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getHeight();
	}

	private static long totalMem() {
		RandomAccessFile reader = null;
		String load = null;
		long totRam = 0;
		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
			// Only the first line is read, and the first digit run is taken as kB. Example:
			// "MemTotal: 3951984 kB" divided by 1024 gives 3859 MB. An IOException leaves the
			// result at 0.
			load = reader.readLine();
			reader.close();
			Pattern p = Pattern.compile("\\d+");
			Matcher m = p.matcher(load);
			if (m.find()) {
				totRam = Long.parseLong(m.group()) / 1024;
			}

		} catch (IOException ex) {

		}
		return totRam;
	}

	private static long availMem(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(info);

		// Converts bytes to MB. Example: 2,147,483,648 / 1,048,576 = 2048.
		return info.availMem / 1048576L;
	}

	public static long getTotalMem() {
		return totalMem();
	}

	public static long getAvailMem(Context context) {
		return availMem(context);
	}

	public static float getMemFraction(Context context) {
		// Both values are in MB. If totalMem returns 0, the float division gives Infinity, or NaN
		// when both are 0, rather than throwing.
		float fraction = (float) availMem(context) / (float) totalMem();
		Log.d("Frac", fraction + "");
		return fraction;
	}

}
