package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

// Moves the package edit to the end of the list, dropping its earlier occurrence.
class PackageEditListUpdater(private val packageEdit: SharedConfig.PackageEdit) : Function1<List<Any>, List<Any>> {
    override fun invoke(list: List<Any>): List<Any> {
        // Kotlin's minus drops only the first equal item, so [P, X, P] becomes [X, P, P].
        val list2 = list - packageEdit
        return list2 + packageEdit
    }
}
