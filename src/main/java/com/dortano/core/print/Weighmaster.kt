package com.dortano.core.print

/** The user who weighed items, as the receipt names them: by [nickname] when set. */
data class Weighmaster(val name: String, val nickname: String?)
