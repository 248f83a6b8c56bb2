package com.dortano.core.print

import com.dortano.core.print.model.PrintElement
import kotlinx.io.files.Path

/** Writes a document's elements to a file. */
interface DocumentExporter {
    suspend fun export(title: String, elements: List<PrintElement>, path: Path)
}
