package com.dortano.core.navigation.customeredit

import com.dortano.core.model.Customer
import com.dortano.core.model.CustomerId
import com.dortano.core.model.FileKey
import com.dortano.core.model.NavigationEvent
import kotlinx.io.files.Path

/**
 * The customer edit screen: new pictures found in the image folder, a stored customer matching the
 * form, the loaded customer, the licence pictures, the id a save stored and the errors to show.
 */
data class EditState(
    val pictures: List<Path> = emptyList(),
    val matchedCustomer: Customer? = null,
    val customer: Customer? = null,
    val frontKey: FileKey? = null,
    val backKey: FileKey? = null,
    val savedCustomerId: CustomerId? = null,
    val errors: List<NavigationEvent> = emptyList(),
)
