package com.dortano.core.model

/** Which side of a driver's licence a picture shows. */
enum class LicensePictureLabel { Front, Back }
