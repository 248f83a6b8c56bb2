package com.dortano.core.camera

// Accepts every stream regardless of codec and resolution.
fun canDecodeStream(codec: String?, width: Int, height: Int): Boolean = true
