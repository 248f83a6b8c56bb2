package com.dortano.core.navigation

import java.lang.reflect.Proxy

/** A handed-in interface whose members a test does not expect to be called; fakes override the ones it does. */
inline fun <reified T> notCalled(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        error("${method.name} not expected")
    } as T
