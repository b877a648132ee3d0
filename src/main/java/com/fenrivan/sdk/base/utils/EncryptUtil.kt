/*
 * Signs, verifies, AES-encrypts and decrypts flat key/value messages carried as JSON strings.
 * encrypt parses the JSON into a map, adds a nonce, signs it through generateSignature, then
 * AES-encrypts the signed JSON with aesKey and encrypts aesKey itself with appSecret, returning
 * both Base64 strings in one JSON object. decrypt reads only the data half: it AES-decrypts it
 * with the caller's aesKey and checks the signature through isSignatureValid. Signing and
 * verifying build the same sorted key=value string, so both sides must agree on field names,
 * trimming and secret.
 */
package com.fenrivan.sdk.base.utils

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Arrays
import java.util.Random
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * @Description: 加解解签工具
 */
object EncryptUtil {
    /**
     * Chosen from a message's signType field; a missing or empty value falls back to MD5.
     */
    enum class SignType {
        MD5,
        HMACSHA256
    }

    private val GSON = Gson()

    private val RANDOM: Random = SecureRandom()

    /**
     * HMACSHA256
     */
    private const val SHA_ALGORITHM = "HmacSHA256"
    private const val SYMBOLS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    /**
     * AES密钥长度
     */
    private const val KEY_LEN = 128

    /**
     * Gson cannot see generic types at runtime, so this TypeToken keeps the Map<String, String>
     * shape when parsing; encrypt relies on the parsed map being mutable.
     */
    private val MAP_STRING_TYPE: Type = object : TypeToken<Map<String?, String?>?>() {}.type

    /**
     * 生成签名字段名
     */
    const val FIELD_SIGN = "sign"
    /**
     * 签名类型字段名
     */
    const val FIELD_SIGN_TYPE = "signType"

    /**
     * 密钥字段名
     */
    const val FIELD_KEY = "key"

    /**
     * 数据字段名
     */
    const val FIELD_DATA = "data"

    /**
     * 随机
     */
    const val FIELD_NONCESTR = "nonceStr"

    /**
     * AES加密模式
     */
    private const val AES_PARAMS = "AES/CBC/PKCS5Padding"
    private const val AES_IV = "0102030405060708"
    private const val ALGORITHM = "AES"

    /**
     * 生成32位随机串
     * @return String:
     */
    fun generateNonceStr(): String {
        // Each of the 32 characters is drawn on its own from the 62 SYMBOLS, giving a 32-character
        // alphanumeric nonce.
        val charArray = CharArray(32)
        for (i in charArray.indices) {
            charArray[i] = SYMBOLS[RANDOM.nextInt(SYMBOLS.length)]
        }
        return String(charArray)
    }

    /**
     * 根据报文中签名类型字段生成签名
     * @param data
     * @param key
     * @Throws
     * @return String
     */
    @Throws(Exception::class)
    fun generateSignature(data: Map<String, String>, key: String): String {
        // An unknown non-empty value such as "SHA1" makes valueOf throw IllegalArgumentException
        // rather than falling back to MD5.
        val signTypeParam = data[FIELD_SIGN_TYPE]
        if (!TextUtils.isEmpty(signTypeParam)) {
            val signType: SignType = SignType.valueOf(signTypeParam!!)
            if (SignType.HMACSHA256 == signType) {
                return generateSignature(data, key, SignType.HMACSHA256)
            }
        }
        return generateSignature(data, key, SignType.MD5)
    }

    /**
     * 签名
     * @param data
     * @param key 密钥
     * @param signType sign类型
     * @Throws
     * @return String:
     */
    @Throws(Exception::class)
    fun generateSignature(data: Map<String, String>, key: String, signType: SignType): String {
        val set = data.keys
        val keyArray = set.toTypedArray()
        // Sorting keys in natural String order makes the signed string independent of map
        // iteration order.
        Arrays.sort(keyArray)
        val sb = StringBuilder()
        for (k in keyArray) {
            // The sign field is left out so a received message can be signed again and compared.
            if (k == FIELD_SIGN) {
                continue
            }
            // Keys whose values are empty after trimming are dropped entirely, and a null value
            // throws on the non-null assertion. Example: {b="2", a=" 1 ", c="", sign="X"} with key
            // K gives "a=1&b=2&key=K".
            if (data[k]!!.trim { it <= ' ' }.isNotEmpty()) {
                sb.append(k).append("=")
                sb.append(data[k]!!.trim { it <= ' ' }).append("&")
            }
        }
        // The secret is always appended last, even for HMAC, where it is also the MAC key.
        sb.append("key=").append(key)
        return when {
            SignType.MD5 == signType -> {
                md5(sb.toString()).toUpperCase()
            }
            SignType.HMACSHA256 == signType -> {
                sha256HMAC(sb.toString(), key)
            }
            else -> {
                Log.e("zy", signType.toString())
                throw Exception(String.format("Invalid sign_type: %s", signType))
            }
        }
    }

    /**
     * md5
     * @param data
     * @Throws
     * @return String
     */
    @Throws(Exception::class)
    fun md5( data: String): String {
        val md: MessageDigest = MessageDigest.getInstance("MD5")
        val array: ByteArray = md.digest(data.toByteArray(Charset.forName("UTF-8")))
        val sb = StringBuilder()
        for (item in array) {
            // 补足为三位十六进制后取后两位
            sb.append(Integer.toHexString(item.toInt() and 0xFF or 0x100), 1, 3)
        }
        return sb.toString().toUpperCase()
    }
    /**
     * Returns lowercase hex, unlike md5. The last two characters of toHexString are always the
     * byte's digits: -123 gives "ffffff85" and then "85"; 5 gives "5", padded to "05".
     */
    fun Md5(content: String): String {
        val hash: ByteArray = MessageDigest.getInstance("MD5").digest(
            content.toByteArray(charset("UTF-8"))
        )
        val hex = StringBuilder(hash.size * 2)
        for (b in hash) {
            var h = Integer.toHexString(b.toInt())
            if (b < 0x10) h = "0$h"
            hex.append(h.substring(h.length - 2))
        }
        return hex.toString()
    }

    /**
     * sha256HMAC签名
     * @param data
     * @param key
     * @Throws
     * @return String
     */
    @Throws(Exception::class)
    fun sha256HMAC(data: String, key: String): String {
        val sha256HMAC: Mac = Mac.getInstance(SHA_ALGORITHM)
        // The UTF-8 bytes of the secret are used directly as the HMAC key.
        val secretKey: SecretKey = SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), SHA_ALGORITHM)
        sha256HMAC.init(secretKey)
        val array: ByteArray = sha256HMAC.doFinal(data.toByteArray(Charset.forName("UTF-8")))
        val sb = StringBuilder()
        for (item in array) {
            // 补足为三位十六进制后取后两位
            sb.append(Integer.toHexString(item.toInt() and 0xFF or 0x100), 1, 3)
        }
        // The 32-byte HMAC-SHA256 output becomes 64 uppercase hex characters.
        return sb.toString().toUpperCase()
    }

    /**
     * AES加密
     * @param sSrc 要加密字符串
     * @param sKey 密钥
     * @Throws Exception
     */
    @Throws(Exception::class)
    fun aesEncrypt(sSrc: String, sKey: String?): String? {
        // 判断Key是否正确
        if (sKey == null) {
            Log.e("zy","加密key不能为空!")
            return null
        }
        // The key's UTF-8 bytes become the AES key directly, so their length must be a valid AES
        // key size or cipher init throws InvalidKeyException.
        val raw = sKey.toByteArray(charset("utf-8"))
        val skeySpec = SecretKeySpec(raw, ALGORITHM)
        val cipher = Cipher.getInstance(AES_PARAMS)
        // aesDecrypt uses the same fixed IV, so both directions must share it for a round trip to
        // work.
        val iv = IvParameterSpec(AES_IV.toByteArray(charset("utf-8")))
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)
        val encrypted = cipher.doFinal(sSrc.toByteArray(Charset.forName("UTF-8")))
        return encodeBase64String(encrypted) // 此处使用BASE64做转码。
    }

    /**
     * AES解密
     * @param sSrc 要解密字符串
     * @param sKey 密钥
     * @Throws Exception
     */
    @Throws(Exception::class)
    fun aesDecrypt(sSrc: String?, sKey: String?): String? {
        if (sKey == null) {
            Log.e("zy","解密key不能为空!")
            return null
        }
        // For keys made only of ASCII characters this gives the same bytes as the UTF-8 encoding
        // in aesEncrypt.
        val raw = sKey.toByteArray(Charset.forName("ASCII"))
        val skeySpec = SecretKeySpec(raw, ALGORITHM)
        val cipher = Cipher.getInstance(AES_PARAMS)
        val iv = IvParameterSpec(AES_IV.toByteArray(charset("utf-8")))
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv)
        // A null sSrc throws here on the non-null assertion, before any decryption.
        val encrypted1 = decodeBase64(sSrc!!.toByteArray(charset("utf-8")))
        val original = cipher.doFinal(encrypted1)
        return String(original, Charset.forName("UTF-8"))
    }

    /**
     * 生成aes的key
     * @Throws Exception
     * @return String
     */
    @Throws(Exception::class)
    fun getSecretKey(): String {
        return getSecretKey(null)
    }

    /**
     * 生成aes的key
     * @Throws Exception
     * @return String
     */
    @Throws(Exception::class)
    fun getSecretKey(seed: String?): String {
        val kgen = KeyGenerator.getInstance(ALGORITHM)
        // A null or empty seed uses a fresh SecureRandom; otherwise the seed's UTF-8 bytes go to
        // SecureRandom's constructor.
        kgen.init(KEY_LEN, if (null == seed || "" == seed) SecureRandom() else SecureRandom(seed.toByteArray(charset("utf-8"))))

        // 生成密匙
        val skey: SecretKey = kgen.generateKey()

        // 返回密匙
        return encodeBase64String(skey.getEncoded())
    }

    fun encodeBase64String(binaryData: ByteArray?): String {
        // Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline, so the JSON
        // built from this output carries "\n" characters.
        return Base64.encodeToString(binaryData, Base64.DEFAULT)
    }

    fun decodeBase64(base64Data: ByteArray?): ByteArray {
        return Base64.decode(base64Data, Base64.DEFAULT)
    }

    /**
     *  AES报文加密，结果保存到 data 和 key，组成请求报文，data为加密的报文、key 为 aeskey 加密的字段
     * @param content 入参内容，缺少nonceStr时补充，签名后加密
     * @param appSecret appSecret
     * @return String:
     */
    @Throws(Exception::class)
    fun encrypt(content: String?, appSecret: String?, aesKey: String): String {

        // Parsing runs outside the try, so malformed JSON escapes as Gson's own exception rather
        // than the wrapped message.
        val data: MutableMap<String, String> = GSON.fromJson(content, MAP_STRING_TYPE)
        var nonceStr=data[FIELD_NONCESTR]
        if (TextUtils.isEmpty(nonceStr)){
            // A nonce is added only when missing or empty, so a caller-supplied nonce is kept and
            // signed.
            data[FIELD_NONCESTR] = generateNonceStr()
        }

        try {
            // 数据加签
            val sign = generateSignature(data, appSecret!!)
            data[FIELD_SIGN] = sign
            val dataReqStr = GSON.toJson(data)
            // AES加密
            val encData = aesEncrypt(dataReqStr, aesKey)
            // aesKey is encrypted with appSecret as the AES key, so appSecret must also have a
            // valid AES key length.
            val encKey = aesEncrypt(aesKey, appSecret)
            val rtnData = HashMap<String, String?>()
            rtnData[FIELD_DATA] = encData
            rtnData[FIELD_KEY] = encKey
            return GSON.toJson(rtnData)
        } catch (e: Exception) {
            Log.e("zy",e.message + e.cause  + e.stackTrace)
            // Every failure, including a null appSecret, becomes this one message; the cause is
            // only logged.
            throw Exception("报文加密失败")
        }

    }

    /**
     * 对加密报文解密，再签名校验
     * @param content 返回内容
     * @param appSecret appSecret
     * @return String:
     */
    @Throws(Exception::class)
    fun decrypt(content: String?, appSecret: String, aesKey: String?): String? {
        val data: Map<String, String> = GSON.fromJson(content, MAP_STRING_TYPE)
        // Only the data field is read; the key field that encrypt produces is not used here, so
        // the caller supplies aesKey.
        val encryptedData = data[FIELD_DATA]
        // 对RTN_DATA部分内容进行签名验证
        try {
            val decryptData = aesDecrypt(encryptedData, aesKey)
            val decMapData: Map<String, String> = GSON.fromJson(decryptData, MAP_STRING_TYPE)
            if (!isSignatureValid(decMapData, appSecret)) {
                throw Exception("签名校验失败")
            }
            // The returned string is the decrypted JSON exactly as sent, including sign and
            // nonceStr.
            return decryptData
        } catch (e: Exception) {
            Log.e("zy",e.message.toString())
            // A signature mismatch and a decryption or parsing error all surface as the same
            // exception.
            throw Exception("签名校验失败")
        }
    }

    /**
     * 验证签名
     * @param data 交易参数
     * @param key 密钥
     * @Throws Exception
     * @return boolean
     */
    @Throws(Exception::class)
    fun isSignatureValid(data: Map<String, String>, key: String): Boolean {
        if (data.containsKey(FIELD_SIGN_TYPE)) {
            val signTypeParam = data[FIELD_SIGN_TYPE]
            if (!TextUtils.isEmpty(signTypeParam)) {
                val signType: SignType = SignType.valueOf(signTypeParam!!)
                if (SignType.HMACSHA256 == signType) {
                    return isSignatureValid(data, key, SignType.HMACSHA256)
                }
            }
        }
        return isSignatureValid(data, key, SignType.MD5)
    }

    /**
     * 验证签名
     * @param data 交易参数
     * @param key 密钥
     * @param signType 类型
     * @Throws Exception
     * @return boolean
     */
    @Throws(Exception::class)
    fun isSignatureValid(data: Map<String, String>, key: String, signType: SignType): Boolean {
        // A message without a sign field counts as invalid rather than raising an exception.
        if (!data.containsKey(FIELD_SIGN)) {
            return false
        }
        val sign = data[FIELD_SIGN]
        val genSign = generateSignature(data, key, signType)
        // The comparison is case-sensitive, and both generators produce uppercase hex, so a
        // lowercase sign fails.
        val result=genSign == sign
        if (!result)
        {Log.e("zy",genSign+signType+sign)
        }
        return result
    }

}
