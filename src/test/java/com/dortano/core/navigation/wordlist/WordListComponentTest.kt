/*
 * Exercises WordListComponent's save, move and delete against a store kept in a MutableStateFlow,
 * which getWords returns sorted by position. Each save or delete updates the store and logs to
 * calls: a single save as a text-to-position pair, a batch as a list of pairs and a delete as the
 * id.
 */
package com.dortano.core.navigation.wordlist

import com.dortano.core.data.QuickWordRepository
import com.dortano.core.model.QuickWordSave
import com.dortano.core.model.WordItem
import com.dortano.core.navigation.ScreenTest
import com.dortano.core.navigation.notCalled
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class WordListComponentTest : ScreenTest() {
    // The stored words; the query lists them by position.
    private val words = MutableStateFlow(listOf("Wet", "Dirty", "Mixed").mapIndexed { i, text -> WordItem(UUID(1, i.toLong()), text, i) })
    private val calls = mutableListOf<Any>()
    /**
     * Replaces the entry with the same id, or appends a new one. List order does not matter, since
     * getWords sorts by position.
     */
    private fun store(word: QuickWordSave) = words.update { list -> list.filter { it.id != word.id } + WordItem(word.id, word.text, word.position) }
    private val query = object : QuickWordRepository by notCalled() {
        override fun getWords(ownerId: UUID) = words.map { list -> list.sortedBy { it.position } }
        override suspend fun saveWord(word: QuickWordSave, wordListId: UUID) { calls += word.text to word.position; store(word) }
        override suspend fun saveWords(words: List<QuickWordSave>, wordListId: UUID) { calls.add(words.map { it.text to it.position }); words.forEach(::store) }
        override suspend fun deleteWord(id: UUID, wordListId: UUID) { calls += id; words.update { list -> list.filter { it.id != id } } }
    }

    @Test
    fun `words save, swap places when moved, renumber after a delete, and stop at either end`() = runTest {
        val component = WordListComponent(query, UUID(0, 1), UUID(0, 2))
        // Wet starts at position 0 and dirty at 1.
        val (wet, dirty) = component.wordsState.value
        component.saveWord(WordItem(UUID(1, 9), "Painted", 3))
        // Moving wet down swaps its position with dirty's in one batch. The calls then show a
        // batch of all four words in their new order before the delete.
        component.moveWordDown(wet, words.value)
        component.deleteWord(dirty)
        // Renumbering keeps the swap and leaves the deleted word out.
        assertEquals(listOf("Painted" to 3, listOf("Wet" to 1, "Dirty" to 0), listOf("Dirty" to 0, "Wet" to 1, "Mixed" to 2, "Painted" to 3),
            dirty.id, listOf("Wet" to 0, "Mixed" to 1, "Painted" to 2)), calls)

        calls.clear()
        component.moveWordUp(component.wordsState.value.first(), words.value)
        // The first word has nothing above it and the last nothing below, so both moves only post
        // a message.
        component.moveWordDown(component.wordsState.value.last(), words.value)
        assertEquals(listOf("Cannot move up", "Cannot move down") to emptyList<Any>(), component.messages.value to calls)
    }
}
