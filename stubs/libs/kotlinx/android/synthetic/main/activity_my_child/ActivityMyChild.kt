// Stands in for the Kotlin Android Extensions synthetic views of layout activity_my_child.
package kotlinx.android.synthetic.main.activity_my_child

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.welnoto.ischool.R
import com.welnoto.ischool.view.TitleView

/**
 * Uncached, and !! throws where the plugin's cached lookup gives null.
 */
val Activity.titleBar: TitleView
    get() = findViewById<TitleView>(R.id.titleBar)!!

val Activity.child_list_recyclerView: RecyclerView
    get() = findViewById<RecyclerView>(R.id.child_list_recyclerView)!!

val Activity.child_list_swipeRefreshLayout: SwipeRefreshLayout
    get() = findViewById<SwipeRefreshLayout>(R.id.child_list_swipeRefreshLayout)!!
