package com.dortano.core.model

import java.util.UUID

/** A quick word (a ready-made ticket note) at its [position] in the word list. */
data class WordItem(val id: UUID, val text: String, val position: Int)
