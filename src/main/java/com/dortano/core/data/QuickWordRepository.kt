/*
 * Declares the quick-word store: reading a store's items once, observing an owner's words as a
 * flow, and saving one or many words or deleting one within a word list.
 */
package com.dortano.core.data

import com.dortano.core.model.QuickWordSave
import com.dortano.core.model.WordItem
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/** Quick words (ready-made ticket notes). Supplied by the app. */
interface QuickWordRepository {
    suspend fun getItems(storeId: UUID): List<WordItem>
    fun getWords(ownerId: UUID): Flow<List<WordItem>>
    suspend fun saveWord(word: QuickWordSave, wordListId: UUID)
    suspend fun saveWords(words: List<QuickWordSave>, wordListId: UUID)
    suspend fun deleteWord(id: UUID, wordListId: UUID)
}
