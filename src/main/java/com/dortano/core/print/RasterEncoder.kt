package com.dortano.core.print

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import java.io.ByteArrayOutputStream

/** Encodes a bitmap as a Star Graphic Mode raster job. */
object RasterEncoder {
    /**
     * Initialize, enter raster mode with continuous page length, one `b n1 n2 data` line per
     * pixel row (bit 7 = leftmost dot, 1 = black), feed and cut, quit raster mode, and the
     * drawer kick (BEL) last when [openDrawer] is set. Dark, opaque pixels print.
     */
    fun encode(bitmap: ImageBitmap, openDrawer: Boolean): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x1B, 0x40))
        out.write(byteArrayOf(0x1B, 0x2A, 0x72, 0x52))
        out.write(byteArrayOf(0x1B, 0x2A, 0x72, 0x41))
        out.write(byteArrayOf(0x1B, 0x2A, 0x72, 0x50, 0x30, 0x00))
        val pixels = bitmap.toPixelMap()
        val bytesPerLine = (bitmap.width + 7) / 8
        for (y in 0 until bitmap.height) {
            val line = ByteArray(bytesPerLine)
            for (x in 0 until bitmap.width) {
                val c = pixels[x, y]
                val luminance = 0.299f * c.red + 0.587f * c.green + 0.114f * c.blue
                if (c.alpha >= 0.5f && luminance < 0.5f) {
                    line[x / 8] = (line[x / 8].toInt() or (0x80 ushr (x % 8))).toByte()
                }
            }
            out.write(0x62)
            out.write(bytesPerLine and 0xFF)
            out.write(bytesPerLine shr 8)
            out.write(line)
        }
        out.write(byteArrayOf(0x1B, 0x0C, 0x00))
        out.write(byteArrayOf(0x1B, 0x2A, 0x72, 0x42))
        if (openDrawer) out.write(0x07)
        return out.toByteArray()
    }
}
