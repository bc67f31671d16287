package com.cytavel.sparrow.networkservice;

import com.cytavel.networking.http.core.BaseApiModel;

/** An image upload from a sparrow page: the image as Base64 under the caller's action. */
public class UploadRequest extends BaseApiModel {
    private String imageSource;

    public UploadRequest(String imageSource) {
        this.imageSource = imageSource;
    }

    public String getImageSource() {
        return imageSource;
    }
}
