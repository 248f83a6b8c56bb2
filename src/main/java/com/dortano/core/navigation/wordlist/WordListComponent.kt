package com.dortano.core.navigation.wordlist

import com.dortano.core.data.QuickWordRepository
import com.dortano.core.data.mapper.QuickWordMapper
import com.dortano.core.generated.resources.Res
import com.dortano.core.generated.resources.cannotMoveDown
import com.dortano.core.generated.resources.cannotMoveUp
import com.dortano.core.model.WordItem
import com.dortano.core.navigation.shared.BaseViewModel
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class WordListComponent constructor(private val repository: QuickWordRepository, private val ownerId: UUID, private val wordListId: UUID) : BaseViewModel() {

    /**
     * Messages shown when a word cannot be moved any further.
     */
    private val mutableMessages: MutableStateFlow<List<Any>> = MutableStateFlow(emptyList())

    val messages: StateFlow<List<Any>> = mutableMessages.asStateFlow()

    /**
     * Eagerly starts collecting at construction. Until the first emission it is an empty list.
     */
    public val wordsState: StateFlow<List<WordItem>> =
        repository.getWords(ownerId).stateIn(scope, SharingStarted.Eagerly, emptyList())

    /**
     * Saves a word item.
     *
     * @param wordItem - Item to save.
     */
    public fun saveWord(wordItem: WordItem) {
        scope.launch {
            repository.saveWord(QuickWordMapper.toQuickWordSave(wordItem, ownerId), wordListId)
        }
    }

    /**
     * Moves a word item up by swapping it with the item one position above it.
     * Adds a message when there is no such item.
     *
     * @param item
     * @param currentList
     */
    public fun moveWordUp(item: WordItem, currentList: List<WordItem>) {
        scope.launch {
            // The neighbour is found by position value rather than list index, so this needs
            // consecutive positions. An item at position 0 never has a previous one.
            val previous = currentList.firstOrNull { it.position == item.position - 1 }
            if (previous != null) {
                swapWords(item, previous)
            } else {
                // Each failed move appends another entry, so repeated failures add repeated
                // messages.
                mutableMessages.value = mutableMessages.value + Res.string.cannotMoveUp
            }
        }
    }

    /**
     * Moves a word item down by swapping it with the item one position below it.
     * Adds a message when there is no such item.
     *
     * @param item
     * @param currentList
     */
    public fun moveWordDown(item: WordItem, currentList: List<WordItem>) {
        scope.launch {
            val next = currentList.firstOrNull { it.position == item.position + 1 }
            if (next != null) {
                swapWords(item, next)
            } else {
                mutableMessages.value = mutableMessages.value + Res.string.cannotMoveDown
            }
        }
    }

    /**
     * Deletes a word item by its ID and renumbers the remaining words.
     *
     * @param item
     */
    public fun deleteWord(item: WordItem) {
        scope.launch {
            repository.deleteWord(item.id, wordListId)
            // This runs only after the delete call returns, within the same coroutine.
            renumberWords()
        }
    }

    /**
     * Renumbers the positions of all current words in their present order and stores them.
     */
    private suspend fun renumberWords() {
        // Positions become consecutive from 0 in the stored list order, so positions 0, 2, 3 are
        // saved as 0, 1, 2. The list is read fresh, so it holds the delete or swap just saved.
        val saves = repository.getWords(ownerId).first().mapIndexed { index, word ->
            QuickWordMapper.toQuickWordSave(word.copy(position = index), ownerId)
        }
        repository.saveWords(saves, wordListId)
    }

    /**
     * Swaps the positions of two word items, stores both and renumbers all words.
     */
    private fun swapWords(word1: WordItem, word2: WordItem) {
        // Both saves are built before launching, so each takes the other's position as it was at
        // call time. Swapping positions 2 and 3 saves word1 at 3 and word2 at 2.
        val firstSave = QuickWordMapper.toQuickWordSave(word1.copy(position = word2.position), ownerId)
        val secondSave = QuickWordMapper.toQuickWordSave(word2.copy(position = word1.position), ownerId)
        scope.launch {
            repository.saveWords(listOf(firstSave, secondSave), wordListId)
            renumberWords()
        }
    }
}
