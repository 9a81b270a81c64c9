/*
 * Shows other apps in groups, fetched from a server URL built from the current language code. The
 * server reply is parsed into MoreAppsController groups, and each non-empty group becomes a Snap
 * in the SnapAdapter. The entry whose storeID matches the intent's package is set as the footer.
 * The companion fields appPackage and lang are set in onCreate before the first fetch. Choosing a
 * language from the menu, pulling to refresh and tapping retry on the error view all fetch the
 * list again.
 */
package com.alvilix.moreapps

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.alvilix.moreapps.models.Apps
import com.alvilix.moreapps.models.MoreAppsController
import com.alvilix.moreapps.utils.MyHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams
import cz.msebera.android.httpclient.Header
import kotlinx.android.synthetic.main.activity_more_apps.*
import java.util.ArrayList

class MoreApps : AppCompatActivity() {
    lateinit var menu: Menu
    lateinit var thisApp: Apps

    /**
     * Holds the most recent successfully parsed list of groups.
     */
    private var controller: List<MoreAppsController> = ArrayList()
    var snapAdapter = SnapAdapter()
    companion object {
        // Companion fields are shared by every instance and must be set before getApps or
        // getThisApp reads them.
        lateinit var appPackage: String
        lateinit var lang: String
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_apps)
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.more_apps)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The package picks out this app's own entry in the listing, so the activity throws
        // instead of running without it.
        if (intent.getPackage() == null) throw Exception("Package not defined to used for More Apps feature.")
        appPackage = intent.getPackage()!!
        lang = intent.getStringExtra("langCode") ?: "en"
        getApps()
        refresh_apps.setOnRefreshListener { getApps() }
        errorView.setRetryListener { getApps() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_more_apps, menu)
        this.menu = menu
        // lang is looked up as a string resource name. If no such resource exists, getIdentifier
        // returns 0 and getString throws.
        menu.findItem(R.id.thisLang).title = getString(getResID(lang, "string", this))
        return true
    }

    /**
     * The string behind code becomes lang, which fills the URL and is later looked up as a
     * resource name. The string behind title becomes the menu label. The list is then fetched
     * again.
     */
    fun menuSelected(menu: Menu, code: Int, title: Int) {
        menu.findItem(R.id.thisLang).title = getString(title)
        lang = getString(code)
        getApps()
    }

    fun getResID(rawName: String, type: String, context: Context): Int {
        return context.resources.getIdentifier(rawName, type, context.packageName)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            // Tapping the current-language item only consumes the click.
            R.id.thisLang -> true
            R.id.en -> {
                menuSelected(menu, R.string.english, R.string.en)
                true
            }
            R.id.ar -> {
                menuSelected(menu, R.string.arabic, R.string.ar)
                true
            }
            R.id.de -> {
                menuSelected(menu, R.string.german, R.string.de)
                true
            }
            R.id.it -> {
                menuSelected(menu, R.string.italian, R.string.it)
                true
            }
            R.id.es -> {
                menuSelected(menu, R.string.spanish, R.string.es)
                true
            }
            R.id.fr -> {
                menuSelected(menu, R.string.french, R.string.fr)
                true
            }
            R.id.zh -> {
                menuSelected(menu, R.string.chinese, R.string.cn)
                true
            }
            R.id.ja -> {
                menuSelected(menu, R.string.japanese, R.string.jp)
                true
            }
            R.id.ru -> {
                menuSelected(menu, R.string.russian, R.string.ru)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Up navigation behaves like back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    //getting apps from server
    fun getApps() {
        val params = RequestParams()
        val string = resources.getString(R.string.url)
        // The url resource is a format string, and lang fills its placeholder, so each language
        // fetches its own list.
        val url = String.format(string, lang)
        MyHttpClient.get(this, url, params, object : AsyncHttpResponseHandler() {
            // Shows the spinner and the list and hides any earlier error before the request runs.
            override fun onStart() {
                refresh_apps.isRefreshing = true
                if (errorView.visibility == View.VISIBLE) {
                    errorView.visibility = View.GONE
                }
                apps_rv.visibility = View.VISIBLE
                super.onStart()
            }

            override fun onFinish() {
                // Runs after both success and failure, so the spinner always stops.
                refresh_apps.isRefreshing = false
                super.onFinish()
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?) {
                // A null body, a parse error or a failure inside doAction is only printed, and the
                // adapter keeps its earlier contents.
                try {
                    controller = MoreAppsController.parseJson(String(responseBody!!))
                    doAction(controller)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                Log.e("Response", "$responseBody $error")
                // On failure the error view replaces the list until a retry starts a new request.
                errorView.visibility = View.VISIBLE
                apps_rv.visibility = View.INVISIBLE
            }
        })
    }

    //controlling the actions of the adapter for the apps
    fun doAction(controllers: List<MoreAppsController>?) {
        // Clearing first keeps repeated fetches from piling up groups. The adapter and layout
        // manager are attached again on every load.
        snapAdapter.clearAdapter()
        setupAdapter()
        // A null list throws here, and the catch in onSuccess absorbs it.
        for (i in controllers!!) {
            addToAdapter(i)
        }
        // thisApp is lateinit. If no entry has matched appPackage in this or an earlier load,
        // reading it throws, and onSuccess catches that too.
        snapAdapter.setFooter(thisApp)
        snapAdapter.notifyDataSetChanged()
    }

    fun setupAdapter() {
        apps_rv.adapter = snapAdapter
        apps_rv.layoutManager = LinearLayoutManager(this)
        apps_rv.setHasFixedSize(true)

    }

    fun addToAdapter(controller: MoreAppsController) {
        // Empty groups get no Snap and are not searched for this app.
        if (controller.apps.isNotEmpty()) {
            val apps = controller.apps
            getThisApp(apps)
            snapAdapter.addSnap(Snap(Gravity.START, controller.groupName, controller.apps))
        }
    }

    //Finding this app's own entry among the listed apps
    fun getThisApp(list: List<Apps>) {
        // Every entry is checked, so if several match, the last one is kept.
        for (i in list) {
            if (i.storeID == appPackage) {
                thisApp = i
            }
        }
    }
}
