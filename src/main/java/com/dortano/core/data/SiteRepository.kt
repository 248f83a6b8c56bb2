package com.dortano.core.data

import com.dortano.core.model.Party
import kotlin.uuid.Uuid

/**
 * The party a report is for. [findSite] takes the id that ReportPrinter passes as the site id: the
 * business client's id, so it returns that business client as a [Party]. Supplied by the app.
 */
interface SiteRepository {
    suspend fun findSite(id: Uuid): Party?
}
