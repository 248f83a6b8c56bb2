package com.dortano.core.domain.services

import com.dortano.core.model.Account
import com.dortano.core.model.PaymentMethod
import com.dortano.core.model.Ticket
import java.util.UUID

/** Pays out a ticket. Supplied by the app. */
interface PaymentService {
    suspend fun pay(account: Account, storeId: UUID, ticket: Ticket, method: PaymentMethod, checkNumber: String?)
}
