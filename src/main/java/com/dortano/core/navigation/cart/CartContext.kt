/*
 * Pairs a CartComponent and dismiss callback with a ComponentContext, delegating all its members.
 */
package com.dortano.core.navigation.cart

import com.arkivanov.decompose.ComponentContext

class CartContext(
    componentContext: ComponentContext,
    val cart: CartComponent,
    val onDismiss: () -> Unit
) : ComponentContext by componentContext
