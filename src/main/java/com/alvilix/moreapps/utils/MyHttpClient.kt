/*
 * One AsyncHttpClient shared by the whole process. get hands each request to it, and the result
 * comes back asynchronously through the response handler.
 */
package com.alvilix.moreapps.utils

import android.content.Context
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams

object MyHttpClient {

    private val client = AsyncHttpClient()

    fun get(context: Context, url: String, params: RequestParams, responseHandler: AsyncHttpResponseHandler) {
        client.get(context, url, params, responseHandler)
    }
}
