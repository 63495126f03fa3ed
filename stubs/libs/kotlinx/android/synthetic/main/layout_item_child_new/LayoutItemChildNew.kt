// Stands in for the Kotlin Android Extensions synthetic views of layout layout_item_child_new (in a LayoutContainer).
package kotlinx.android.synthetic.main.layout_item_child_new

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.welnoto.ischool.R
import kotlinx.android.extensions.LayoutContainer

/**
 * Throws at once on a missing view; the plugin's property gives null.
 */
val LayoutContainer.child_list_item_name: TextView
    get() = containerView!!.findViewById<TextView>(R.id.child_list_item_name)!!

val LayoutContainer.child_list_item_avatar: ImageView
    get() = containerView!!.findViewById<ImageView>(R.id.child_list_item_avatar)!!

val LayoutContainer.child_List_item_layout: View
    get() = containerView!!.findViewById<View>(R.id.child_List_item_layout)!!
