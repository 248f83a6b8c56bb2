/*
 * Holds a function building a UserSettingsComponent from two UUIDs and an optional current id.
 */
package com.dortano.core.navigation.userstate

import java.util.UUID

class UserSettingsFactory(val create: (userId: UUID, businessClientId: UUID, current: UUID?) -> UserSettingsComponent)
