/*
 * Removes every element whose runtime class equals the client's class, matching by class alone and
 * not by equality. It then appends the client, so it ends up as the last element.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceBusinessClient(
    private val client: SharedConfig.BusinessClient
) : (List<Any>) -> List<Any> {

    override fun invoke(
        editList: List<Any>
    ): List<Any> {

        val filteredList =
            editList.filterNot {
                it::class.java == client::class.java
            }

        return filteredList + client
    }
}
