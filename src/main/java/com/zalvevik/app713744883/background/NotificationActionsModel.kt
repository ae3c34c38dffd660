/*
 * Holds one notification action read by Gson, mapping short JSON keys onto fields; only id is
 * public.
 */
package com.zalvevik.app713744883.background

import com.google.gson.annotations.SerializedName

data class NotificationActionsModel(
    @SerializedName("l")
    private val l: String,
    @SerializedName("dl")
    private val dl: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("ico")
    private val ico: String
)
