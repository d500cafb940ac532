/*
 * Models one page of a media library listing, read from JSON through Gson's SerializedName
 * annotations, which map snake_case keys to camelCase properties. The outer class carries the page
 * index, page size, a data_sum count and the list of entries. Each entry holds paths, hashes, type
 * and status codes, and a nested user record.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

import com.google.gson.annotations.SerializedName

/**
 * The data_sum count is stored as sent; nothing here derives it from the list's size. As data
 * classes, equality and copy use all constructor properties, nested list included.
 */
data class GetMediaLibResult(@SerializedName("data")
                        var `data`: List<Data>,
                        @SerializedName("data_sum")
                        var dataSum: Int,
                        @SerializedName("page_index")
                        var pageIndex: Int,
                        @SerializedName("page_size")
                        var pageSize: Int) {
    /**
     * Gson fills these fields by reflection, so a key missing from the JSON can leave null in a
     * property typed non-null. mediaGroup is Any?, so Gson keeps whatever JSON it finds there as
     * generic maps, lists or primitives.
     */
    data class Data(@SerializedName("absolute_path")
                    var absolutePath: String,
                    @SerializedName("base_url")
                    var baseUrl: String,
                    @SerializedName("create_time")
                    var createTime: String,
                    @SerializedName("has")
                    var has: Boolean,
                    @SerializedName("id")
                    var id: Int,
                    @SerializedName("is_public")
                    var isPublic: Int,
                    @SerializedName("is_show")
                    var isShow: Int,
                    @SerializedName("length")
                    var length: Int,
                    @SerializedName("md5_hash")
                    var md5Hash: String,
                    @SerializedName("media_group")
                    var mediaGroup: Any?,
                    @SerializedName("medias_groups_id")
                    var mediasGroupsId: Int,
                    @SerializedName("medias_type")
                    var mediasType: Int,
                    @SerializedName("name")
                    var name: String,
                    @SerializedName("relative_path")
                    var relativePath: String,
                    @SerializedName("share_type")
                    var shareType: List<Int>,
                    @SerializedName("size")
                    var size: Int,
                    @SerializedName("sources_type")
                    var sourcesType: Int,
                    @SerializedName("status")
                    var status: Int,
                    @SerializedName("update_time")
                    var updateTime: String,
                    @SerializedName("upload_hash")
                    var uploadHash: String,
                    @SerializedName("user")
                    var user: User,
                    @SerializedName("users_id")
                    var usersId: Int) {
        // Read from the object under each entry's user key.
        data class User(@SerializedName("groups_users_id")
                        var groupsUsersId: Int,
                        @SerializedName("id")
                        var id: Int,
                        @SerializedName("name")
                        var name: String)
    }
}
