// Stands in for the Kotlin Android Extensions synthetic views of layout layout_item_child_new, read from a View.
package kotlinx.android.synthetic.main.layout_item_child_new.view

import android.view.View
import com.welnoto.ischool.R

val View.select_icon: View
    get() = findViewById<View>(R.id.select_icon)!!
