package com.dortano.core.navigation.actions

// Drops the last item unless it is the only one.
object TrailingItemDropper : Function1<List<Any>, List<Any>> {
    /**
     * Empty and single-item lists come back unchanged; [A, B, C] gives [A, B].
     */
    override fun invoke(list: List<Any>): List<Any> {
        return if (list.size > 1) list.dropLast(1) else list
    }
}
