/*
 * Wraps one callback taking a string, LandingData and UUID, returning nothing.
 */
package com.dortano.core.navigation.shipment

import java.util.UUID

class NavEntryFactory(val create: (String, LandingData, UUID) -> Unit)
