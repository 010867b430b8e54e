// Stand-in for ImagePicker's Image (com.esafirm.imagepicker.model): a picked image's file.
package com.esafirm.imagepicker.model;

public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
