// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_bind_card_scan
// (compiler-plugin output): each view looked up by its id.
package kotlinx.android.synthetic.main.activity_bind_card_scan

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.welnoto.ischool.R
import com.welnoto.ischool.view.TitleView

/**
 * Throws at once on a missing view; the plugin's property gives null.
 */
val Activity.titleBar: TitleView get() = findViewById<TitleView>(R.id.titleBar)!!
val Activity.text_name: TextView get() = findViewById<TextView>(R.id.text_name)!!
val Activity.scan_btn: Button get() = findViewById<Button>(R.id.scan_btn)!!
val Activity.bind_btn: Button get() = findViewById<Button>(R.id.bind_btn)!!
val Activity.edit_text_num: EditText get() = findViewById<EditText>(R.id.edit_text_num)!!
