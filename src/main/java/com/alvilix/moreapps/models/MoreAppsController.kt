/*
 * Gson reads each catalogue group into this class. parseJson turns a whole JSON array body into
 * the groups; its anonymous TypeToken keeps the element type, so Gson builds groups rather than
 * maps.
 */
package com.alvilix.moreapps.models

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * A named group of apps from the catalogue.
 */
class MoreAppsController {
    @SerializedName("GroupName")
    @Expose
    var groupName: String? = null

    @SerializedName("Apps")
    @Expose
    var apps: MutableList<Apps> = ArrayList()

    companion object {
        fun parseJson(response: String): List<MoreAppsController> {
            val listType = object : TypeToken<List<MoreAppsController>>() {}.type
            return Gson().fromJson(response, listType)
        }
    }
}
