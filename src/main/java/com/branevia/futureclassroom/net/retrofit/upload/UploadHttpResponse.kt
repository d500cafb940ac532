/*
 * Describes the reply to a device upload: top-level status, code and msg, plus a Data object read
 * through ListToObjectTypeAdapter whose fields are all nullable and default to null.
 */
package com.branevia.futureclassroom.net.retrofit.upload

import com.google.gson.annotations.JsonAdapter

data class UploadHttpResponse(
		val status: String,
		val code: Int,
		val msg: String ,

	//设备上传
	@JsonAdapter(ListToObjectTypeAdapter::class)
		var data: Data  //"data":[] 改为"data":{...}



){
	data class Data(
		var status: String?=null,
		var ecode: String?=null,
		//设备上传
		var message: String?=null,
		var file_path: String? = null,
		var file_name: String?=null,
		var post_fix: String?=null,
		var file_type:Int?=null,
		var file_size :Int?=null
	)
}
