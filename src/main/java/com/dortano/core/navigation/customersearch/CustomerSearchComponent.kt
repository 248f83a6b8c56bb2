package com.dortano.core.navigation.customersearch

/** The customer search screen shown beside the ticket search. Supplied by the app. */
interface CustomerSearchComponent
