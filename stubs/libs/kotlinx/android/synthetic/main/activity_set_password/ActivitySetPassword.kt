// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_set_password
// (compiler-plugin output): each view looked up by its id.
package kotlinx.android.synthetic.main.activity_set_password

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.welnoto.ischool.R
import com.welnoto.ischool.view.TitleView

/**
 * Every read runs findViewById, and !! throws on a missing view, where the plugin caches views and
 * yields null.
 */
val Activity.titleBar: TitleView get() = findViewById<TitleView>(R.id.titleBar)!!
val Activity.title_view: TextView get() = findViewById<TextView>(R.id.title_view)!!
val Activity.title_tips_view: TextView get() = findViewById<TextView>(R.id.title_tips_view)!!
val Activity.phone_edit_text: EditText get() = findViewById<EditText>(R.id.phone_edit_text)!!
val Activity.edit_line: View get() = findViewById<View>(R.id.edit_line)!!
val Activity.send_sms_btn: Button get() = findViewById<Button>(R.id.send_sms_btn)!!
val Activity.count_down_timer: TextView get() = findViewById<TextView>(R.id.count_down_timer)!!
val Activity.sms_01: EditText get() = findViewById<EditText>(R.id.sms_01)!!
val Activity.sms_06: EditText get() = findViewById<EditText>(R.id.sms_06)!!
val Activity.new_pwd_edit: EditText get() = findViewById<EditText>(R.id.new_pwd_edit)!!
val Activity.confirm_new_pwd_edit: EditText get() = findViewById<EditText>(R.id.confirm_new_pwd_edit)!!
