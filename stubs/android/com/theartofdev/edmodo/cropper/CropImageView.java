// Stand-in for the Android Image Cropper library (not served by any registry here): the
// guideline choice that CropImage.ActivityBuilder takes.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines { OFF, ON_TOUCH, ON }
}
