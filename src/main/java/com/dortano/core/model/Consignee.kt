/*
 * A consignee of a bill of lading: name and optional address.
 */
package com.dortano.core.model

data class Consignee(val name: String, val address: Address?)
