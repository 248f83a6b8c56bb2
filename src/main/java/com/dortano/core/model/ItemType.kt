/*
 * Kinds of ticket line: weighed commodity or rounding adjustment.
 */
package com.dortano.core.model

enum class ItemType { COMMODITY, ROUNDING_ADJUSTMENT }
