/*
 * Robolectric tests of the More Apps flow. They cover the title screen's parents' gate that asks
 * for a birth year, the catalogue list fetched from the stub catalogue server, switching its
 * language, the error view and pull-to-refresh while the server is down, and the footer's share,
 * support and store actions. moreApps() opens the screen directly with the intent the gate would
 * send. rows() reads back what the list shows as text, so assertions compare whole rows.
 */
package com.alvilix.androiditwt

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alvilix.events.RxEvent
import com.alvilix.moreapps.MoreApps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MoreAppsTest {

    @After
    fun close() {
        // Restarts the catalogue server in case a test stopped it; startServers ignores a server
        // that is still bound.
        Host.startServers()
        Game.close()
    }

    /** The title screen's More apps button, and the parents' gate it opens. */
    private fun gate(title: WordsTrain): Dialog {
        title.findViewById<View>(R.id.more_apps).performClick()
        return ShadowDialog.getLatestDialog()
    }

    private fun answer(gate: Dialog, age: Int) {
        // Answers with the current year minus the age, so the result depends on the age and not on
        // the year the tests run.
        gate.findViewById<EditText>(R.id.pinGroup).setText((Calendar.getInstance().get(Calendar.YEAR) - age).toString())
        Host.idle(100)
    }

    private fun moreApps(): MoreApps {
        Host.startServers()
        val title = Game.title()
        // Same package and langCode extra as the intent the gate starts, which the first test
        // checks.
        val intent = Intent(title, MoreApps::class.java).setPackage(title.packageName).putExtra("langCode", "it")
        // Waits until rows appear, because the catalogue arrives from the stub server
        // asynchronously.
        return Game.open(MoreApps::class.java, intent).also { Host.waitFor { rows(it).isNotEmpty() } }
    }

    private val MoreApps.list get() = findViewById<RecyclerView>(R.id.apps_rv)

    /** What the list shows: each group's title with its apps' names, then the footer's name. */
    private fun rows(moreApps: MoreApps): List<String> {
        // Idling lets the list lay out, so view holders exist for
        // findViewHolderForAdapterPosition.
        Host.idle(100)
        val list = moreApps.list
        // mapNotNull drops positions without a laid-out holder. Only the footer row has
        // this_nameTextView, and its name comes back prefixed with "footer".
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }.map { row ->
            row.findViewById<TextView>(R.id.this_nameTextView)?.let { return@map "footer " + it.text }
            val apps = row.findViewById<RecyclerView>(R.id.recyclerView)
            // The group title joined with its inner list's laid-out children, so only apps on
            // screen appear.
            row.findViewById<TextView>(R.id.snapTextView).text.toString() + ": " +
                (0 until apps.childCount).joinToString(", ") { apps.getChildAt(it).findViewById<TextView>(R.id.nameTextView).text }
        }
    }

    @Test
    fun aBirthYearOf13To100OpensMoreAppsInItalian() {
        val title = Game.title()
        // Age 13, the lowest accepted.
        answer(gate(title), 13)
        val started = shadowOf(title).nextStartedActivity
        assertEquals(MoreApps::class.java.name, started.component!!.className)
        assertEquals(listOf(title.packageName, "it"), listOf(started.`package`, started.getStringExtra("langCode")))
    }

    @Test
    fun anyOtherYearOrCancelClosesTheGateAndOpensNothing() {
        val title = Game.title()
        // 12 and 101 lie just outside the accepted range on each side, and both close the gate.
        for (age in listOf(12, 101)) {
            val gate = gate(title)
            answer(gate, age)
            assertFalse(gate.isShowing)
        }
        val gate = gate(title)
        gate.findViewById<View>(R.id.captcha_cancel).performClick()
        assertFalse(gate.isShowing)
        answer(gate(title), 100)
        // The second read is null, so the age-100 answer started the only activity; the earlier
        // answers and cancel started none.
        assertEquals(MoreApps::class.java.name, shadowOf(title).nextStartedActivity.component!!.className)
        assertNull(shadowOf(title).nextStartedActivity)
    }

    @Test
    fun theCatalogueShowsAGroupPerRowWithThisAppInTheFooterOnly() {
        val moreApps = moreApps()
        assertEquals(moreApps.getString(R.string.more_apps), moreApps.supportActionBar!!.title)
        // Two groups, then the footer; this app shows only in the footer row.
        assertEquals(listOf("Giochi di parole: Lettere, Numeri", "Colori e forme: Colori, Forme", "footer Treno delle parole"), rows(moreApps))
        val app = moreApps.list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        // One tap publishes exactly one AppClickEvent and opens the store page for that app's ID.
        assertEquals(1, Game.published(RxEvent.AppClickEvent::class.java) { app.performClick() }.size)
        assertTrue(shadowOf(moreApps).nextStartedActivity.data.toString().contains("id=com.alvilix.itletters"))
        moreApps.onSupportNavigateUp()
        assertTrue(moreApps.isFinishing)
    }

    @Test
    fun anotherLanguageFromTheMenuFetchesItsCatalogue() {
        val moreApps = moreApps()
        assertEquals("Italiano", moreApps.menu.findItem(R.id.thisLang).title)
        // Choosing English starts a new fetch; the wait polls until the first group title is the
        // English one.
        moreApps.onOptionsItemSelected(RoboMenuItem(R.id.en))
        Host.waitFor { rows(moreApps).firstOrNull()?.startsWith("Word games") == true }
        assertEquals("English", moreApps.menu.findItem(R.id.thisLang).title)
        // The English groups and apps differ from the Italian ones, which shows the list was
        // fetched again and not just relabelled.
        assertEquals(listOf("Word games: Letters", "Colours and shapes: Colours, Shapes, Animals", "footer Words Train"), rows(moreApps))
    }

    @Test
    fun theErrorViewRetriesUntilTheServerAnswersAndPullingRefetches() {
        val moreApps = moreApps()
        Host.stopCatalogue()
        val refresh = moreApps.findViewById<SwipeRefreshLayout>(R.id.refresh_apps)
        // Reflection reaches SwipeRefreshLayout's private listener, so a pull runs without a swipe
        // gesture.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").also { it.isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener
        pull.onRefresh()
        val error = moreApps.findViewById<ViewGroup>(R.id.errorView)
        // With the catalogue down, the fetch fails: the error view shows, the list hides and the
        // spinner stops.
        Host.waitFor { error.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, moreApps.list.visibility)
        assertFalse(refresh.isRefreshing)
        // The server is back before retry is pressed; retry is the error view's first Button
        // child.
        Host.startServers()
        (0 until error.childCount).map { error.getChildAt(it) }.first { it is Button }.performClick()
        // Retrying hides the error view and refills all three rows.
        Host.waitFor { error.visibility == View.GONE && rows(moreApps).size == 3 }
        assertEquals(View.VISIBLE, moreApps.list.visibility)
        assertEquals(3, rows(moreApps).size)
    }

    @Test
    fun theFooterSharesAsksForSupportAndOpensTheStorePage() {
        val moreApps = moreApps()
        // Position 2 is the footer, after the two groups.
        val footer = moreApps.list.findViewHolderForAdapterPosition(2)!!.itemView
        footer.findViewById<View>(R.id.share_button).performClick()
        // Share goes through a chooser whose inner text is share_message followed by the package
        // name.
        val share = shadowOf(moreApps).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(moreApps.getString(R.string.share_message) + moreApps.packageName,
            share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        footer.findViewById<View>(R.id.support_button).performClick()
        // Support also sits inside a chooser; the inner intent is a SENDTO with a mailto address.
        val support = shadowOf(moreApps).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto"), listOf(support.action, support.data!!.scheme))
        assertEquals(1, Game.published(RxEvent.AppClickEvent::class.java) { footer.performClick() }.size)
        // A tap on the footer opens this app's own store page.
        assertTrue(shadowOf(moreApps).nextStartedActivity.data.toString().contains("id=" + moreApps.packageName))
    }
}
