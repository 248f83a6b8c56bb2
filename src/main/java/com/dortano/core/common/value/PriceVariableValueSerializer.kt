/*
 * Serializes the price as a string-kind primitive by handing the raw long to the shared stream
 * codec with eight decimals, matching the value's scale.
 */
package com.dortano.core.common.value

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object PriceVariableValueSerializer : KSerializer<PriceVariableValue> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("com.dortano.core.common.value.PriceVariableValue", PrimitiveKind.STRING)

    override fun serialize(
        encoder: Encoder,
        value: PriceVariableValue,
    ) = PriceStreamCodec.encode(encoder, value.rawValue, decimals = 8)

    /**
     * The type name goes to the codec alongside the same eight decimals, and the decoded long is
     * wrapped directly.
     */
    override fun deserialize(decoder: Decoder) =
        PriceStreamCodec.decode(decoder, decimals = 8, typeName = "PriceVariableValue").let(::PriceVariableValue)
}
