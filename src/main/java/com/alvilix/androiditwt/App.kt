/*
 * Sets up process-wide state: the locale is applied when the base context is attached and again on
 * every configuration change. At creation a ViewPump interceptor gives inflated views a default
 * font, with the fontPath attribute as the per-view override.
 */
package com.alvilix.androiditwt

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import androidx.multidex.MultiDex
import com.blankj.utilcode.util.Utils
import com.alvilix.utils.LocaleManager
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class App : Application() {
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installed here, before onCreate, so classes in secondary dex files can load during the
        // rest of startup.
        MultiDex.install(this)
        LocaleManager.setLocale(base!!)
    }

    override fun onCreate() {
        super.onCreate()

        Utils.init(this)

        // Installed once for the process, but it only affects inflation in contexts wrapped by
        // ViewPumpContextWrapper, as BaseActivity does.
        ViewPump.init(ViewPump.builder()
            .addInterceptor(CalligraphyInterceptor(
                CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/source_sans_pro.otf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()))
            .build())
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        LocaleManager.setLocale(this)
    }
}
