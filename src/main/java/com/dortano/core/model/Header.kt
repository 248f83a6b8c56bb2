package com.dortano.core.model

/** The heading of a receipt: the business name, its address and a line under them. */
data class Header(val title: String, val address: Address, val subtitle: String?)
