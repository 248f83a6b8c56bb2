package com.dortano.core.data

import com.dortano.core.model.Party
import kotlin.uuid.Uuid

/** The account's sites (yards). Supplied by the app. */
interface SiteRepository {
    suspend fun findSite(id: Uuid): Party?
}
