package com.dortano.core.data.scale

import com.dortano.core.model.ScaleConfig
import com.dortano.core.network.scale.ScaleStatus
import com.dortano.core.network.scale.readFlow
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Live scale reads for the configured scale; emits a single failure when no
 * scale is configured.
 */
class ScaleDataSource(
  private val ioDispatcher: CoroutineDispatcher,
) {
  /**
   * A null config yields one Failure and then completes, so collectors get an error instead of
   * waiting for readings.
   */
  fun observe(config: ScaleConfig?): Flow<ScaleStatus> =
    config?.let { readFlow(it, ioDispatcher) } ?: flowOf(ScaleStatus.Failure("Scale is not configured"))
}
