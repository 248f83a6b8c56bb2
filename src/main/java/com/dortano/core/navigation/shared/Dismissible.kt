package com.dortano.core.navigation.shared

import com.dortano.core.model.TicketSubmission

/** A screen that takes a ticket submission. */
interface Dismissible {
    fun submitTicket(ticket: TicketSubmission)
}
