package com.dortano.core.network.scale

import com.dortano.core.model.ScaleConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow

/** Whether the scale integration is enabled. */
val SCALE_ENABLED = true

/** Live scale weight stream as [ScaleStatus] for the scale described by [config]. */
fun readFlow(config: ScaleConfig, dispatcher: CoroutineDispatcher): Flow<ScaleStatus> = ScaleWeightClient(config, dispatcher).statusFlow()
