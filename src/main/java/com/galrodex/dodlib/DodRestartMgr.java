package com.galrodex.dodlib;

/**
 * Restart manager DodLib keeps among its managers. The restart itself is DodLib.RestartApp, so the
 * base defaults for Create and Destroy suffice.
 */
public class DodRestartMgr extends DodLibBaseMgr
{
}
