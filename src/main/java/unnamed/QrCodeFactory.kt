package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** Draws a QR code of the data set (zxing), as a square bitmap sized for the screen. */
class QrCodeFactory private constructor(private val size: Int) {
    private var data: String = ""
    private var level: ErrorCorrectionLevel = ErrorCorrectionLevel.L

    fun setData(data: String) {
        this.data = data
    }

    fun setErrorCorrectionLevel(level: ErrorCorrectionLevel) {
        this.level = level
    }

    fun build(): Bitmap {
        val hints = mapOf(EncodeHintType.ERROR_CORRECTION to level, EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size, hints)
        val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        for (x in 0 until matrix.width) {
            for (y in 0 until matrix.height) {
                bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        return bitmap
    }

    companion object {
        /** A factory for codes two thirds as wide as the screen. */
        fun createFactory(context: Context): QrCodeFactory =
            QrCodeFactory(context.resources.displayMetrics.widthPixels * 2 / 3)
    }
}
