package com.dortano.core.barcode

import com.dortano.core.model.FileKey

/** Reads a barcode from a stored picture. Supplied by the app. */
interface BarcodeDecoder {
    suspend fun decode(key: FileKey, format: BarcodeFormat): BarcodeResult
}
