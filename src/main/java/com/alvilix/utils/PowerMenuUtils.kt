/*
 * Builds the two popup menus used for choosing a font and a level. Both share one look: 10f corner
 * radius, 10f shadow, no dimmed background and 1-pixel dividers. Each takes a LifecycleOwner, so
 * the popup follows that owner's lifecycle, and a click listener that receives the chosen
 * PowerMenuItem with its position. Colors come partly from this app's resources and partly from
 * the captchadialog module's resources.
 */
package com.alvilix.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import com.alvilix.androiditwt.R
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

import java.util.ArrayList

import kotlin.collections.toMutableList

object PowerMenuUtils {

    /**
     * Adds one item per entry of the font_names array, in array order, so an item's position
     * equals its array index, and no item starts out selected. Normal and selected text share one
     * color from the captchadialog module, so a selection shows only as the grey row background.
     * setFocusable(true) lets the popup take focus while it is shown.
     */
    fun getFontMenu(context: Context, lifecycleOwner: LifecycleOwner, onMenuItemClickListener: OnMenuItemClickListener<PowerMenuItem>): PowerMenu {
        val list = context.resources.getStringArray(R.array.font_names).toMutableList()
        val itemList = ArrayList<PowerMenuItem>()
        for (s in list)
            itemList.add(PowerMenuItem(s, false))

        val powerMenu = PowerMenu.Builder(context)
                .addItemList(itemList)
                .setLifecycleOwner(lifecycleOwner)
                .setAnimation(MenuAnimation.ELASTIC_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setTextColor(ContextCompat.getColor(context, com.galvivia.captchadialog.R.color.button_default_color))
                .setSelectedTextColor(ContextCompat.getColor(context, com.galvivia.captchadialog.R.color.button_default_color))
                .setMenuColor(Color.WHITE)
                .setShowBackground(false)
                .setFocusable(true)
                .setSelectedMenuColor(ContextCompat.getColor(context, R.color.material_color_grey_300))
                .setDividerHeight(1)
                .setDivider(ColorDrawable(ContextCompat.getColor(context, R.color.material_color_grey_300)))
                .setOnMenuItemClickListener(onMenuItemClickListener)
                .build()
        return powerMenu
    }

    fun getLevelMenu(context: Context, lifecycleOwner: LifecycleOwner, onMenuItemClickListener: OnMenuItemClickListener<PowerMenuItem>): PowerMenu {
        // Five fixed items for level1 to level5 sit at positions 0 to 4, with the first marked
        // selected. Rows use the action bar colors, and the selected row shows white text on the
        // captchadialog button color. Unlike the font menu, no divider drawable is set, so only
        // the divider height is given.
        val powerMenu = PowerMenu.Builder(context)
                .addItem(PowerMenuItem(context.getString(R.string.level1), true))
                .addItem(PowerMenuItem(context.getString(R.string.level2), false))
                .addItem(PowerMenuItem(context.getString(R.string.level3), false))
                .addItem(PowerMenuItem(context.getString(R.string.level4), false))
                .addItem(PowerMenuItem(context.getString(R.string.level5), false))
                .setLifecycleOwner(lifecycleOwner)
                .setAnimation(MenuAnimation.ELASTIC_TOP_LEFT)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setShowBackground(false)
                .setTextColor(ContextCompat.getColor(context, R.color.action_bar_text_color))
                .setSelectedTextColor(Color.WHITE)
                .setMenuColor(ContextCompat.getColor(context, R.color.action_bar_color))
                .setSelectedMenuColor(ContextCompat.getColor(context, com.galvivia.captchadialog.R.color.button_default_color))
                .setDividerHeight(1)
                .setOnMenuItemClickListener(onMenuItemClickListener)
                .build()
        return powerMenu
    }

}
