/*
 * Bundles a Store, a camera capture use case and a coroutine dispatcher into one BaseViewModel,
 * which NavigationContext carries as its dependencies.
 */
package com.dortano.core.navigation.camera

import com.dortano.core.camera.CameraCaptureUseCase
import com.dortano.core.navigation.shared.BaseViewModel
import com.store.api.core.Store
import kotlinx.coroutines.CoroutineDispatcher

class NavigationDependencies (
    val store: Store,
    val repository: CameraCaptureUseCase,
    val dispatcher: CoroutineDispatcher
): BaseViewModel()
