/*
 * A carrier named on papers: its name and an optional address.
 */
package com.dortano.core.model

data class Carrier(val name: String, val address: Address?)
