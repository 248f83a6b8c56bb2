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
import com.dortano.core.print.layout.addresses
import com.dortano.core.print.model.PrintElement
import com.dortano.core.print.model.document

import kotlin.time.Clock

class PriceListDocument(
  private val account: Account,
  private val priceListItems: List<PriceListEntry>,
  private val variables: Map<String, PriceVariableValue>,
  private val categoryNames: Map<CategoryId, String>,
  override val documentType: DocumentType,
) : PrintDocument {
  override val title: String = "Scrap Golem - Price list"

  override fun build(printerType: PrinterType): List<PrintElement> = document {
    text(account.name, style = PrintElement.TextStyle.Title, align = PrintElement.Alignment.Center)
    addresses(account.address)
    account.phoneNumber?.let { text(it, align = PrintElement.Alignment.Center) }
    feed()

    text("Prices", style = PrintElement.TextStyle.Bold)
    feed()
    // Stamped with the time the document is built, not when the prices were set.
    text("Printed: ${DateFormatter.print(Clock.System.now())}")
    feed()

    val byCategory = priceListItems.groupBy { it.categoryId }
    // Sections are ordered by display name, and each category without a name gets its own "Other"
    // section, so several can appear.
    val sorted = byCategory.entries.sortedBy { categoryNames[it.key] ?: "Other" }

    sorted.forEach { (categoryId, rows) ->
      val name = categoryNames[categoryId] ?: "Other"
      text(name, style = PrintElement.TextStyle.Bold)
      table(
        builder = { addRows ->
          for (entry in rows.sortedBy { it.commodityName }) {
            for (priceInfo in entry.tiers) {
              // A null minWeight adds no suffix, while minWeight 500 on Copper prints "Copper
              // 500+".
              val tierLabel = priceInfo.minWeight
                ?.let { " ${it}+" }
                .orEmpty()
              val displayName = "${entry.commodityName}${tierLabel}"
              val price = PriceEvaluator.evaluate(priceInfo, variables)
              // A null evaluation prints "N/A". A negative price prints as its formatted absolute
              // value in parentheses, so -2.50 becomes 2.50 in brackets, as the footer explains.
              val priceText = when {
                price == null -> "N/A"
                price >= Price.ZERO -> MoneyFormatter.format(price, account.currency)
                else -> "(${MoneyFormatter.format(-price, account.currency)})"
              }
              val unit = entry.weightUnit.abbreviation
              val priceDisplay = "$priceText/$unit"
              addRows(displayName, priceDisplay)
            }
          }
        },
        columns = listOf("Commodity", "Price"),
        columnWeights = listOf(2f, 1f)
      )
      feed()
    }

    feed()
    text("Prices in parentheses are the amounts charged")
    text("to dispose of associated commodity")

    // Only receipt printers get two extra trailing feeds.
    if (printerType == PrinterType.ThermalReceipt) {
      feed(2)
    }
  }
}
