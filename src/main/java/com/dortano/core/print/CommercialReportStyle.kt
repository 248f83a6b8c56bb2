/*
 * Two report layouts, each carrying a readable label for display.
 */
package com.dortano.core.print

enum class CommercialReportStyle(val styleLabel: String) {
    ByTicket("Report by ticket"),
    ByCommodity("Report by commodity"),
}
