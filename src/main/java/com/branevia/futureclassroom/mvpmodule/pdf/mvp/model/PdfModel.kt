/*
 * An empty model that joins the annotation model base with the browse model marker.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.mvp.model

import com.branevia.futureclassroom.mvpmodule.pdf.mvp.contract.PdfContract

class PdfModel : AnnotationModel(), PdfContract.PdfBrowseModel
