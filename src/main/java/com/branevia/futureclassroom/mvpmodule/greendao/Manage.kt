/*
 * Holds one menu or permission tree decoded by Gson, where each @SerializedName maps a snake_case
 * JSON key such as group_id onto a camelCase property. The tree has exactly three fixed levels:
 * the top node, its children, and their children, and each level repeats the same flat fields.
 * Nesting depth is set by the types, so a deeper JSON branch has no class to land in.
 */
package com.branevia.futureclassroom.mvpmodule.greendao

import com.google.gson.annotations.SerializedName

/**
 * Inside this constructor, Children resolves to the nested Manage.Children, so a top node's
 * children are second-level nodes.
 */
data class Manage(
    @SerializedName("children")
    var children: List<Children>,
    @SerializedName("data")
    var `data`: String,
    @SerializedName("display")
    var display: Int,
    @SerializedName("group_id")
    var groupId: Int,
    @SerializedName("id")
    var id: Int,
    @SerializedName("level")
    var level: Int,
    @SerializedName("module")
    var module: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("pid")
    var pid: Int,
    @SerializedName("remark")
    var remark: String,
    @SerializedName("sort")
    var sort: Int,
    @SerializedName("status")
    var status: Int,
    @SerializedName("title")
    var title: String
) {
    /**
     * Here List<Children> names the innermost nested class rather than this one, because nested
     * classes shadow the enclosing name, so each node's children are leaves.
     */
    data class Children(
        @SerializedName("children")
        var children: List<Children>,
        @SerializedName("data")
        var `data`: String,
        @SerializedName("display")
        var display: Int,
        @SerializedName("group_id")
        var groupId: Int,
        @SerializedName("id")
        var id: Int,
        @SerializedName("level")
        var level: Int,
        @SerializedName("module")
        var module: String,
        @SerializedName("name")
        var name: String,
        @SerializedName("pid")
        var pid: Int,
        @SerializedName("remark")
        var remark: String,
        @SerializedName("sort")
        var sort: Int,
        @SerializedName("status")
        var status: Int,
        @SerializedName("title")
        var title: String
    ) {
        /**
         * This level declares no children property, so the tree stops here and Gson does not read
         * any children key that appears at this depth.
         */
        data class Children(
            @SerializedName("data")
            var `data`: String,
            @SerializedName("display")
            var display: Int,
            @SerializedName("group_id")
            var groupId: Int,
            @SerializedName("id")
            var id: Int,
            @SerializedName("level")
            var level: Int,
            @SerializedName("module")
            var module: String,
            @SerializedName("name")
            var name: String,
            @SerializedName("pid")
            var pid: Int,
            @SerializedName("remark")
            var remark: String,
            @SerializedName("sort")
            var sort: Int,
            @SerializedName("status")
            var status: Int,
            @SerializedName("title")
            var title: String
        )
    }
}
