package com.zalbeNor.utils;

import android.os.Build;

public class DeviceInfo
{
	/**
	 * True when the device can't lay Arabic out right-to-left itself (before Android 3.0),
	 * so the text must be rearranged by the app.
	 * @return
	 */
	public boolean isArabicSupportEnabled()
	{
		// HONEYCOMB is API 11, so only versions below it return true.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}
}
