/*
 * Carries an image's URL, description and theme across Android Parcel boundaries.
 */
package com.fenlezo.zhe800campus.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadImg implements Parcelable {
    public String mImgUrl;

    public String mImgDescription;

    public String mImgTheme;

    @Override
    public int describeContents() {
	// A value of 0 means the parcel holds no file descriptors.
	return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
	parcel.writeString(mImgTheme);
	parcel.writeString(mImgUrl);
	parcel.writeString(mImgDescription);

    }
    
    /**
     * Android needs this static CREATOR field to rebuild the object from a Parcel.
     */
    public static final Parcelable.Creator<UploadImg> CREATOR = new Creator<UploadImg>() {
	
	@Override
	public UploadImg[] newArray(int i) {
	    return new UploadImg[i];
	}
	
	@Override
	public UploadImg createFromParcel(Parcel source) {
	    UploadImg mImage = new UploadImg();
	    mImage.mImgTheme = source.readString();
	    mImage.mImgUrl = source.readString();
	    mImage.mImgDescription = source.readString();
	    return mImage;
	}
    };
}
