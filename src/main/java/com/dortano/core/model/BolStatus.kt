package com.dortano.core.model

/** Status of a bill of lading. */
enum class BolStatus { OPEN, CANCELLED }
