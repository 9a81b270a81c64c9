package com.alvilix.moreapps.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One app of a More Apps group, as the catalogue server sends it.
 */
class Apps {
    @SerializedName("StoreID")
    @Expose
    var storeID: String? = null

    @SerializedName("AppName")
    @Expose
    var appName: String? = null

    @SerializedName("AppIcon")
    @Expose
    var appIcon: String? = null

    /**
     * Keeps 0.0 when the key is absent; an explicit null in the JSON sets it to null.
     */
    @SerializedName("AverageRating")
    @Expose
    var averageRating: Double? = 0.0
}
