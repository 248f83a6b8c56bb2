package com.dortano.core.barcode

/** Barcode symbologies the decoder is asked for. */
enum class BarcodeFormat { PDF417 }
