/*
 * Passes every ComponentContext call to the wrapped context and, as a FileAttachment, hands each
 * attached file's key to the vehicle edit component, ignoring the name.
 */
package com.dortano.core.navigation.vehicleedit

import com.arkivanov.decompose.ComponentContext
import com.dortano.core.model.FileKey
import com.dortano.core.navigation.shared.FileAttachment

class DelegatingComponentContext(
    private val context: ComponentContext,
    val component: VehicleEditComponent,
    val onResult: (Any?) -> Unit,
    val onBack: () -> Unit,
    val onCancel: () -> Unit
):
    ComponentContext by context, FileAttachment {


    override fun attachFile(name: String?, key: FileKey) {
        component.selectFileKey(key)
    }
}
