/*
 * Gson model of an upload reply; a missing userId stays null, and the other fields default to
 * false or "".
 */
package com.fendarel.utils.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadRes {
    @SerializedName("success")
    @Expose
    var success = false

    @SerializedName("userId")
    @Expose
    var userId: String? = null

    @SerializedName("contentType")
    @Expose
    var contentType = ""

    @SerializedName("errorMessage")
    @Expose
    var errorMessage = ""
}
