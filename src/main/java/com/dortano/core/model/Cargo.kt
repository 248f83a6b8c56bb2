package com.dortano.core.model

import com.dortano.core.common.value.Weight

/** One line of a bill of lading's cargo. */
data class Cargo(val description: String?, val gross: Weight?, val tare: Weight?, val net: Weight)
