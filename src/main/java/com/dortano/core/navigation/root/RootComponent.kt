/*
 * Runs the app's top-level navigation as a stack that switches between a login screen and a main
 * screen built from credentials. The stack starts at login. The login component gets a callback
 * that replaces the whole stack with a main entry carrying its credentials, and the main component
 * gets one that replaces it back with login. Each entry is a serializable config that a factory
 * method turns into a child component.
 */
package com.dortano.core.navigation.root

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.replaceAll
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.instancekeeper.getOrCreate
import com.dortano.core.model.Credentials
import com.dortano.core.navigation.login.LoginComponent
import com.dortano.core.navigation.login.LoginDepsProvider
import com.dortano.core.navigation.main.MainComponent
import com.dortano.core.navigation.main.MainComponentFactory
import kotlinx.serialization.Serializable

class RootComponent(
    private val loginDepsProvider: LoginDepsProvider,
    private val mainFactory: MainComponentFactory,
    context: ComponentContext,
) : ComponentContext by context {
    /**
     * All stack changes go through this navigation source, and both navigate functions use it.
     */
    private val router = StackNavigation<Config>()

    private fun initialConfigs() = listOf(Config.Login)

    /**
     * Configs are serialized so the stack can be saved and restored, and child rebuilds a
     * component for each restored config.
     */
    val childStack: Value<ChildStack<*, Child>> =
        childStack(
            source = router,
            serializer = Config.serializer(),
            initialStack = ::initialConfigs,
            childFactory = ::child,
        )

    // Context of the innermost active child, descending into the main component's own stack.
    fun getActiveChild(): ComponentContext =
        when (val activeChild = childStack.value.active.instance) {
            is Child.LoginChild -> activeChild.loginChild
            is Child.MainChild -> activeChild.mainChild.getActiveChild()
        }

    /**
     * replaceAll drops every earlier entry, so back navigation cannot return to the main screen
     * after logging out.
     */
    private fun navigateToLogin() = router.replaceAll(Config.Login)

    private fun navigateToMain(credentials: Credentials, isLogin: Boolean) = router.replaceAll(Config.Main(credentials))

    private fun child(config: Config, childContext: ComponentContext): Child {
        Logger.d { "child($config)" }
        return when (config) {
            Config.Login -> {
                // The view model is held in the child's instance keeper, so it outlives
                // configuration changes while the login entry stays on the stack.
                Child.LoginChild(
                    LoginComponent(
                        componentContext = childContext,
                        viewModel = childContext.instanceKeeper.getOrCreate { loginDepsProvider.create() },
                        navigateToMain = ::navigateToMain,
                    )
                )
            }

            is Config.Main -> {
                // The main component receives only the account and user IDs from the credentials.
                Child.MainChild(
                    mainFactory.create(
                        childContext,
                        config.credentials.accountId,
                        config.credentials.userId,
                        ::navigateToLogin,
                    )
                )
            }
        }
    }

    sealed class Child {
        class LoginChild(val loginChild: LoginComponent) : Child()
        class MainChild(val mainChild: MainComponent) : Child()
    }

    @Serializable
    private sealed interface Config {
        @Serializable
        data object Login : Config

        @Serializable
        data class Main(val credentials: Credentials) : Config
    }
}
