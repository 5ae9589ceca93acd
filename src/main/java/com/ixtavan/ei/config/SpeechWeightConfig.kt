/*
 * Three weights for fluency, integrity and pronunciation, defaulting to 0.2, 0.5 and 0.3, which
 * sum to 1.0.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName

data class SpeechWeightConfig(
    @SerializedName("fluency") val fluency: Double = 0.2,
    @SerializedName("integrity") val integrity: Double = 0.5,
    @SerializedName("pronunciation") val pronunciation: Double = 0.3
)
