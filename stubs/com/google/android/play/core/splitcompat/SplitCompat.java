// Stand-in for Play Core's SplitCompat: this build ships no dynamic feature splits, so there is nothing to install.
package com.google.android.play.core.splitcompat;

import android.content.Context;

public class SplitCompat {
    public static boolean install(Context context) {
        return true;
    }
}
