/*
 * Adapts a ComponentContext, by delegation, into the ticket screen's navigation handlers. Item,
 * file and customer requests update the TicketViewModel store, while signing and submission go to
 * constructor callbacks. The other callbacks are left public for the owner and the UI to call.
 */
package com.dortano.core.navigation.ticket

import com.arkivanov.decompose.ComponentContext
import com.dortano.core.model.FileKey
import com.dortano.core.model.TicketSubmission
import com.dortano.core.navigation.shared.CustomerNavigation
import com.dortano.core.navigation.shared.DismissListener
import com.dortano.core.navigation.shared.Dismissible
import com.dortano.core.navigation.shared.FileAttachment
import com.dortano.core.navigation.shared.SignNavigation
import java.util.UUID

/**
 * Mirrors ComponentContext through delegation to the wrapped context. The overrides below forward
 * each navigation request to the store, and the constructor callbacks are exposed for callers to
 * invoke directly.
 */
class TicketComponent(private val component: ComponentContext,
                      val store: TicketViewModel,
                      val close: () -> Unit,
                      val throwItem: (UUID) -> Unit,
                      val throwCustomer: (UUID) -> Unit,
                      val print: () -> Unit,
                      val addNote: (String) -> Unit,
                      val createTicket: (TicketSubmission) -> Unit,
                      val dismissMessage: (Int) -> Unit,
                      val showSign: () -> Unit,
                      val dismissCreating: () -> Unit,
                      val showCustomer: (UUID) -> Unit,
                      val pickFile: () -> Unit
) : ComponentContext by component,
    DismissListener,
    CustomerNavigation,
    SignNavigation,
    FileAttachment,
    Dismissible {

    /**
     * Opening an item adds it as a line on the store's ticket instead of moving to another screen.
     */
    override fun openItem(item: UUID) {
        store.addLine(item)
    }

    /**
     * The store receives only the file key.
     */
    override fun attachFile(file: String?, key: FileKey) {
        store.attachFile(key)
    }

    /**
     * A chosen customer is set on the ticket through the store.
     */
    override fun selectCustomer(customer: UUID) {
        store.setCustomer(customer)
    }

    /**
     * Signing is shown through the showSign callback, not the store.
     */
    override fun openSign(ticket: UUID) {
        showSign()
    }

    /**
     * Submission skips the store and goes to createTicket.
     */
    override fun submitTicket(ticket: TicketSubmission) {
        createTicket(ticket)
    }


}
