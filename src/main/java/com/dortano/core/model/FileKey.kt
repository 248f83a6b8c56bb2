package com.dortano.core.model

/** The key a stored file is known by. */
@JvmInline
value class FileKey(val value: String)
