/*
 * Carries a caller's package name and request type across Binder as a Parcelable: writeToParcel
 * writes the two strings, and CREATOR reads them back in the same order into a new instance.
 */
package com.valralio.ipc.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who asks the store's service: the caller's package name and the kind of request ("IAP").
 */
public class RequestInfo implements Parcelable {
    private final String packageName;
    private final String type;

    public RequestInfo(String packageName, String type) {
        this.packageName = packageName;
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(type);
    }

    /**
     * createFromParcel depends on Java evaluating arguments left to right. The first readString
     * becomes packageName and the second becomes type, which matches the order in writeToParcel.
     */
    public static final Creator<RequestInfo> CREATOR = new Creator<RequestInfo>() {
        @Override
        public RequestInfo createFromParcel(Parcel source) {
            return new RequestInfo(source.readString(), source.readString());
        }

        @Override
        public RequestInfo[] newArray(int size) {
            return new RequestInfo[size];
        }
    };
}
