/*
 * Values travel as decimal text, so encode and decode must be given the same decimals count for a
 * value to come back unchanged.
 */
package com.dortano.core.common.value

import kotlinx.serialization.SerializationException
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Writes and reads scaled fixed-point values as decimal strings. */
object PriceStreamCodec {
    fun encode(encoder: Encoder, value: Long, decimals: Int) = encoder.encodeString(format(value, decimals))

    /**
     * A string that parse rejects becomes a SerializationException naming typeName and the text.
     */
    fun decode(decoder: Decoder, decimals: Int, typeName: String): Long =
        decoder.decodeString().let { parse(it, decimals) ?: throw SerializationException("Invalid $typeName: $it") }
}
