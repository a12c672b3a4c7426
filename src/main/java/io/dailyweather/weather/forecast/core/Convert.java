/*
 * Converts density-independent pixels to pixels and hands out view IDs, using a process-wide
 * counter before API 17.
 */
package io.dailyweather.weather.forecast.core;

import android.content.Context;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class Convert 
{
	private static final AtomicInteger atomicInteger = new AtomicInteger(1);

	public static int dpToPx(Context context, int dp) 
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the result: 10 dp at density 2.625 gives 26.75,
		// which becomes 26.
		return (int)((dp * scale) + 0.5f);
	}
	
	public static int createIdView() 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
		{
			return View.generateViewId();
		} 
		else 
		{
			while (true) 
			{
				int result = atomicInteger.get();
				int newValue = result + 1;
				if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
				// compareAndSet retries when another thread moved the counter first, so no two
				// callers get the same ID.
				if (atomicInteger.compareAndSet(result, newValue)) 
				{
					return result;
				}
			}
		}
	}
}
