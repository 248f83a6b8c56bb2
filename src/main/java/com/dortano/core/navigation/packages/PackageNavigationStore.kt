/*
 * Creates a package for a fixed owner and target, then queues an event to open it; the UI reads
 * eventState and hands each handled event back to consumeEvent.
 */
package com.dortano.core.navigation.packages

import com.dortano.core.data.BolRepository
import com.dortano.core.navigation.shared.BaseViewModel
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PackageNavigationStore(
    private val repository: BolRepository,
    private val ownerId: UUID,
    private val targetId: UUID,
) : BaseViewModel() {

    val packages = repository.observePackages(ownerId)

    private val _eventState = MutableStateFlow<List<NavigateToPackageEvent>>(emptyList())
    val eventState = _eventState.asStateFlow()

    fun createPackageAndNavigate() {
        // Runs asynchronously, so the call returns before the package exists.
        scope.launch {
            val packageId = repository.createPackage(ownerId = ownerId, targetId = targetId, imgFilenameId = null)
            _eventState.update { events -> events + NavigateToPackageEvent(packageId) }
        }
    }

    fun consumeEvent(event: NavigateToPackageEvent) {
        // Removes only the first equal event; events with the same packageId are equal.
        _eventState.update { events -> events - event }
    }
}
