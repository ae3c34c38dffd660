/*
 * Holds one image or video entry with its addresses, type and timestamps, all as text. It can be
 * carried two ways: field by field through a Parcel, or whole by Java serialization. The Parcel
 * path needs the eight reads in the constructor to mirror the eight writes in writeToParcel
 * exactly.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One image (or video poster) of a product or variant.
 * Parcelable because LineItem writes it into a Parcel; Serializable because it travels inside
 * ProductModel and Variant.
 */
public class ImageInfo implements Parcelable, Serializable {

    /**
     * All eight fields are plain strings that may be null; no value is parsed or checked here.
     */
    private String id;
    private String imageId;
    private String src;
    private String originalSrc;
    private String type;
    private String videoUrl;
    /**
     * Timestamps are kept as text as given, not parsed into dates.
     */
    private String created_at;
    private String updated_at;

    public ImageInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getOriginalSrc() {
        return originalSrc;
    }

    public void setOriginalSrc(String originalSrc) {
        this.originalSrc = originalSrc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Reads eight strings in the order they were written. Adding a field means adding it at the
     * same place here and in writeToParcel, or every later field shifts.
     */
    protected ImageInfo(Parcel in) {
        id = in.readString();
        imageId = in.readString();
        src = in.readString();
        originalSrc = in.readString();
        type = in.readString();
        videoUrl = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
    }

    // The write order must match the read order in ImageInfo(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imageId);
        dest.writeString(src);
        dest.writeString(originalSrc);
        dest.writeString(type);
        dest.writeString(videoUrl);
        dest.writeString(created_at);
        dest.writeString(updated_at);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Used by Parcel readers such as createTypedArrayList to rebuild instances; newArray only
     * sizes the array.
     */
    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
