/*
 * Gson model of a mask-creation reply; fields missing from the JSON keep their defaults: false,
 * false and "".
 */
package com.fendarel.utils.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateMaskRes {
    @SerializedName("sourceCached")
    @Expose
    var isSourceCached = false

    @SerializedName("success")
    @Expose
    var success = false

    @SerializedName("errorMessage")
    @Expose
    var errorMessage = ""

}
