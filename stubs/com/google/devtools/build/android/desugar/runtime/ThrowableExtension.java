/*
 * Stand-in for the desugar runtime's ThrowableExtension, which Android's build tools add to
 * desugared code and which no registry serves: printStackTrace prints the throwable's trace.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
