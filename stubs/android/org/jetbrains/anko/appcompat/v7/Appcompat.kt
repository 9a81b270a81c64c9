/*
 * Stand-in for Anko's appcompat alert factory (not served here): builds an androidx AlertDialog.
 */
package org.jetbrains.anko.appcompat.v7

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.AlertBuilderFactory

object Appcompat : AlertBuilderFactory<AlertDialog> {
    override fun create(ctx: Context, title: CharSequence?, message: CharSequence): AlertBuilder<AlertDialog> =
        AppcompatAlertBuilder(ContextThemeWrapper(ctx, 0), title, message)
}

private class AppcompatAlertBuilder(
    override val ctx: Context,
    private val title: CharSequence?,
    private val message: CharSequence
) : AlertBuilder<AlertDialog> {
    private val buttons = ArrayList<(AlertDialog.Builder) -> Unit>()

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        buttons.add { it.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) } }
    }

    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        buttons.add { it.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) } }
    }

    // Built only here, so a theme that the caller set on ctx applies to the dialog.
    override fun show(): AlertDialog {
        val builder = AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
        buttons.forEach { it(builder) }
        return builder.show()
    }
}
