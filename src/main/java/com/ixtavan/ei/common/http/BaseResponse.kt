/*
 * Gson maps a response's data, transport, code and msg fields onto this generic wrapper.
 */
package com.ixtavan.ei.common.http

import com.google.gson.annotations.SerializedName

open class BaseResponse<T> {
  @SerializedName("data")
  var data: T? = null
  @SerializedName("transport")
  var transport: CommonPopWindow? = null
  @SerializedName("code")
  var code = ""
  @SerializedName("msg")
  var msg = ""
}
