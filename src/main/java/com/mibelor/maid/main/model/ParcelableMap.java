/*
 * Parcelable wrapper around a String-keyed map. writeToParcel hands the map to Parcel.writeMap,
 * and the Parcel constructor reads a count, then for each entry a type tag with a key and a type
 * tag with a value, keeping only String and Integer values in a Hashtable. CREATOR builds
 * instances through that constructor.
 */
package com.mibelor.maid.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

public class ParcelableMap implements Parcelable, Serializable {

    private Map<String, Object> values;

    private static String TAG = "ParcelMap";

    public ParcelableMap() {

    }

    public ParcelableMap(Parcel in) {
        int size = in.readInt();
        values = new Hashtable<String, Object>();
        // the last string key is kept for entries whose key is not a string
        String key = null;
        for (int i = 0; i < size; i++) {
            int type = in.readInt();
            Object mValue;
            // Tag 0 brings a String key that becomes the current key; tag 1 reads an int key and
            // drops it.
            if (0 == type) {
                key = in.readString();
            } else if (1 == type) {
                in.readInt(); // integer key
            }
            type = in.readInt();
            // Tag 0 stores a String value and tag 1 an Integer, both under the current key.
            if (0 == type) {
                mValue = in.readString();
                values.put(key, mValue);
            } else if (1 == type) {
                int pos = in.readInt();
                mValue = pos;
                values.put(key, mValue);
            }
        }
    }

    /**
     * Keeps a reference to the given map, so changes made to it later show up when parcelled.
     */
    public void setValues(Map<String, Object> mValues) {
        values = mValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(values);
    }

    public static final Parcelable.Creator<ParcelableMap> CREATOR = new Parcelable.Creator<ParcelableMap>() {
        public ParcelableMap createFromParcel(Parcel in) {
            return new ParcelableMap(in);
        }

        public ParcelableMap[] newArray(int size) {
            return new ParcelableMap[size];
        }
    };
}
