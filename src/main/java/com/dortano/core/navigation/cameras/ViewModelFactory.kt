/*
 * Wraps a no-argument function that returns an object, or null, when called.
 */
package com.dortano.core.navigation.cameras

class ViewModelFactory (val create: () -> Any?)
