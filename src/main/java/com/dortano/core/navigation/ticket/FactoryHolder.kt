/*
 * Wraps a factory that builds a UserVm from two strings and a RoomKey supplier.
 */
package com.dortano.core.navigation.ticket

class FactoryHolder(val create: (String, String, key: () -> RoomKey) -> UserVm)
