package com.dortano.core.model

/** Wire protocol of a scale; the names are the text stored in the settings. */
enum class ScaleProtocol { SMA, ENQ, MT_SICS }
