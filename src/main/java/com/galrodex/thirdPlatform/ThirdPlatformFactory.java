/*
 * Each call builds a new ThirdPlatform; nothing is cached, so callers keep the instance they need.
 */
package com.galrodex.thirdPlatform;

import com.galrodex.platform.IThirdPlatform;

/**
 * Creates the platform this build runs with.
 */
public class ThirdPlatformFactory {
    public static IThirdPlatform create() {
        return new ThirdPlatform();
    }
}
