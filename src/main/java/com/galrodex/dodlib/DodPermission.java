/*
 * Checks and requests runtime permissions for the stored activity, showing a caller-supplied toast
 * text when one is refused. Create stores the activity and fills mPermissions with every
 * permission string from Manifest.permission. IsPermissionGranted reports false only for
 * permissions in that set, then either shows the toast or sends a request under
 * DOD_PERMISSIONS_REQUEST_CODE. onRequestPermissionsResult handles answers for that code only,
 * using the last stored toast text.
 */
package com.galrodex.dodlib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class DodPermission extends DodLibBaseMgr
{
	private final int DOD_PERMISSIONS_REQUEST_CODE = 451365;
	private Activity mActivity;
	private String mToastDesc;

	private final Set<String> mPermissions;

	public DodPermission()
	{
		mPermissions = new HashSet<>();
	}

	/**
	 * The fields are static, so the argument passed to get is ignored. A field that cannot be read
	 * adds null to the set.
	 */
	private void initializePermissionsMap()
	{
		// Use reflection to read the Manifest.permission.* fields.
		Field[] fields = Manifest.permission.class.getFields();
		for (Field field : fields)
		{
			String permissionName = null;
			try
			{
				permissionName = (String) field.get("");
			}
			catch (IllegalAccessException | IllegalArgumentException e)
			{
			}
			mPermissions.add(permissionName);
		}
	}

	/**
	 * Returns the state at call time. A request made here uses code 0, which
	 * onRequestPermissionsResult ignores. It needs mActivity from Create.
	 */
	public boolean CheckAndRequesetMicroPhonePermission()
	{
		int hasPermission = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);
		boolean requestedResult = hasPermission == PackageManager.PERMISSION_GRANTED;

		if (!requestedResult)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.RECORD_AUDIO))
			{
			}
			ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
		}

		return requestedResult;
	}

    @Override
	public boolean Create(Activity activity)
	{
		mActivity = activity;
		initializePermissionsMap();

		return true;
	}

	public boolean IsPermissionGranted(String permission, String toastDesc)
	{
		// Below Android M, permissions are granted at install time, so no runtime check is made.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			return true;
		}
		else
		{
			if (mActivity == null)
			{
				return false;
			}
			// Kept for the toast shown later in onRequestPermissionsResult.
			mToastDesc = toastDesc;

			// only permissions listed in Manifest.permission can be reported as missing
			boolean requestedResult = true;
			if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED
					&& mPermissions.contains(permission))
			{
				requestedResult = false;
			}

			if (!requestedResult)
			{
				// When a rationale is due, only the toast is shown and nothing is requested.
				// Otherwise the answer arrives later through onRequestPermissionsResult, and false
				// is returned now.
				if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission))
				{
					Toast toast = Toast.makeText(mActivity, mToastDesc, Toast.LENGTH_LONG);
					toast.show();
				}
				else
				{
					ActivityCompat.requestPermissions(mActivity, new String[]{permission}, DOD_PERMISSIONS_REQUEST_CODE);
				}
			}

			return requestedResult;
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == DOD_PERMISSIONS_REQUEST_CODE)
		{
			// An empty result array (the request was interrupted) is treated as a refusal.
			if (grantResults.length == 0)
			{
				Toast.makeText(mActivity, mToastDesc, Toast.LENGTH_LONG).show();
			}
			else
			{
				// Shows one toast for each refused entry, so two denials show the text twice.
				for (int i = 0; i < permissions.length && i < grantResults.length; ++i)
				{
					int result = grantResults[i];
					if (result != PackageManager.PERMISSION_GRANTED)
					{
						Toast.makeText(mActivity, mToastDesc, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
}
