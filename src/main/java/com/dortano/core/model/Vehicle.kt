/*
 * Holds a vehicle with a single plate string, which may be null.
 */
package com.dortano.core.model

data class Vehicle(val plate: String?)
