/*
 * Moves the view to the end. minus removes only its first equal occurrence and plus appends it, so
 * [V, X] gives [X, V].
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceCustomerView(
    private val view: SharedConfig.CustomerView
) : (List<SharedConfig.ListItem>) -> List<SharedConfig.ListItem>{
    override fun invoke(items: List<SharedConfig.ListItem>): List<SharedConfig.ListItem> {
        return items
            .minus (view)
            .plus(view)
    }
}
