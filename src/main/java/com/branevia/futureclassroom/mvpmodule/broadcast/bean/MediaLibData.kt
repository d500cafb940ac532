/*
 * Models the broadcast server's media library as categories, each with a mutable list of tracks.
 * Only the track class Children is Parcelable, so single tracks can be passed between screens in
 * Intents or Bundles, but whole categories cannot.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 广播服务器媒体库：按分类分组的音乐
 */
class MediaLibData(
    var data: MutableList<Data> = mutableListOf()
) {

    /**
     * 一个音乐分类
     */
    class Data(
        var name: String?,
        var children: MutableList<Children> = mutableListOf()
    ) {

        /**
         * 一首音乐；groupName 是所属分类名，取到列表后由界面填入
         */
        data class Children(
            var id: Int = 0,
            var name: String? = null,
            var groupName: String? = null
        ) : Parcelable {

            /**
             * Writes id, name and groupName in this order; createFromParcel reads them back in the
             * same order, so the two must change together.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(id)
                dest.writeString(name)
                dest.writeString(groupName)
            }

            override fun describeContents(): Int = 0

            companion object CREATOR : Parcelable.Creator<Children> {
                override fun createFromParcel(source: Parcel): Children =
                    Children(source.readInt(), source.readString(), source.readString())

                override fun newArray(size: Int): Array<Children?> = arrayOfNulls(size)
            }
        }
    }
}
