/*
 * Bundles a user list component with select and back callbacks; every ComponentContext member
 * delegates to the wrapped context.
 */
package com.dortano.core.navigation.userlist

import com.arkivanov.decompose.ComponentContext
import com.dortano.core.model.User

class UserListContext(
    private val componentContext: ComponentContext,
    val userListComponent: UserListComponent,
    val onSelect: (user: User) -> Unit,
    val onBack: () -> Unit
): ComponentContext by componentContext
