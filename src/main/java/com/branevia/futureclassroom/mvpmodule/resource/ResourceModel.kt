/*
 * Model for the resource screen; it adds no members to IResourceModel.
 */
package com.branevia.futureclassroom.mvpmodule.resource

class ResourceModel : ResourceContract.IResourceModel {
}
