/*
 * Holds a function building a UserListComponent for a given UUID.
 */
package com.dortano.core.navigation.userlist

import java.util.UUID

class UserListFactory(val create: (userId: UUID) -> UserListComponent)
