/*
 * Gives each subclassing activity a context that carries the LocaleManager locale and is then
 * wrapped for ViewPump font interception.
 */
package com.alvilix.androiditwt

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.alvilix.utils.LocaleManager
import io.github.inflationx.viewpump.ViewPumpContextWrapper

open class BaseActivity : AppCompatActivity(){

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleManager.setLocale(newBase!!)))
    }
}
