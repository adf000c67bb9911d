// Stand-in for Google's flexbox-layout (its Support Library build is not served here): where a row's items are packed.
package com.google.android.flexbox;

public final class JustifyContent {
    public static final int FLEX_START = 0;
    public static final int FLEX_END = 1;
    public static final int CENTER = 2;

    private JustifyContent() {
    }
}
