/*
 * Wraps a String array so it can be written to and rebuilt from a Parcel. writeToParcel and the
 * Parcel constructor use the matching writeStringArray and createStringArray calls. CREATOR
 * forwards the framework's calls to its own helper methods.
 */
package com.mibelor.maid.main.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StringArrayParcel implements Parcelable {
    private String[] imgUrls;

    /**
     * createFromParcel and newArray only delegate to readFromParcel and newArray2.
     */
    public static final Creator<StringArrayParcel> CREATOR = new Creator<StringArrayParcel>() {
        public StringArrayParcel readFromParcel(Parcel source) {
            return new StringArrayParcel(source);
        }

        public StringArrayParcel[] newArray2(int size) {
            return new StringArrayParcel[size];
        }

        @Override
        public StringArrayParcel createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public StringArrayParcel[] newArray(int size) {
            return newArray2(size);
        }
    };

    protected StringArrayParcel(Parcel in) {
        // A null array written by writeStringArray comes back as null.
        this.imgUrls = in.createStringArray();
    }

    /**
     * The array is stored as passed, without a copy, so later changes by the caller show here.
     */
    public StringArrayParcel(String[] imgUrlArray) {
        imgUrls = imgUrlArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(imgUrls);
    }
}
