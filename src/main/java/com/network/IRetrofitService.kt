/*
 * Three multipart POST calls for Retrofit, each returning a Call that does nothing until it is
 * executed or enqueued. uploadImage sends the picture as a file part. createMask sends id,
 * mask_name and crop as text parts. removeMask sends only id.
 */
package com.network

import com.fendarel.utils.pojo.CreateMaskRes
import com.fendarel.utils.pojo.UploadRes

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

/**
 * The mask service. Each call takes its full address first, so the base URL given to Retrofit is
 * never used.
 */
interface IRetrofitService {
    @Multipart
    @POST
    fun uploadImage(@Url url: String, @Part file: MultipartBody.Part): Call<UploadRes>

    @Multipart
    @POST
    fun createMask(
        @Url url: String,
        @Part("id") id: RequestBody,
        @Part("mask_name") maskName: RequestBody,
        @Part("crop") crop: RequestBody
    ): Call<CreateMaskRes>

    @Multipart
    @POST
    fun removeMask(@Url url: String, @Part("id") id: RequestBody): Call<CreateMaskRes>
}
