/*
 * Same callback as ActiveChildDismisser: ignores both lists and hands the stored UUID to the
 * NavigationState's component when Dismissible.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.a.a
import com.dortano.core.navigation.shared.Dismissible
import com.dortano.core.navigation.shared.NavigationState
import java.util.UUID

// Passes the id to the active child if it is dismissible.
class ActiveChildDismisserSecond(private val navigator: RootComponent, private val uuid: UUID) : Function2<List<Any>, List<Any>, Unit> {
    override fun invoke(list: List<Any>, list2: List<Any>) {
        list.size
        list2.size
        // Either cast throws ClassCastException if the stack holds other types.
        val instance = ((navigator.childStack().a() as a).a().c() as NavigationState).component()
        if ((instance is Dismissible)) {
            instance.dismiss(this.uuid)
        }
    }
}
