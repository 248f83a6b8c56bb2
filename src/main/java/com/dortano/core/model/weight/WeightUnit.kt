/*
 * Lists weight units with their short abbreviation; pounds is the only one.
 */
package com.dortano.core.model.weight

enum class WeightUnit(val abbreviation: String) {
    Pound("lb"),
}
