package com.dortano.core.navigation.login

/**
 * Holds a factory lambda whose result may be null.
 */
class FactoryHolder(val create: () -> Any?)
