/*
 * The constructor sets style, layout and non-cancelable; the caller must dismiss it, as neither
 * back nor a touch outside will.
 */
package com.galrodex.utilities;

import android.app.Activity;
import android.app.Dialog;

import com.galrodex.androidbase.R;

/**
 * The waiting dialog DodRequest shows while a request runs: a spinning progress bar on a
 * translucent window. The back key does not close it.
 */
public class DodProgressDialog extends Dialog {
    public DodProgressDialog(Activity activity) {
        super(activity, R.style.DodLibCustomDialog);
        setContentView(R.layout.dodlib_waiting_progress);
        setCancelable(false);
    }
}
