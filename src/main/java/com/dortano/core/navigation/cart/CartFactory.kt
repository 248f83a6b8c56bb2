/*
 * Holds a function that builds a CartContext from a context, component and callback.
 */
package com.dortano.core.navigation.cart

import com.arkivanov.decompose.ComponentContext

class CartFactory(val create: (ComponentContext, CartComponent, () -> Unit) -> CartContext)
