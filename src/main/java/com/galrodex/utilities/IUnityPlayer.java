/*
 * Implemented by the host; UnitySendMessage takes a game object name, a method name and a string
 * argument.
 */
package com.galrodex.utilities;

import android.app.Activity;

/**
 * What the platform layer needs of the Unity host: its activity and a way to message the game.
 */
public interface IUnityPlayer {
    Activity GetGameActivity();

    void UnitySendMessage(String object, String method, String message);
}
