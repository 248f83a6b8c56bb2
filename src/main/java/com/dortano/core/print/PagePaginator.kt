/*
 * Splits print elements into pages by measuring each element's rendered height once and filling
 * pages greedily up to the height limit. PageBreak elements close the current page, and pushPage
 * never emits an empty page, so consecutive breaks yield no blank page. A group that does not fit
 * is cut into consecutive sub-groups copied from it, with measureSplitCount estimating how many
 * children fit in the space left. Any other element that does not fit starts a fresh page.
 */
package com.dortano.core.print

import com.dortano.core.print.model.PrintElement

/**
 * Splits a list of [PrintElement]s into pages.
 *
 * Pages break at explicit [PrintElement.PageBreak] markers or when
 * accumulated element heights exceed [maxHeightPx]. When a [PrintElement.Group]
 * does not fit on the current page, it is split into sub-groups that
 * span multiple pages.
 */
object PagePaginator {
    fun paginate(
        elements: List<PrintElement>,
        maxWidthPx: Int,
        maxHeightPx: Int,
        scale: Int,
    ): List<List<PrintElement>> {
        val heights = BitmapRenderer.measureHeights(elements, maxWidthPx, scale, true)
        val pages = mutableListOf<List<PrintElement>>()
        var current = mutableListOf<PrintElement>()
        var currentHeight = 0

        fun pushPage() {
            if (current.isNotEmpty()) pages.add(current)
            current = mutableListOf()
            currentHeight = 0
        }

        for (i in elements.indices) {
            val element = elements[i]
            if (element is PrintElement.PageBreak) {
                pushPage()
                continue
            }

            val height = heights[i]

            if (currentHeight + height <= maxHeightPx) {
                current.add(element)
                currentHeight += height
                continue
            }

            // Element doesn't fit — split groups into multiple pages
            if (element is PrintElement.Group && element.children.isNotEmpty()) {
                var p: PrintElement.Group = element
                while (p.children.isNotEmpty()) {
                    val remaining = maxHeightPx - currentHeight
                    val splitAt = measureSplitCount(p, remaining, maxWidthPx, scale)
                    // On an empty page at least one child is placed even if it overflows;
                    // otherwise the loop would push empty pages forever.
                    val safeSplitAt = if (splitAt == 0 && current.isEmpty()) 1 else splitAt
                    if (safeSplitAt > 0) {
                        val sub = p.copy(children = p.children.take(safeSplitAt))
                        current.add(sub)
                        // The sub-group is re-measured rather than trusting the estimate, so
                        // currentHeight reflects its real rendered height.
                        currentHeight += measureHeight(sub, maxWidthPx, scale)
                        p = p.copy(children = p.children.drop(safeSplitAt))
                    }
                    // If children remain, the page is full, so it is closed and the next pass gets
                    // the whole page height as remaining.
                    if (p.children.isNotEmpty()) {
                        pushPage()
                    }
                }
            } else {
                // An element taller than a whole page still goes alone onto its own page and
                // overflows it.
                pushPage()
                current.add(element)
                currentHeight += height
            }
        }

        pushPage()
        return pages
    }

    /** How many children of [group] can start on a page with [remaining] px free. */
    private fun measureSplitCount(
        group: PrintElement.Group,
        remaining: Int,
        maxWidthPx: Int,
        scale: Int,
    ): Int {
        if (remaining <= 0) return 0
        val baseHeight = measureHeight(
            group.copy(children = emptyList()),
            maxWidthPx,
            scale,
        )
        val perChildHeight = measureHeight(
            group.copy(children = group.children.take(1)),
            maxWidthPx,
            scale,
        ) - baseHeight
        // Height is estimated from the first child only, which assumes all children have equal
        // height; remaining 300, base 40 and per-child 100 give (300-40)/100 = 2 children.
        if (perChildHeight <= 0) return group.children.size
        return ((remaining - baseHeight) / perChildHeight)
            .coerceIn(0, group.children.size)
    }

    private fun measureHeight(
        element: PrintElement,
        maxWidthPx: Int,
        scale: Int,
    ) = BitmapRenderer.measureHeights(listOf(element), maxWidthPx, scale, true).first()
}
