package com.alvilix.androiditwt

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.alvilix.utils.LocaleManager

open class BaseActivity : AppCompatActivity(){

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }
}
