package com.dortano.core.navigation.shared

import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Base of the screens' view models. Kept in an instance keeper, it outlives configuration
 * changes; [scope] is cancelled when the keeper destroys it.
 */
abstract class BaseViewModel : InstanceKeeper.Instance {
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onDestroy() = scope.cancel()
}
