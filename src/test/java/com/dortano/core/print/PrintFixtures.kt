/*
 * Shared fixtures for the print tests: one account, a weigher, items and tickets built from small
 * numbers, an account lookup that knows only that account, and real preference storage in a
 * temporary folder. setPrinter writes a printer choice as printer JSON under a settings key, where
 * the printing code reads it back. texts flattens element lists, including nested groups, to
 * strings for assertions.
 */
package com.dortano.core.print

import com.dortano.core.common.value.Money
import com.dortano.core.common.value.Price
import com.dortano.core.common.value.Weight
import com.dortano.core.common.AppContext
import com.dortano.core.data.AccountRepository
import com.dortano.core.model.Account
import com.dortano.core.model.AccountId
import com.dortano.core.model.AccountResult
import com.dortano.core.model.Address
import com.dortano.core.model.Item
import com.dortano.core.model.ItemType
import com.dortano.core.model.Party
import com.dortano.core.model.PricingUnit
import com.dortano.core.model.Ticket
import com.dortano.core.model.TicketStatus
import com.dortano.core.model.UserId
import com.dortano.core.model.weight.WeightUnit
import com.dortano.core.preference.datastore.PreferenceComponent
import com.dortano.core.preference.datastore.create
import com.dortano.core.print.model.PrintElement
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.dortano.core.print.model.PrinterDriver
import com.dortano.core.print.model.PrinterInfo
import java.nio.file.Path
import java.util.UUID
import kotlin.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import okio.Path.Companion.toPath

/** Test data: a yard's account, its tickets and items (weights in pounds, amounts in USD). */
val yardAddress = Address("1 Mill Road", null, "Springfield", "IL", "62701", "US")
/**
 * Its id UUID(0, 1) is the only one yardAccounts answers, and its currency matches the tickets'
 * USD.
 */
val yard = Account(UUID(0, 1), "Main Street Yard", yardAddress, "555-0100", null, null, null, null, null, null, false, "USD")
/**
 * Every fixture item is owned by this user, and it is the only user TicketPrinterTest's user
 * lookup returns. An item with another owner therefore has no known weigher.
 */
val weigher = UserId(UUID(0, 2))
/**
 * Items and tickets take this instant by default, so the printed times are the same on every run.
 */
val noon: Instant = Instant.parse("2026-03-02T12:00:00Z")

/** The app's account lookup, knowing [yard] only. */
val yardAccounts = object : AccountRepository {
    // Any other id gives a result with no account, which TicketPrinterTest sees as an account not
    // found.
    override suspend fun getAccount(accountId: AccountId) = AccountResult(yard.takeIf { it.id == accountId.value })

    // Throws on any call, so a test that reaches an account update fails.
    override suspend fun updateAccount(
        accountUser: UUID, accountId: UUID, accountName: String, accountPhoneNumber: String, accountEmail: String,
        accountLocation: Address, accountRoundingInterval: BigDecimal?, accountSignatureMessage: String,
        accountLeadsUsername: String?, accountLeadsPassword: String?, accountLeadsStoreId: Int?, accountLeadsAutoSubmit: Boolean,
    ) = error("not used")
}

/** The real settings, stored in [dir]. */
fun settingsIn(dir: Path): PreferenceComponent =
    PreferenceComponent.create(AppContext("http://127.0.0.1:1", "key", false, dir.toString().toPath(), Dispatchers.IO), "$dir/s.preferences_pb".toPath())

/** Stores the printer setting [key] as the app would: the printer's JSON. */
suspend fun PreferenceComponent.setPrinter(key: String, driver: PrinterDriver, port: Int) =
    flowSettings.putString(key, Json.encodeToString(PrinterInfo.serializer(), PrinterInfo(key, "127.0.0.1:$port", driver)))

/** An item of [net] pounds (gross 10 lb more) at [cents] per pound. */
fun item(n: Long, description: String?, net: Long, cents: Long, type: ItemType = ItemType.COMMODITY) = Item(
    UUID(1, n), "I-$n", noon, type, weigher, description, PricingUnit("lb", WeightUnit.Pound),
    Weight((net + 10) * 10_000), Weight(100_000), Weight(net * 10_000), null, null, null,
    Price(cents * 100), Money(net * cents * 100),
)

/**
 * Ticket id is UUID(2, number), with a single seller party and the given items. The item figures
 * come from item. For example, item(5, "Copper #1", 120, 350) has gross 1_300_000, tare 100_000,
 * net 1_200_000, price 35_000 and amount 120 * 350 * 100 = 4_200_000.
 */
fun ticket(number: Long, status: TicketStatus, vararg items: Item, date: Instant = noon) = Ticket(
    UUID(2, number), number, date, status, null, Party(UUID(3, 1), "Dan Driver", null), null, items.toList(), emptyList(), "USD",
)

/** Every text the elements print, a two-column line or table row as its cells joined with " | ". */
fun List<PrintElement>.texts(): List<String> = flatMap { e ->
    when (e) {
        is PrintElement.Text -> listOf(e.text)
        is PrintElement.TwoColumn -> listOf("${e.leftText} | ${e.rightText}")
        is PrintElement.Table -> (listOfNotNull(e.headers) + e.rows).map { it.joinToString(" | ") }
        is PrintElement.Rows -> e.rows.flatten().map { it.text }
        is PrintElement.Barcode -> listOf("barcode ${e.value}")
        is PrintElement.Group -> e.children.texts()
        else -> emptyList()
    }
}
