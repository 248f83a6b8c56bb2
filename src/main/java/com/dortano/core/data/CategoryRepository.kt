/*
 * Gives an owner's categories either as a flow or as a one-time list.
 */
package com.dortano.core.data

import com.dortano.core.model.Category
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/** Commodity categories. Supplied by the app. */
interface CategoryRepository {
    fun observeCategories(ownerId: UUID): Flow<List<Category>>
    suspend fun getCategories(ownerId: UUID): List<Category>
}
