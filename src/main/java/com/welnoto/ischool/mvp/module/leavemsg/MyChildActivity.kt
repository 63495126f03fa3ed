/*
 * Lists the user's children in a two-column grid and opens a chat with the child that is tapped,
 * then closes. The presenter loads the list on start and on pull-to-refresh. It reports back
 * through getChildSuccess or getChildFail, and both stop the refresh spinner. With exactly one
 * child, the chat opens at once and the list is never shown.
 */
package com.welnoto.ischool.mvp.module.leavemsg

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.activity.ChatActivity
import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_my_child.*
import org.jetbrains.anko.startActivity

class MyChildActivity : ActivityBase(), MyChildContract.MyChildView, SwipeRefreshLayout.OnRefreshListener {
    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_my_child
    }
    private val presenter: MyChildPresenter  by lazy { MyChildPresenter(this) }
    /**
     * A tap calls leaveMessage with the default needBack, so this screen finishes once the chat
     * starts.
     */
    private val adapter: LeaveMsgChildAdapter by lazy { LeaveMsgChildAdapter(mutableListOf()) { leaveMessage(it.uid, it.username) } }
    override fun init(savedInstanceState: Bundle?) {
        titleBar.setTitle(R.string.leave_msg_child_title)
        titleBar.setLeftButtonAsFinish(this)
        child_list_recyclerView.layoutManager = GridLayoutManager(this, 2)
        child_list_recyclerView.adapter = adapter
        child_list_swipeRefreshLayout.setOnRefreshListener(this)
        presenter.getChild()
    }

    override fun getChildSuccess(childList: List<NewChildInfo>) {
        hideSwipeLoading()
        // A single child skips the grid: a list of one opens that child's chat and finishes. Zero,
        // two or more children go to the adapter, and zero leaves the grid empty.
        if (childList.size == 1) {
            leaveMessage(childList[0].uid, childList[0].username)
        } else {
            adapter.setDate(childList)
        }
    }

    override fun getChildFail(msg: String) {
        hideSwipeLoading()
        ToastyUtil.showWarning(msg)
    }

     fun leaveMessage(uid: Long, username: String, needBack: Boolean = true){
        // ChatActivity receives all three extras as strings, including the chat type 0.
        startActivity<ChatActivity>("chatid" to uid.toString(), "chat_title" to username, "chat_type" to 0.toString())
        if(needBack) finish()
    }

    private fun showSwipeLoading(){
        child_list_swipeRefreshLayout.isRefreshing = true
    }

    private fun hideSwipeLoading(){
        if(child_list_swipeRefreshLayout.isRefreshing){
            child_list_swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun onRefresh() {
        showSwipeLoading()
        presenter.getChild()
    }

    companion object {
         fun start(context: Context)
                = context.startActivity<MyChildActivity>()
    }
}
