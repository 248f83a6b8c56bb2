package com.dortano.core.navigation.main

import com.arkivanov.decompose.ComponentContext

/** The main screen after sign-in, with its own navigation. Implemented by the app. */
interface MainComponent {
    /** Context of the innermost active screen. */
    fun getActiveChild(): ComponentContext
}
