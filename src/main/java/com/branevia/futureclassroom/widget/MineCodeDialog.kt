/*
 * Dialog that turns a given string into a QR code bitmap and shows it; it closes when the close
 * text is tapped or when the user touches outside it. onCreate reads the side length from a
 * dimension resource and passes it to createQRCode.
 */
package com.branevia.futureclassroom.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.branevia.futureclassroom.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * 我的二维码：把服务器返回的二维码内容绘制成二维码图片显示，点击关闭。
 */
class MineCodeDialog(context: Context, private val content: String) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.misc_dialog_mine_code)
        setCanceledOnTouchOutside(true)
        val size = context.resources.getDimensionPixelSize(R.dimen.misc_mine_code_size)
        findViewById<ImageView>(R.id.misc_iv_mine_code).setImageBitmap(createQRCode(content, size))
        findViewById<TextView>(R.id.misc_tv_mine_code_close).setOnClickListener { dismiss() }
    }

    companion object {
        /** 生成边长为 size 像素的黑白二维码。 */
        fun createQRCode(content: String, size: Int): Bitmap {
            // The content is encoded as UTF-8, and a margin hint of 1 is given to the writer.
            val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
            // Pixels are stored row by row: the module at column x, row y goes to index y * size +
            // x, so for size 300 the point (5, 2) lands at 605.
            val pixels = IntArray(size * size)
            for (y in 0 until size) {
                for (x in 0 until size) {
                    pixels[y * size + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
        }
    }
}
