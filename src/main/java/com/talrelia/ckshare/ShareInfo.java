/*
 * Carries share data between screens as a Parcelable. The Parcel constructor and writeToParcel
 * must read and write the same fields in the same order. shadowClone copies every field by
 * reference. Everything else is plain getters and setters with no checks, so any field may be null
 * or zero.
 */
package com.talrelia.ckshare;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What one share sends: the text parts (title, desc, content), the link (shareUrl, audioUrl), the
 * picture from one of several sources (bitmap, local path, url, base64, resource id), the mini
 * program target, and the share type the share view starts with. Passed to the share windows
 * as an intent extra, after ShareImageLoader.shrinkOversizedImages kept its bitmaps small.
 */
public class ShareInfo implements Parcelable {
    private String title;
    private String desc;
    private String content;
    private String shareUrl;
    private String audioUrl;
    private String imagePath;
    private String imageUrl;
    private String shareImageUrl;
    private String imageBase64;
    /**
     * An int resource id written with writeInt; without a setter call it stays 0.
     */
    private int imageResId;
    /**
     * Both bitmaps are written into the parcel itself, so large images count toward the Binder
     * transaction size when the object travels in an intent.
     */
    private Bitmap shareImageBtmp;
    private Bitmap bitmapEntity;
    private String miniProgramUserName;
    private String miniProgramPath;
    /**
     * miniProgramType and shareType are plain ints with no range check; both default to 0.
     */
    private int miniProgramType;
    private int shareType;

    public ShareInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field in one place
     * without the other shifts every later value.
     */
    protected ShareInfo(Parcel in) {
        title = in.readString();
        desc = in.readString();
        content = in.readString();
        shareUrl = in.readString();
        audioUrl = in.readString();
        imagePath = in.readString();
        imageUrl = in.readString();
        shareImageUrl = in.readString();
        imageBase64 = in.readString();
        imageResId = in.readInt();
        // Bitmap's own class loader rebuilds the bitmaps. A null written by writeParcelable reads
        // back as null.
        shareImageBtmp = in.readParcelable(Bitmap.class.getClassLoader());
        bitmapEntity = in.readParcelable(Bitmap.class.getClassLoader());
        miniProgramUserName = in.readString();
        miniProgramPath = in.readString();
        miniProgramType = in.readInt();
        shareType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(content);
        dest.writeString(shareUrl);
        dest.writeString(audioUrl);
        dest.writeString(imagePath);
        dest.writeString(imageUrl);
        dest.writeString(shareImageUrl);
        dest.writeString(imageBase64);
        dest.writeInt(imageResId);
        dest.writeParcelable(shareImageBtmp, flags);
        dest.writeParcelable(bitmapEntity, flags);
        dest.writeString(miniProgramUserName);
        dest.writeString(miniProgramPath);
        dest.writeInt(miniProgramType);
        dest.writeInt(shareType);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The Parcel framework finds this field by name to rebuild instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            // Only allocates the array; the framework fills it.
            return new ShareInfo[size];
        }
    };

    /** A shallow copy: the same strings and bitmaps in a new ShareInfo. */
    public ShareInfo shadowClone() {
        // Example: setting a new title on the copy leaves the original's title alone. Recycling
        // the copy's bitmap also recycles the original's, since both hold the same Bitmap object.
        ShareInfo copy = new ShareInfo();
        copy.title = title;
        copy.desc = desc;
        copy.content = content;
        copy.shareUrl = shareUrl;
        copy.audioUrl = audioUrl;
        copy.imagePath = imagePath;
        copy.imageUrl = imageUrl;
        copy.shareImageUrl = shareImageUrl;
        copy.imageBase64 = imageBase64;
        copy.imageResId = imageResId;
        copy.shareImageBtmp = shareImageBtmp;
        copy.bitmapEntity = bitmapEntity;
        copy.miniProgramUserName = miniProgramUserName;
        copy.miniProgramPath = miniProgramPath;
        copy.miniProgramType = miniProgramType;
        copy.shareType = shareType;
        return copy;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    /**
     * Stored as a string without decoding or a size check; it travels as one parcel string.
     */
    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public int getImageResId() {
        return imageResId;
    }

    /**
     * There is no check that the id exists; 0 is stored and parceled like any other value.
     */
    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public Bitmap getShareImageBtmp() {
        return shareImageBtmp;
    }

    /**
     * Stores the reference only, and the caller keeps the same Bitmap. Recycling it therefore
     * affects this ShareInfo too.
     */
    public void setShareImageBtmp(Bitmap shareImageBtmp) {
        this.shareImageBtmp = shareImageBtmp;
    }

    public Bitmap getBitmapEntity() {
        return bitmapEntity;
    }

    public void setBitmapEntity(Bitmap bitmapEntity) {
        this.bitmapEntity = bitmapEntity;
    }

    public String getMiniProgramUserName() {
        return miniProgramUserName;
    }

    public void setMiniProgramUserName(String miniProgramUserName) {
        this.miniProgramUserName = miniProgramUserName;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }

    public int getMiniProgramType() {
        return miniProgramType;
    }

    public void setMiniProgramType(int miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    public int getShareType() {
        return shareType;
    }

    /**
     * Any int is accepted and stored unchanged; no set of valid types is checked here.
     */
    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
