package com.dortano.core.print

import com.dortano.core.print.model.PrintElement

/** ZPL field blocks for wrapped text. */
internal object TextWrapper {
    /**
     * The `^FB` field block and `^FD` data of [text] wrapped within [widthDots]:
     * `^FB<width>,<lines>,0,L,0^FH^FD<text>`, to be closed with `^FS`. Blank text gives "".
     */
    fun wrap(text: String, widthDots: Int): String {
        if (text.isBlank()) return ""
        // About one character per 25 dots, as for the default label font.
        val charsPerLine = maxOf(1, widthDots / PrintElement.TextStyle.Normal.labelDots)
        val lines = (text.length + charsPerLine - 1) / charsPerLine
        return "^FB$widthDots,$lines,0,L,0^FH^FD${ZplRenderer.escapeZpl(text)}"
    }
}
