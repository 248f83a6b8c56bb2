package com.dortano.core.auth

import com.dortano.core.model.AccountId
import com.dortano.core.model.AccountStatus
import com.dortano.core.model.Credentials
import com.dortano.core.model.UserId
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.util.Base64
import java.util.UUID

class CredentialsParserTest {
    private val account = "0b7c4f3e-0000-4000-8000-000000000001"
    private val user = "0b7c4f3e-0000-4000-8000-000000000002"

    private fun token(payload: String) = listOf("""{"alg":"HS256","typ":"JWT"}""", payload, "signature")
        .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }

    private fun claims(account: String, user: String, status: String) =
        """{"sub":"x","app_metadata":{"account_id":$account,"user_id":$user,"subscription_status":$status}}"""

    @Test
    fun `reads account, user and status from the string claims`() {
        assertEquals(
            Credentials(AccountId(UUID.fromString(account)), UserId(UUID.fromString(user)), AccountStatus.IncompleteExpired),
            CredentialsParser.fromToken(token(claims("\"$account\"", "\"$user\"", "\"incomplete_expired\""))),
        )
    }

    @Test
    fun `a missing, non-string or unparsable claim gives no credentials`() {
        listOf(
            """{"sub":"x"}""",
            """{"app_metadata":{"user_id":"$user","subscription_status":"active"}}""",
            claims("\"$account\"", "\"$user\"", "null"),
            claims("42", "\"$user\"", "\"active\""),
            claims("\"$account\"", "true", "\"active\""),
            claims("\"not-a-uuid\"", "\"$user\"", "\"active\""),
            claims("\"$account\"", "\"$user\"", "\"gold\""),
        ).forEach { assertNull(CredentialsParser.fromToken(token(it)), it) }
    }
}
