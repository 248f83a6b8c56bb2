/*
 * Builds the printable price list for one account as a flat list of print elements. The header
 * shows name, address, optional phone and print time, followed by one bold heading and a
 * two-column table per category, with a row for each commodity tier. Categories are grouped by id
 * and sorted by display name.
 */
package com.dortano.core.print

import com.dortano.core.common.util.DateFormatter
import com.dortano.core.common.value.MoneyFormatter
import com.dortano.core.common.value.Price
import com.dortano.core.common.value.PriceVariableValue
import com.dortano.core.data.pricing.PriceEvaluator
import com.dortano.core.model.Account
import com.dortano.core.model.CategoryId
import com.dortano.core.model.DocumentType
import com.dortano.core.model.price.PriceListEntry
import com.dortano.core.print.address.addAddress
import com.dortano.core.print.model.PrintElement
import com.dortano.core.print.model.ElementListBuilder

import kotlin.time.Clock

class PriceListDocument(
  private val account: Account,
  private val priceListItems: List<PriceListEntry>,
  private val variables: Map<String, PriceVariableValue>,
  private val categoryNames: Map<CategoryId, String>,
  override val documentType: DocumentType,
) : PrintDocument {
  override val title: String = "Scrap Golem - Price list"

  override fun render(printerType: PrinterType): List<PrintElement> = ElementListBuilder.build {
    add(account.name, style = PrintElement.TextStyle.Title, alignment = PrintElement.Alignment.Center)
    addAddress(account.address)
    account.phoneNumber?.let { add(it, alignment = PrintElement.Alignment.Center) }
    addSpace()

    add("Prices", style = PrintElement.TextStyle.Bold)
    addSpace()
    add("Printed: ${DateFormatter.format(Clock.System.now())}")
    addSpace()

    val byCategory = priceListItems.groupBy { it.categoryId }
    // The sort uses the same "Other" fallback as the heading, so unnamed categories sort under
    // "O", and each unnamed category id prints its own "Other" table.
    val sorted = byCategory.entries.sortedBy { categoryNames[it.key] ?: "Other" }

    sorted.forEach { (categoryId, rows) ->
      val name = categoryNames[categoryId] ?: "Other"
      add(name, style = PrintElement.TextStyle.Bold)
      addTable(headers = listOf("Commodity", "Price"), columnWidths = listOf(2f, 1f)) {
        for (entry in rows.sortedBy { it.commodityName }) {
          for (tier in entry.tiers) {
            // A tier with minWeight 50 becomes "Copper 50+", and a null minWeight leaves the bare
            // commodity name.
            val tierLabel = tier.minWeight
              ?.let { " ${it}+" }
              .orEmpty()
            val displayName = "${entry.commodityName}${tierLabel}"
            val price = PriceEvaluator.evaluate(tier, variables)
            // A negative price is a disposal charge: -5 prints as the formatted 5 inside
            // parentheses, which matches the footnote. A failed evaluation prints "N/A".
            val priceText = when {
              price == null -> "N/A"
              price >= Price.ZERO -> MoneyFormatter.format(price, account.currency)
              else -> "(${MoneyFormatter.format(-price, account.currency)})"
            }
            val unit = entry.weightUnit.abbreviation
            val priceDisplay = "$priceText/$unit"
            addRow(displayName, priceDisplay)
          }
        }
      }
      addSpace()
    }

    addSpace()
    add("Prices in parentheses are the amounts charged")
    add("to dispose of associated commodity")

    // Only thermal receipt output gets two extra trailing blank lines.
    if (printerType == PrinterType.ThermalReceipt) {
      addSpace(2)
    }
  }
}
