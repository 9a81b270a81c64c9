/*
 * Holds interstitial ad timing values read from JSON and turns a JSON array of them into a list
 * with Gson.
 */
package com.alvilix.models

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class AdsTimeModel {
    @SerializedName("InterstitialAdDelay")
    @Expose
    var interstitialAdDelay: Int? = 45

    @SerializedName("InterstitialFailedDelay")
    @Expose
    var interstitialFailedDelay: Int? = 15

    @SerializedName("InterstitialFirstAdDelay")
    @Expose
    var interstitialFirstAdDelay: Int? = 15

    companion object {
        /**
         * The TypeToken keeps the List<AdsTimeModel> element type. With a no-argument constructor,
         * keys missing from an entry keep the 45/15/15 defaults, while an explicit JSON null sets
         * that field to null.
         */
        fun parseJson(response: String): List<AdsTimeModel> {
            val listType = object : TypeToken<List<AdsTimeModel>>() {}.type
            return Gson().fromJson(response, listType)
        }
    }
}
