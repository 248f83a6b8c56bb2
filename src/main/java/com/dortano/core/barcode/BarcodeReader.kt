package com.dortano.core.barcode

/** The barcode scanner device. Supplied by the app. */
interface BarcodeReader
