/*
 * Turns an access token into Credentials by reading three string claims inside its app_metadata
 * object: account_id and user_id, parsed through UuidParser, and subscription_status, mapped
 * through AccountStatus.fromValue. A missing object, a missing or non-string claim, or any
 * conversion that yields null makes fromToken return null, never partial credentials.
 */
package com.dortano.core.auth

import com.appstractive.jwt.JWT
import com.appstractive.jwt.from
import com.dortano.core.common.util.UuidParser
import com.dortano.core.model.AccountId
import com.dortano.core.model.AccountStatus
import com.dortano.core.model.Credentials
import com.dortano.core.model.UserId
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object CredentialsParser {
    fun fromToken(token: String): Credentials? {
        val jwt = JWT.from(token)
        val appMetadata = jwt.claims["app_metadata"]?.jsonObject ?: return null

        // takeIf isString rejects numeric and boolean primitives, so an account_id sent as the
        // JSON number 42 also ends in null.
        val accountId = appMetadata["account_id"]?.jsonPrimitive
            ?.takeIf { it.isString }
            ?.content
            ?.let(UuidParser::parseOrNull)
            ?.let { AccountId(it) }
            ?: return null

        val userId = appMetadata["user_id"]?.jsonPrimitive
            ?.takeIf { it.isString }
            ?.content
            ?.let(UuidParser::parseOrNull)
            ?.let { UserId(it) }
            ?: return null

        val status = appMetadata["subscription_status"]?.jsonPrimitive
            ?.takeIf { it.isString }
            ?.content
            ?.let { AccountStatus.fromValue(it) }
            ?: return null

        return Credentials(
            accountId = accountId,
            userId = userId,
            accountStatus = status
        )
    }
}
