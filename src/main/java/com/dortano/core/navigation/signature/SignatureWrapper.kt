/*
 * Bundles the signature component with close and submit callbacks, forwarding ComponentContext to
 * the supplied context.
 */
package com.dortano.core.navigation.signature

import com.arkivanov.decompose.ComponentContext
import com.dortano.core.model.FileKey

class SignatureWrapper(
    private val component: ComponentContext,
    val signature: SignatureComponent,
    val onClose: () -> Unit,
    val onSubmit: (FileKey) -> Unit
) : ComponentContext by component
