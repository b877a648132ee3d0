/*
 * Checks EncryptUtil's signing and its sealed-message round trip under Robolectric with fixed test
 * secrets. The expected signatures pin the exact algorithm, so any change to field order, blank
 * handling or hashing breaks them.
 */
package com.fenrivan.sdk.base.utils

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EncryptUtilTest {
    /** The signType field picks MD5 or HMAC-SHA256 over the sorted non-blank fields; a changed field fails. */
    @Test
    fun signaturesVerifyAndAChangedFieldFails() {
        mapOf(
            "MD5" to "980BED359BED38B5BE76972EF96736D3",
            "HMACSHA256" to "BFDE839E75F2C1C18AFE470DACD39AA24405D39D870E5D0FBEBE506079D93737"
        ).forEach { (type, expected) ->
            val data = mutableMapOf("signType" to type, "note" to " ", "amount" to "10")
            // The signature is computed before the sign key exists, then checked with that key
            // present.
            data["sign"] = EncryptUtil.generateSignature(data, SECRET)
            assertEquals(expected, data["sign"])
            assertTrue(EncryptUtil.isSignatureValid(data, SECRET))
            // Changing one signed value after signing must make the check fail.
            data["amount"] = "11"
            assertFalse(EncryptUtil.isSignatureValid(data, SECRET))
        }
    }

    /** encrypt then decrypt returns the message; another appSecret fails the signature check. */
    @Test
    fun encryptThenDecryptReturnsTheMessage() {
        val sealed = EncryptUtil.encrypt("""{"phone":"13800000000"}""", SECRET, AES_KEY)
        // The sealed JSON carries the AES key under "key", encrypted with the app secret.
        assertEquals(AES_KEY, EncryptUtil.aesDecrypt(JSONObject(sealed).getString("key"), SECRET))
        val opened = JSONObject(EncryptUtil.decrypt(sealed, SECRET, AES_KEY)!!)
        assertEquals("13800000000", opened.getString("phone"))
        // The opened message also carries a 32-character nonceStr.
        assertEquals(32, opened.getString("nonceStr").length)
        // Decrypting with a different secret throws with the message 签名校验失败.
        val e = assertThrows(Exception::class.java) { EncryptUtil.decrypt(sealed, "fedcba9876543210", AES_KEY) }
        assertEquals("签名校验失败", e.message)
    }

    companion object {
        const val SECRET = "0123456789abcdef"
        const val AES_KEY = "abcdefghijklmnop"
    }
}
