/*
 * Assembles a CommercialReport for one account and site over an inclusive date range. It looks up
 * the account and site, fetches that site's tickets between the two day boundaries, and keeps only
 * tickets in a closed status. The report is returned unrendered, ready for the caller to render.
 */
package com.dortano.core.print

import com.dortano.core.data.AccountRepository
import com.dortano.core.data.TicketRepository
import com.dortano.core.data.SiteRepository
import com.dortano.core.model.AccountId
import com.dortano.core.model.TicketStatus
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlin.uuid.Uuid
import kotlin.uuid.toJavaUuid

class CommercialReportService(
    private val ticketRepository: TicketRepository,
    private val siteRepository: SiteRepository,
    private val accountRepository: AccountRepository,
) {
    suspend fun generateReport(
        accountId: Uuid,
        siteId: Uuid,
        from: LocalDate,
        to: LocalDate,
        style: CommercialReportStyle,
    ): CommercialReport? {
        // Returns null without fetching tickets if either the account or the site cannot be found.
        val account = accountRepository.getAccount(AccountId(accountId.toJavaUuid())).account ?: return null
        val site = siteRepository.findSite(siteId) ?: return null
        val fromInstant = from.atStartOfDayIn(TimeZone.currentSystemDefault())
        // The upper bound is midnight at the start of the day after to, so the whole of the to day
        // is covered. The same day for from and to gives a one-day window.
        val toInstant = to.plus(1, DateTimeUnit.DAY).atStartOfDayIn(TimeZone.currentSystemDefault())
        val allTickets = ticketRepository.findTickets(siteId, fromInstant, toInstant)
        val tickets = allTickets.filter { it.status in closedStatuses }
        return CommercialReport(account, site, tickets, from, to, style)
    }

    private companion object {
        /**
         * Tickets with any other status are dropped after fetching.
         */
        private val closedStatuses = setOf(TicketStatus.PAID, TicketStatus.CLOSED)
    }
}
