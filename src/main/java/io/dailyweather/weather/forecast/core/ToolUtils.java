/*
 * Static Android helpers with no shared state. They check whether a class, a declared method or an
 * asset exists, and read a text asset into a string. They also open an app's store listing with
 * fallbacks, start the in-app review flow and decode a string through EncryptionUtils. Each method
 * stands alone, so they can be called in any order.
 */
package io.dailyweather.weather.forecast.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class ToolUtils
{
	public static boolean classExists(String path)
	{
		try
		{
			// forName also initializes a class it finds, so its static initializers run.
			Class.forName(path);
			return true;
		}
		catch(ClassNotFoundException e)
		{
			return false;
		}
	}
	
	public static boolean isAssetExists(Context context, String name)
	{
		boolean bResult = true;

		AssetManager am = context.getResources().getAssets();
		InputStream in = null;
		// Opening the stream is the existence test; only IOException means absent, and other
		// throwables propagate.
		try {
			in = am.open(name);
		} catch (IOException e) {
			bResult = false;
		} catch (Throwable t) {
			throw t;
		} finally {
			// Closing in finally keeps a successful probe from leaking a handle; a failed close
			// does not change the result.
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (IOException e) {
				}
			}
		}

		return bResult;
	}

	/**
	 * Takes a package name or a store URL; for a URL the segment after the first "id=" is the
	 * package, so "...details?id=com.example.app" gives "com.example.app".
	 */
	public static void goToPlayStore(final Context context, String androidPackageOrLink) {
		String marketLink;
		String packageName;

		if (androidPackageOrLink.contains("play.google.com")) {
			packageName = androidPackageOrLink.split("id=")[1];
			marketLink = "https://play.google.com/store/apps/details?id=";
		} else {
			packageName = androidPackageOrLink;
			marketLink = "https://play.google.com/store/apps/details?id=";
		}

		if (packageName == null) {
			packageName = context.getPackageName();
		}

		try {
			// An installed store app gets its launch intent pointed at a handler activity with a
			// market URI; otherwise a plain VIEW intent lets the system choose.
			Intent playStoreIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
			if (playStoreIntent != null) {
				playStoreIntent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
				playStoreIntent.setData(Uri.parse("market://details?id=" + packageName));
			} else {
				// Play Store app not found, let the system resolve the market link
				playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			}
			context.startActivity(playStoreIntent);
		} catch (ActivityNotFoundException ok) {
			// When nothing handles the market link, the same package opens through the https store
			// URL.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink + packageName)));
		}
	}
	
	public static boolean checkMethodExists(Class<?> clazz, String name) 
	{
	    // getDeclaredMethods covers methods declared on clazz itself, non-public included, and not
	    // inherited ones; any name match counts.
	    Method[] methods = clazz.getDeclaredMethods();
	    boolean checkMethod = false;
	    for (Method method : methods) 
	    {
	        if (method.getName().equals(name)) 
	        {
	        	checkMethod = true;
	        }
	    }
	    
	    return checkMethod;
	}

	public static String loadJSONFromAsset(Context context, String jsonPath) {
		String json = null;
		try {
			InputStream is = context.getAssets().open(jsonPath);
			// The buffer is sized from available() and filled by one read, then decoded as UTF-8;
			// IOException prints and returns null.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}
	
	public static boolean checkInstallSource(Context c) {
		return false;
	}
	public static boolean checkDeny(Context c, String pkgName) {
			return false;
	}
	public static void initReview(Activity a)  {
		ReviewManager manager = ReviewManagerFactory.create(a);
		com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
		// Both tasks are asynchronous; the review flow launches only from this listener and only
		// after a successful request.
		request.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				// We got the ReviewInfo object
				ReviewInfo reviewInfo = task.getResult();
				com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow(a, reviewInfo);
				flow.addOnCompleteListener(task1 -> {
					// Nothing to do when the flow finishes.
				});
			}
		});
	}
	public static void checkAppLive(Context c){

	}
	public static String decode(String endcoded){
		EncryptionUtils encryptionUtils = new EncryptionUtils();
		String dataString = null;
		try {
			// Any exception from decryption is printed and null is returned.
			dataString = new String(encryptionUtils.decrypt(endcoded));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return dataString;
	}
}
