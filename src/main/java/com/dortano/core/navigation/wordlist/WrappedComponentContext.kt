package com.dortano.core.navigation.wordlist

import com.arkivanov.decompose.ComponentContext

/**
 * Wraps a [ComponentContext] and carries the word list component and a back callback along with it.
 */
class WrappedComponentContext(
    private val context: ComponentContext,
    val wordList: WordListComponent,
    val onBack: () -> Unit,
) : ComponentContext by context
