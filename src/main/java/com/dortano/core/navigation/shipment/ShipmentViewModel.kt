/*
 * Keeps one shipment observed from the repository as a StateFlow, next to a UI state that holds a
 * loading flag and a list of snackbar messages. Edits to the shipment (driver, carrier, date,
 * notes, status, cancel) go through applyUpdate. It rebuilds a BillOfLadingSave from the latest
 * shipment snapshot, applies a transform, and saves it in a coroutine, so the new value arrives
 * back through shipmentFlow. Item linking goes through the BOL repository. Printing a bill of
 * lading sets the loading flag and posts a cancellable message, and both are cleared when the
 * print coroutine ends.
 */
package com.dortano.core.navigation.shipment

import co.touchlab.kermit.Logger
import com.dortano.core.data.BolRepository
import com.dortano.core.data.ShipmentRepository
import com.dortano.core.model.BillOfLadingSave
import com.dortano.core.model.BolStatus
import com.dortano.core.model.Shipment
import com.dortano.core.navigation.shared.BaseViewModel
import com.dortano.core.navigation.shared.SnackbarAction
import com.dortano.core.navigation.shared.SnackbarMessage
import com.dortano.core.navigation.shared.SnackbarMessageDuration
import com.dortano.core.navigation.shared.SnackbarFactory
import com.dortano.core.print.TicketPrinter
import com.dortano.core.generated.resources.Res
import com.dortano.core.generated.resources.cancel
import com.dortano.core.generated.resources.printingTicket
import com.dortano.core.generated.resources.retry
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

class ShipmentViewModel(
  private val shipmentRepository: ShipmentRepository,
  private val bolRepository: BolRepository,
  private val printer: TicketPrinter,
  private val accountId: UUID,
  private val driverId: UUID,
  private val shipmentId: UUID,
) : BaseViewModel() {
  private val logger = Logger.withTag("ShipmentViewModel")

  /**
   * Started eagerly, so value updates without collectors, but it stays null until the repository
   * first emits. applyUpdate and printBillOfLading do nothing before then.
   */
  val shipmentFlow: StateFlow<Shipment?> =
    shipmentRepository
      .observeShipment(shipmentId)
      .onEach { shipment -> logger.d { "shipment: $shipment" } }
      .stateIn(scope, SharingStarted.Eagerly, null)

  private val mutableUiState = MutableStateFlow(ShipmentUiState())
  val uiState: StateFlow<ShipmentUiState> = mutableUiState.asStateFlow()

  /**
   * Links the item to this shipment, passing the constructor's driverId, not a driver chosen with
   * setDriver.
   */
  fun attachItem(itemId: UUID) {
    scope.launch { bolRepository.assignShipment(driverId, itemId, shipmentId) }
  }

  /**
   * This parameter shadows the constructor driverId. It changes only the shipment's driver field,
   * and the save still passes the constructor value.
   */
  fun setDriver(driverId: UUID) = applyUpdate { it.withDriverId(driverId) }

  fun setCarrier(carrierId: UUID) = applyUpdate { it.withCarrierId(carrierId) }

  fun setDate(date: LocalDate?) = applyUpdate { it.withDate(date) }

  fun setNotes(notes: String?) = applyUpdate { it.withNotes(notes) }

  fun cancelShipment() = applyUpdate { it.withCancelled() }

  // Clears the shipment link of every item in the current shipment.
  fun unlinkItems() {
    scope.launch {
      // The snapshot is read when the coroutine starts. A null shipment ends the coroutine, and an
      // empty list does nothing. Each unlink is awaited before the next.
      for (item in shipmentFlow.value?.items ?: return@launch) {
        bolRepository.assignShipment(driverId, item.id, null)
      }
    }
  }

  fun setStatus(status: BolStatus) = applyUpdate { it.withStatus(status) }

  fun printBillOfLading() {
    val shipment = shipmentFlow.value
    // The loading guard blocks a second print while one is running. A retry tapped after the
    // finally block has run passes it again.
    if (!uiState.value.isLoading && shipment != null) {
      mutableUiState.update { it.copy(isLoading = true) }

      // Assigned after launching, so the cancel action can stop the print.
      var printJob: Job? = null
      val startMsg =
        SnackbarFactory.create(
          Res.string.printingTicket,
          SnackbarAction(
            label = Res.string.cancel,
            action = { cancelJob(printJob, it) },
          ),
          duration = SnackbarMessageDuration.Indefinite,
        )
      mutableUiState.update { it.copy(messages = it.messages + startMsg) }

      printJob =
        scope.launch {
          try {
            // A null result means success, so no message is added.
            val error = printer.printBillOfLading(accountId, shipment)
            if (error != null) {
              logger.i { "error printing ticket: $error" }
              val errorMsg =
                SnackbarFactory.create(
                  message = "Print error: $error",
                  action =
                    SnackbarAction(
                      label = Res.string.retry,
                      action = { printBillOfLading() },
                    ),
                  duration = SnackbarMessageDuration.Indefinite,
                  isError = true,
                )

              mutableUiState.update { it.copy(messages = it.messages + errorMsg) }
            }
          } finally {
            // Runs on cancellation too, so tapping cancel clears the loading flag.
            mutableUiState.update { it.copy(isLoading = false) }
            // The start message is indefinite, so it is removed here on success, failure and cancel.
            dismissMessage(startMsg)
          }
        }
    }
  }

  fun printLabel(item: String) {
    scope.launch {
      val error = printer.printLabel(accountId, item, shipmentFlow.value!!)
      error?.let {
        // Short message with no action, and nothing else marks this print in the UI state.
        val errorMsg = SnackbarFactory.create(error.toString())
        mutableUiState.update { it.copy(messages = it.messages + errorMsg) }
      }
    }
  }

  /**
   * Removes by equality. A message that is not in the list leaves the state unchanged.
   */
  fun dismissMessage(message: SnackbarMessage) {
    mutableUiState.update { currentState ->
      currentState.copy(messages = currentState.messages - message)
    }
  }

  /**
   * Returns at once if no shipment has arrived yet. For example, setNotes("x") saves every field
   * from the snapshot unchanged except notes, which becomes "x".
   */
  private fun applyUpdate(transform: (BillOfLadingSave) -> BillOfLadingSave) {
    val shipment = shipmentFlow.value ?: return
    scope.launch {
      val save =
        BillOfLadingSave(
          shipment.id,
          accountId,
          shipment.createdAt,
          shipment.date,
          shipment.deliveryDate,
          shipment.carrier?.id,
          shipment.driver?.id,
          shipment.status,
          shipment.notes,
        )
      shipmentRepository.saveBillOfLading(transform(save), driverId)
    }
  }

  private companion object {
    fun BillOfLadingSave.withDriverId(driverId: UUID) = copy(driverId = driverId)

    fun BillOfLadingSave.withCarrierId(carrierId: UUID) = copy(carrierId = carrierId)

    fun BillOfLadingSave.withDate(date: LocalDate?) = copy(date = date)

    fun BillOfLadingSave.withNotes(notes: String?) = copy(notes = notes)

    fun BillOfLadingSave.withCancelled() = copy(status = BolStatus.CANCELLED)

    fun BillOfLadingSave.withStatus(status: BolStatus) = copy(status = status)

    /**
     * A null job, or one already finished, leaves nothing to stop.
     */
    fun cancelJob(printJob: Job?, message: SnackbarMessage) {
      printJob?.cancel()
    }
  }
}
