/*
 * Collects resource search parameters as strings, each empty by default; the subjectId comment
 * lists the accepted subject codes.
 */
package com.branevia.futureclassroom.mvpmodule.resource.bean

class ResParamBean {
    var keyWork: String = ""
    var fileType: String = ""
    var gradeId: String = ""
    var subjectId: String = ""//学科 (语文：10|数学 ：11| 英文：12|科学：13|生物：14|化学：15|物理：16|地理：17|历史：18|政治：19|美术：20)
    var isShort: String = ""
    var dataType: String = ""
}
