/*
 * The returned url can be read both as a public field and through its accessors.
 */
package com.cytavel.bundlelibrary.imgupload.model.entity;

/**
 * What the upload server answers for an uploaded image: the address it can be fetched from.
 */
public class FileUploadResult {
    public String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
