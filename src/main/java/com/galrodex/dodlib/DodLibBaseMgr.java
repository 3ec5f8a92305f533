/*
 * Create returns true with nothing done and Destroy does nothing, so a subclass overrides only the
 * step it needs.
 */
package com.galrodex.dodlib;

import android.app.Activity;

/**
 * Base of the managers DodLib creates, initialises in order and destroys. A manager that needs no
 * setup or teardown keeps these defaults.
 */
public class DodLibBaseMgr
{
	public boolean Create(Activity activity)
	{
		return true;
	}

	public void Destroy()
	{
	}
}
