/*
 * Base response holding status, code and msg, made Parcelable so these fields can pass between
 * Android components; code defaults to -1 and msg to "-1" until set.
 */
package com.branevia.futureclassroom.net.retrofit.rxjava

import android.os.Parcel
import android.os.Parcelable

open class HttpResponse() : Parcelable {
    /**
     * Reads in the same order that writeToParcel writes: status, code, msg. A null string falls
     * back to that field's default.
     */
    constructor(parcel: Parcel) : this() {
        status = parcel.readString() ?: ""
        code = parcel.readInt()
        msg = parcel.readString() ?: "-1"
    }

    var status = ""
    var code = -1
    var msg = "-1"
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeInt(code)
        parcel.writeString(msg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HttpResponse> {
        override fun createFromParcel(parcel: Parcel): HttpResponse {
            return HttpResponse(parcel)
        }

        override fun newArray(size: Int): Array<HttpResponse?> {
            return arrayOfNulls(size)
        }
    }
}
