// Stand-in for Google's flexbox-layout (its Support Library build is not served here): the main axis (only rows are laid out).
package com.google.android.flexbox;

public final class FlexDirection {
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
