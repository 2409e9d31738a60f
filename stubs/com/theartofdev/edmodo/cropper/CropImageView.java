// Stand-in for com.theartofdev.edmodo:android-image-cropper (CropImageView), which no registry
// here serves. Only the members the app calls: the crop shape a caller asks for.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    private CropImageView() {
    }

    public enum CropShape {
        RECTANGLE,
        OVAL
    }
}
