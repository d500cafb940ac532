/*
 * A Parcelable pair of file name and absolute path, used to return the chosen file in an Intent.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 本地文件选择的结果项：文件名和绝对路径
 */
class FileItem(var name: String, var path: String) : Parcelable {

    /**
     * Reads name and then path, matching writeToParcel; a null string read from the parcel becomes
     * "" so the non-null properties hold.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(path)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FileItem> {
        override fun createFromParcel(parcel: Parcel): FileItem = FileItem(parcel)
        override fun newArray(size: Int): Array<FileItem?> = arrayOfNulls(size)
    }
}
