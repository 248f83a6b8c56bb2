package com.dortano.core.navigation.wordlist

import com.dortano.core.data.TicketQuery
import com.dortano.core.model.QuickWordSave
import com.dortano.core.model.WordItem
import com.dortano.core.navigation.ScreenTest
import com.dortano.core.navigation.notCalled
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class WordListComponentTest : ScreenTest() {
    private val words = MutableStateFlow(listOf("Wet", "Dirty", "Mixed").mapIndexed { i, text -> WordItem(UUID(1, i.toLong()), text, i) })
    private val calls = mutableListOf<Any>()
    private val query = object : TicketQuery by notCalled() {
        override fun getWords(ownerId: UUID) = words
        override suspend fun saveWord(word: QuickWordSave, wordListId: UUID) { calls += word.text to word.position }
        override suspend fun saveWords(words: List<QuickWordSave>, wordListId: UUID) { calls.add(words.map { it.text to it.position }) }
        override suspend fun deleteWord(id: UUID, wordListId: UUID) { calls += id }
    }

    @Test
    fun `words save, swap places when moved, renumber after a delete, and stop at either end`() = runTest {
        val component = WordListComponent(query, UUID(0, 1), UUID(0, 2))
        val (wet, dirty, mixed) = component.wordsState.value
        component.saveWord(WordItem(UUID(1, 9), "Painted", 3))
        component.moveWordDown(wet, words.value)
        words.value = listOf(wet, mixed.copy(position = 2))
        component.deleteWord(dirty)
        assertEquals(listOf("Painted" to 3, listOf("Wet" to 1, "Dirty" to 0), listOf("Wet" to 0, "Dirty" to 1, "Mixed" to 2),
            dirty.id, listOf("Wet" to 0, "Mixed" to 1)), calls)

        calls.clear()
        component.moveWordUp(wet, words.value)
        component.moveWordDown(mixed, words.value)
        assertEquals(listOf("Cannot move up", "Cannot move down") to emptyList<Any>(), component.words.value to calls)
    }
}
