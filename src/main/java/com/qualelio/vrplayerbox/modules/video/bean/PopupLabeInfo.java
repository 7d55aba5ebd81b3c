/*
 * Carries a text string and an image path and can be passed between Android components as a
 * Parcelable. writeToParcel writes text first and then imagePath. The Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.qualelio.vrplayerbox.modules.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PopupLabeInfo implements Parcelable {


    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<PopupLabeInfo> CREATOR = new Creator<PopupLabeInfo>() {
        @Override
        public PopupLabeInfo createFromParcel(Parcel in) {
            return new PopupLabeInfo(in);
        }

        @Override
        public PopupLabeInfo[] newArray(int size) {
            return new PopupLabeInfo[size];
        }
    };

    private String text;
    private String imagePath;

    /**
     * imagePath is the first argument here, while the parcel code writes and reads text first.
     */
    public PopupLabeInfo(String imagePath, String text) {
        this.imagePath = imagePath;
        this.text = text;
    }

    /**
     * Reads must follow the write order in writeToParcel; swapping them would put the image path
     * in text and the text in imagePath.
     */
    protected PopupLabeInfo(Parcel in) {
        text = in.readString();
        imagePath = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because only two strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(text);
        parcel.writeString(imagePath);
    }

    /**
     * Accessor pair for the text field, named getString and setString.
     */
    public String getString() {
        return text;
    }

    public void setString(String string) {
        this.text = string;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
