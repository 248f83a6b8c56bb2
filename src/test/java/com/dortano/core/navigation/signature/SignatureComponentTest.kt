/*
 * Checks that SignatureComponent shows the ticket and the pad model from settings, reports a
 * failed upload, then uploads once and closes the ticket. The SignatureApi object throws
 * IOException until `online` is set, and FakeTickets records each status write as a triple.
 */
package com.dortano.core.navigation.signature

import com.dortano.core.model.FileKey
import com.dortano.core.model.ShipmentId
import com.dortano.core.model.TicketId
import com.dortano.core.model.TicketStatus
import com.dortano.core.navigation.FakeTickets
import com.dortano.core.navigation.ScreenTest
import com.dortano.core.navigation.notCalled
import com.dortano.core.network.api.SignatureApi
import com.dortano.core.preference.PreferenceRepository
import com.dortano.core.print.ticket
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SignatureComponentTest : ScreenTest() {
    @Test
    fun `the signature uploads once and closes the ticket, the pad model is the setting's`() = runTest {
        val ticket = ticket(4, TicketStatus.OPEN)
        val tickets = FakeTickets(ticket)
        val uploads = mutableListOf<FileKey>()
        var online = false
        val carrier = UUID(0, 6)
        val component = SignatureComponent(
            object : SignatureApi {
                override suspend fun uploadSignature(shipmentId: ShipmentId, carrierId: UUID, ticketId: TicketId, key: FileKey) {
                    if (!online) throw IOException("Network is unreachable")
                    uploads += key
                }
            },
            tickets,
            object : PreferenceRepository by notCalled() {
                // Only the "signature_pad" key has a value; any other key gives null.
                override suspend fun getString(key: String) = "T-LBK".takeIf { key == "signature_pad" }
            },
            ShipmentId(UUID(0, 5)), carrier, TicketId(ticket.id),
        )
        // Before any upload, the ticket is loaded, the pad model comes from the setting, and the
        // ticket is not signed.
        assertEquals(listOf(ticket, "T-LBK", false), component.state.value.run { listOf(this.ticket, tabletModel, isSigned) })

        // A failed upload shows its error and leaves the ticket open for another try.
        component.submitSignature(FileKey("sig.png"))
        // The error message is the fixed prefix followed by the exception's message.
        assertEquals(listOf("Signature upload failed: Network is unreachable"), component.state.value.errorMessages)
        online = true
        component.submitSignature(FileKey("sig.png"))
        // Once the ticket is signed, a further submit uploads nothing, so only "sig.png" is
        // recorded.
        component.submitSignature(FileKey("again.png"))
        assertEquals(listOf(FileKey("sig.png")) to true, uploads to component.state.value.isSigned)
        // A single CLOSED write is recorded, carrying the carrier id as its third value.
        assertEquals(listOf(Triple(ticket.id, TicketStatus.CLOSED, carrier)), tickets.statuses)
    }
}
