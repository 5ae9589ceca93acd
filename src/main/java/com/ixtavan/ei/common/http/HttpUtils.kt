/*
 * Builds a request's signed multipart fields: createPartMap merges the common parameters into the
 * caller's map, signs it with getSign and wraps each value as a UTF-8 text body. getSign joins the
 * non-null, non-empty parameters as sorted k=v& pairs, appends the sign secret and returns the MD5
 * hex; sha1Hex returns the lowercase hex SHA digest of a string.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.Md5Util
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import java.security.MessageDigest
import java.util.Arrays

object HttpUtils {

  @Throws(Exception::class)
  fun sha1Hex(str: String): String {
    var instance: MessageDigest? = null
    try {
      instance = MessageDigest.getInstance("SHA")
    } catch (e: Exception) {
      println(e.toString())
      e.printStackTrace()
      // A missing algorithm yields an empty string instead of an exception.
      return ""
    }

    val inStr = str.toByteArray(charset("UTF-8"))
    var md5: ByteArray? = null
    if (instance != null) {
      md5 = instance.digest(inStr)
    }
    val hexValue = StringBuffer()
    if (md5 == null) {
      return ""
    }
    for (i in md5.indices) {
      val `val` = md5[i].toInt() and 0xff
      // Each byte becomes two hex digits, e.g. 10 becomes "0a" and not "a".
      if (`val` < 16) {
        hexValue.append("0")
      }
      hexValue.append(Integer.toHexString(`val`))
    }
    return hexValue.toString()
  }


  fun getSign(reqParam: Map<String, String?>): String {
    val signStr = concatSignString(reqParam)
    val originMD5 = signStr + "YOUR_SIGN_SECRET"
    LoganUtils
        .logDebug("HttpUtils", "getSign signStr: $signStr")
    return Md5Util.md5Hex(originMD5)
  }

  private fun concatSignString(param: Map<String, Any?>): String {
    val paramsT = HashMap<String, Any>()
    for ((k, v) in param.entries) {
      if (v != null) {
        paramsT[k] = v
      }
    }
    val array = paramsT.keys.toTypedArray()
    // Sorting the keys makes the string independent of map order: {b=2, a=1, c=null} gives
    // "a=1&b=2&", the trailing '&' kept.
    Arrays.sort(array)

    val stringBuilder = StringBuilder()
    for (k in array) {
      val v = paramsT[k].toString()
      LoganUtils
          .logDebug("ApiInterceptor","concatSignString:k=$k,v=$v ")
      if (v.isNotEmpty()) {
        stringBuilder.append(k)
        stringBuilder.append("=")
        stringBuilder.append(v)
        stringBuilder.append("&")
      }
    }
    val sign = stringBuilder.toString()
    LoganUtils
        .logDebug("ApiInterceptor","concatSignString:sign = $sign ")
    return sign
  }


  fun createPartMap(map: MutableMap<String, String>): HashMap<String, RequestBody> {
    // Common parameters overwrite caller keys of the same name, and the caller's map still holds
    // them and the sign afterwards.
    map.putAll(CommonParams.commonParams)
    //添加公共参数之后计算sign
    map["sign"] = getSign(map)
    LoganUtils
        .logDebug("HttpUtils","createPartMap map[sign]: ${map["sign"]}")

    val requestBodyMap = HashMap<String, RequestBody>()
    for ((key, value) in map.entries) {
      val requestBody =
        RequestBody.create("text/plain;charset=UTF-8".toMediaTypeOrNull(), value)
      requestBodyMap[key] = requestBody
    }
    return requestBodyMap
  }
}
