/*
 * Shows a list of children, each with a name and an avatar, and passes a tapped child to the click
 * lambda given at construction. The adapter keeps the mutable list it was given, and setDate
 * replaces that list's contents in place before a full refresh. Each holder binds one item and
 * hides its selection icon.
 */
package com.welnoto.ischool.mvp.module.leavemsg

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.welnoto.ischool.R
import com.welnoto.ischool.extension.inflate
import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.util.GlideUtil
import com.welnoto.ischool.view.IconTextView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_item_child_new.*
import kotlinx.android.synthetic.main.layout_item_child_new.view.*

class LeaveMsgChildAdapter(private val childList: MutableList<NewChildInfo>,private val clickListener: (NewChildInfo) -> Unit)
    : RecyclerView.Adapter<LeaveMsgChildAdapter.ChildViewHolder>() {
    // Clears and then refills the list passed to the constructor, so that same list instance
    // changes. notifyDataSetChanged redraws every row because no diff is computed.
    fun setDate( child: List<NewChildInfo>){
        childList.clear()
        childList.addAll(child)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder
            = ChildViewHolder(parent.inflate(R.layout.layout_item_child_new))

    override fun getItemCount(): Int  = childList.size

    override fun onBindViewHolder(holder: ChildViewHolder, position: Int)
            = holder.bind(childList[position], clickListener)

    class ChildViewHolder(override val containerView: View): RecyclerView.ViewHolder(containerView),
            LayoutContainer {
        fun bind(item: NewChildInfo, childListener: (NewChildInfo) -> Unit) = with(item){
            child_list_item_name.text = item.username
            GlideUtil.setAvatar(item.avatar, child_list_item_avatar)
            child_List_item_layout.setOnClickListener { childListener(item) }
            // The selection icon is always hidden here, so rows in this list never show a selected
            // state.
            val view=   containerView.select_icon as IconTextView
            view.visibility= View.GONE
        }
    }
}
