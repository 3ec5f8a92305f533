/*
 * The builder collects names; request splits them into held and missing and hands
 * PermissionFragment the held list, the missing array and the listener through its fields. The
 * fragment asks the system once it is created, sorts the answer, removes itself and then calls the
 * listener. Calling request again checks the whole list afresh.
 */
package com.galrodex.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks Android for runtime permissions: XXPermissions.with(activity).permission(...).request(listener).
 * When all are held the listener hears at once on the calling thread; otherwise a headless fragment
 * asks for the missing ones and the listener hears the answer on the main thread.
 */
public class XXPermissions
{
    /**
     * The fragment ignores results that carry any other request code.
     */
    private static final int REQUEST_CODE = 0x5858;

    private Activity mActivity;
    private List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Activity activity)
    {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity)
    {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission)
    {
        // Order and duplicates are kept as given.
        mPermissions.add(permission);
        return this;
    }

    public XXPermissions permission(String[] permissions)
    {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermission listener)
    {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions)
        {
            if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED)
            {
                granted.add(permission);
            }
            else
            {
                missing.add(permission);
            }
        }

        // Also the case for an empty list: hasPermission gets an empty list and true, and no
        // fragment is added.
        if (missing.isEmpty())
        {
            listener.hasPermission(granted, true);
            return;
        }

        // Passed through package fields, not arguments, so they are lost if Android recreates the
        // fragment; onCreate handles that case.
        PermissionFragment fragment = new PermissionFragment();
        fragment.mGranted = granted;
        fragment.mMissing = missing.toArray(new String[missing.size()]);
        fragment.mListener = listener;
        // commitAllowingStateLoss lets the add go through even after the activity saved its state,
        // instead of throwing.
        mActivity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    /**
     * Opens this app's page in the system settings, where the user can grant what was refused for good.
     */
    public static void gotoPermissionSettings(Activity activity)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Asks for the missing permissions once it is attached, reports the answer and removes itself.
     * Public with a default constructor because Android recreates fragments by name; one recreated
     * that way has no listener and just removes itself.
     */
    public static class PermissionFragment extends Fragment
    {
        List<String> mGranted;
        String[] mMissing;
        OnPermission mListener;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            if (mListener == null)
            {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Asking through the fragment sends the answer to its own onRequestPermissionsResult.
            requestPermissions(mMissing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
        {
            if (requestCode != REQUEST_CODE || mListener == null)
            {
                return;
            }

            List<String> answered = Arrays.asList(permissions);
            List<String> denied = new ArrayList<>();
            boolean quick = false;
            // Walks the asked list, not the answer, so a permission absent from the answer (an
            // interrupted request gives empty arrays) counts as denied.
            for (String permission : mMissing)
            {
                int i = answered.indexOf(permission);
                if (i >= 0 && i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    mGranted.add(permission);
                }
                else
                {
                    denied.add(permission);
                    // One denied permission without a rationale to show is enough to make quick
                    // true.
                    if (!shouldShowRequestPermissionRationale(permission))
                    {
                        quick = true;
                    }
                }
            }

            OnPermission listener = mListener;
            // Cleared before the removal and the callbacks, so a second result is ignored.
            mListener = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

            // Both callbacks can fire: asking for A and B with only A granted gives
            // hasPermission([A], false), then noPermission([B], quick). mGranted also holds those
            // already held before the request.
            if (!mGranted.isEmpty())
            {
                listener.hasPermission(mGranted, denied.isEmpty());
            }
            if (!denied.isEmpty())
            {
                listener.noPermission(denied, quick);
            }
        }
    }
}
