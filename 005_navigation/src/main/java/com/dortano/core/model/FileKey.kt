package com.dortano.core.model

@JvmInline
value class FileKey(val value: String)
