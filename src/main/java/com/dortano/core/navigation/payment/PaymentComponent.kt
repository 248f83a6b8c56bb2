package com.dortano.core.navigation.payment

import com.arkivanov.decompose.ComponentContext

/**
 * Decompose component for the payment screen.
 *
 * Delegates to the given component context, exposes the [PaymentViewModel], and carries
 * the host-supplied action callbacks.
 */
class PaymentComponent(
    private val component: ComponentContext,
    val paymentStore: PaymentViewModel,
    val onSubmit: () -> Unit,
    val onClose: () -> Unit,
    val onRetry: () -> Unit,
) : ComponentContext by component
