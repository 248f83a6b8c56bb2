package com.dortano.core.model

/** Something a screen asks its host to show or do, consumed by the host. */
interface NavigationEvent
