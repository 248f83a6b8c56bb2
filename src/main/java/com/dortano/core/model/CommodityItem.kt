package com.dortano.core.model

/** A commodity in a list: its id and name. */
data class CommodityItem(val id: CommodityId, val name: String)
