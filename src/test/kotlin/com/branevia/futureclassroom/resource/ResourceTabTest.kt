/*
 * Drives MainActivity's Resources tab through MainOnResource under Robolectric. Each test checks
 * two things: the names shown by the page's ResourceAdapter, and the requests StandInServer
 * recorded. setUp logs in through TestSession before any test builds the activity. Each test keeps
 * its MainOnResource in main so tearDown can close it before the session is torn down. Between
 * actions the tests pump the main looper with pumpUntil or pumpFor until the adapter reaches the
 * expected names. Deletions are confirmed in the list and again in ResourceStore.
 */
package com.branevia.futureclassroom.resource

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.toastTexts
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ResourceStore
import standin.StandInServer

/** Public and own lists (search, filter, more), pin, delete. */
@RunWith(RobolectricTestRunner::class)
class ResourceTabTest {
    /**
     * Holds the activity wrapper built by the running test so tearDown can close it. It stays null
     * if a test fails before building one, and closing is then skipped.
     */
    private var main: MainOnResource? = null

    @Before
    fun setUp() {
        TestSession.login()
        // Set before the test builds MainActivity, so the activity starts with this flag already
        // true.
        GlobalData.setEnterAppFromStartUpActivity(true)
    }

    @After
    fun tearDown() {
        // Closes the activity before the session goes. close swallows any failure from pause, stop
        // or destroy, so TestSession.tearDown still runs.
        main?.close()
        TestSession.tearDown()
    }

    /**
     * The names the public list should show. Tests compare them as sets or by size, so the order
     * the server returns does not matter.
     */
    private val publicSeed = listOf("三角形面积", "校园风景", "课堂笔记", "期中试卷", "我的教案")

    @Test
    fun publicListSearchFilterAndMore() {
        val m = MainOnResource().also { main = it }
        val page = m.publicPage()!!
        pumpUntil("public list") { m.names(page).toSet() == publicSeed.toSet() }
        // The public list's request must carry authority 1 and an empty create_id, so it is not
        // narrowed to one owner.
        assertTrue(StandInServer.requestsTo("/api/resource/resource").any { it.params["authority"] == "1" && it.params["create_id"] == "" })

        // search box: typing sends the keyword
        val search = page.requireView().findViewById<EditText>(R.id.etSearch)
        search.setText("三角")
        // Fires the search action as the keyboard's search key would, after setText has already
        // triggered a request of its own.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        pumpUntil("search result") { m.names(page) == listOf("三角形面积") }
        // typing and the search key each ask; both answers land before the box is cleared
        pumpUntil("both searches") { StandInServer.requestsTo("/api/resource/resource").count { it.params["keyword"] == "三角" } == 2 }
        // Gives 500 ms of looper clock for late responses to settle before the box is emptied.
        pumpFor(500)

        // filter drawer: type "图片" (3)
        search.setText("")
        // Emptying the box asks again. Waiting for all five names gives the filter a full list to
        // narrow.
        pumpUntil("all again") { m.names(page).size == publicSeed.size }
        page.requireView().findViewById<View>(R.id.ivFilter).performClick()
        // The type list lives in MainActivity's layout, not in the page, so it is found through
        // the activity.
        val types = m.activity.findViewById<View>(R.id.llRecyclerContain).findViewById<RecyclerView>(R.id.recycler)
        pumpUntil("filter types") { types.childCount == 5 }
        val photo = (0 until types.childCount).map { types.getChildAt(it).findViewById<CheckBox>(R.id.cbFilterType) }
            .first { it.text == "图片" }
        photo.performClick()
        // Ticking the picture type leaves only the one seeded picture.
        pumpUntil("filtered list") { m.names(page) == listOf("校园风景") }
        // The filtered request must keep authority 1 alongside file_type 3, so filtering does not
        // drop the public scope.
        assertTrue(StandInServer.requestsTo("/api/resource/resource").any { it.params["file_type"] == "3" && it.params["authority"] == "1" })

        // load more asks for page 2; an empty page 2 leaves the list as it was
        page.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        pumpUntil("page 2 request") { StandInServer.requestsTo("/api/resource/resource").any { it.params["page"] == "2" } }
        pumpFor(500)
        // The list was neither cleared nor duplicated by the empty second page.
        assertEquals(listOf("校园风景"), m.names(page))
    }

    @Test
    fun mineListShowsOnlyMyResources() {
        val m = MainOnResource().also { main = it }
        m.showMine()
        val page = m.minePage()!!
        pumpUntil("mine list") { m.names(page).toSet() == setOf("我的教案", "板书照片") }
        // The newest request with authority 0 is taken, in case the mine page loaded more than
        // once.
        val sent = StandInServer.requestsTo("/api/resource/resource").last { it.params["authority"] == "0" }
        // The mine list is scoped by create_id, which must equal the logged-in USER_ID as a
        // string.
        assertEquals(GlobalData.UserInfo.USER_ID.toString(), sent.params["create_id"])
    }

    @Test
    fun pinMovesTheItemUpAndMarksIt() {
        val m = MainOnResource().also { main = it }
        val page = m.publicPage()!!
        pumpUntil("public list") { m.names(page).size == publicSeed.size }
        // row scrolls the item into view first, so its views exist. tvCancelTop toggles pinning on
        // that row.
        m.row(page, "课堂笔记.txt").findViewById<View>(R.id.tvCancelTop).performClick()
        pumpUntil("pinned first") { m.names(page).firstOrNull() == "课堂笔记" }
        val row = m.row(page, "课堂笔记.txt")
        // ivEndIcon is the pin mark: VISIBLE after pinning and GONE after unpinning.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ivEndIcon).visibility)
        assertTrue(toastTexts().contains(RuntimeEnvironment.getApplication().getString(R.string.open_top_success)))

        // and back
        row.findViewById<View>(R.id.tvCancelTop).performClick()
        // A second click on the same control unpins, and the item no longer leads the list.
        pumpUntil("unpinned") { m.names(page).firstOrNull() != "课堂笔记" }
        assertEquals(View.GONE, m.row(page, "课堂笔记.txt").findViewById<View>(R.id.ivEndIcon).visibility)
    }

    @Test
    fun deleteBySwipeAndBySelection() {
        val m = MainOnResource().also { main = it }
        m.showMine()
        val page = m.minePage()!!
        pumpUntil("mine list") { m.names(page).size == 2 }

        // swipe menu: delete, then confirm
        val delete = m.row(page, "板书照片.png").findViewById<android.widget.TextView>(R.id.tvDelete)
        // The first click only arms the button. Its text becomes resource_sure_delete, and nothing
        // is sent yet.
        delete.performClick()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.resource_sure_delete), delete.text.toString())
        // The second click on the armed button performs the delete.
        delete.performClick()
        pumpUntil("swipe delete") { m.names(page) == listOf("我的教案") }
        // The item must be gone from the server's store as well as from the adapter.
        assertNull(ResourceStore.resources.firstOrNull { it.name == "板书照片" })

        // select mode from the menu, tick the row, MainActivity's delete bar deletes it
        m.resource().requireView().findViewById<View>(R.id.ivAdd).performClick()
        // The add menu is a PopupWindow. Robolectric's shadow application returns the latest one
        // shown.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.tvSelectFile).performClick()
        assertTrue(m.resource().isSelectMode)
        m.row(page, "我的教案.pdf").findViewById<View>(R.id.cbSelectItem).performClick()
        val deleteBar = m.activity.findViewById<View>(R.id.tvResourceDelete)
        // Ticking a row enables MainActivity's delete bar.
        assertTrue(deleteBar.isEnabled)
        deleteBar.performClick()
        pumpUntil("selection delete") { m.names(page).isEmpty() }
        // A finished delete by selection leaves select mode.
        assertFalse(m.resource().isSelectMode)
        assertEquals(0, ResourceStore.resources.count { it.name == "我的教案" })
    }

    /** A row ticked by hand, then select all, then that row unticked: only the other row goes. */
    @Test
    fun untickingARowAfterSelectAllKeepsIt() {
        val m = MainOnResource().also { main = it }
        m.showMine()
        val page = m.minePage()!!
        pumpUntil("mine list") { m.names(page).size == 2 }
        m.resource().requireView().findViewById<View>(R.id.ivAdd).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.tvSelectFile).performClick()
        m.row(page, "我的教案.pdf").findViewById<View>(R.id.cbSelectItem).performClick()
        val all = m.activity.findViewById<CheckBox>(R.id.cbAllSelect)
        // isPressed is true only for this click and reset right after, so any check of the box's
        // pressed state sees it pressed for this click alone.
        all.isPressed = true
        all.performClick()
        all.isPressed = false
        pumpFor(300)
        // Unticking the hand-ticked row after select all must drop it from the selection while the
        // other row stays selected.
        m.row(page, "我的教案.pdf").findViewById<View>(R.id.cbSelectItem).performClick()
        m.activity.findViewById<View>(R.id.tvResourceDelete).performClick()
        pumpUntil("selection delete") { m.names(page) == listOf("我的教案") }
        // The unticked row survives both in the list and in ResourceStore.
        assertEquals(1, ResourceStore.resources.count { it.name == "我的教案" })
    }
}
