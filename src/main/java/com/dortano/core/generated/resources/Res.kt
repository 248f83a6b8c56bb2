/*
 * Holds fixed English UI texts as extension properties on the empty Res.string object, so callers
 * write Res.string.name; each getter returns the same literal on every call, with no locale
 * lookup.
 */
package com.dortano.core.generated.resources
object Res { object string }
val Res.string.cancel: String get() = "Cancel"
val Res.string.retry: String get() = "Retry"
val Res.string.printingTicket: String get() = "Printing ticket…"
val Res.string.generating_document: String get() = "Generating document…"
val Res.string.cannotMoveUp: String get() = "Cannot move up"
val Res.string.cannotMoveDown: String get() = "Cannot move down"
val Res.string.userUpdated: String get() = "User updated"
val Res.string.settingsSaved: String get() = "Settings saved"
val Res.string.blankNameError: String get() = "Name cannot be blank"
val Res.string.duplicateNameError: String get() = "A commodity with this name already exists"
