/*
 * An open, empty implementation of the annotation model marker, which PdfModel subclasses.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.mvp.model

import com.branevia.futureclassroom.mvpmodule.pdf.mvp.contract.AnnotationContract

open class AnnotationModel : AnnotationContract.AnnotationModel
