// Stand-in for the scanner library (com.yzq.zxinglibrary.bean.IdentifyCodeEvent): the outcome of
// identifying a scanned panel code, posted by the app and shown by CaptureActivity.
// result: 1 identified, 0 the request failed, 2 the code lacked uuid or mac.
package com.yzq.zxinglibrary.bean

class IdentifyCodeEvent {
    var uuid: String? = null
    var mac: String? = null
    var result: Int? = null
}
