/*
 * Stateless; a single static method answers with the first of two checks that finds a notch.
 */
package com.galrodex.dodlib;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;

/**
 * Tells whether the screen has a notch from a Context without a window: the cutout the system
 * reports for the built-in display (API 29 and above), else the vendor feature flag the package
 * manager reports on phones that had notches before Android knew of them.
 */
public class NotchInScreenHelper
{
	private static final String FEATURE_NOTCH = "com.oppo.feature.screen.heteromorphism";

	public static boolean hasNotchInScreen(Context context)
	{
		// Display.getCutout exists only from API 29, so older versions go straight to the feature
		// flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
			Display display = dm.getDisplay(Display.DEFAULT_DISPLAY);
			// A missing display or cutout does not mean false, as the feature flag still decides.
			if (display != null && display.getCutout() != null)
			{
				return true;
			}
		}

		return context.getPackageManager().hasSystemFeature(FEATURE_NOTCH);
	}
}
