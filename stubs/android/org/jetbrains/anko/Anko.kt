/*
 * Stand-in for the parts of Anko (not served here) that the app calls: alert dialogs with positive and
 * negative buttons, and doAsync, which runs its task on a background thread.
 */
package org.jetbrains.anko

import android.content.Context
import android.content.DialogInterface
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context
    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun show(): D
}

interface AlertBuilderFactory<out D : DialogInterface> {
    fun create(ctx: Context, title: CharSequence?, message: CharSequence): AlertBuilder<D>
}

fun <D : DialogInterface> Context.alert(
    factory: AlertBuilderFactory<D>,
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<D>.() -> Unit)? = null
): AlertBuilder<D> {
    val builder = factory.create(this, title, message)
    init?.invoke(builder)
    return builder
}

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> { context.task() }
}
