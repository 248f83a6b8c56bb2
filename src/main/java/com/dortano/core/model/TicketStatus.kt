/*
 * A ticket's lifecycle states; TicketRules allows editing only when OPEN.
 */
package com.dortano.core.model

enum class TicketStatus { OPEN, HELD, PAID, CLOSED, VOIDED }
