// Stand-in for Google's flexbox-layout (its Support Library build is not served here): whether rows wrap.
package com.google.android.flexbox;

public final class FlexWrap {
    public static final int NOWRAP = 0;
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
