/*
 * The two ways a ticket can be paid: cash or check.
 */
package com.dortano.core.model

enum class PaymentMethod { Cash, Check }
