package com.dortano.core.print

/** Options of a print call; none are read yet. */
class PrintSettings
