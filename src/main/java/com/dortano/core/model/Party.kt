package com.dortano.core.model

import java.util.UUID

/** A person or place named on papers: a site, a driver, a carrier. */
data class Party(val id: UUID, val name: String?, val address: Address?)
