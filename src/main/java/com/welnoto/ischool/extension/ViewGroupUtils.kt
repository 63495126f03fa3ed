@file:JvmName("ViewGroupUtils")

package com.welnoto.ischool.extension

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 加载显示视图
 */
@JvmOverloads
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    // By default the view is not attached. The parent only supplies layout params, which
    // RecyclerView adapters require.
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

/**
 * Returns only the direct children; use [getViews] to include nested views.
 */
fun ViewGroup.getChildren(): List<View> {
    return (0 until childCount).map{ getChildAt(it) }
}

/**
 * Gets all the views of view group including inner child even if it is another view group.
 */
fun ViewGroup.getViews(): List<View> {
    // Recurses into nested groups and returns only the non-group views in order. The groups
    // themselves are left out, and an empty group adds nothing.
    return (0 until childCount).flatMapTo(ArrayList()) {
        val childAt = getChildAt(it)
        if (childAt is ViewGroup) {
            childAt.getViews()
        } else {
            listOf(childAt)
        }
    }
}

/**
 * Allows group[i] as shorthand for getChildAt(i).
 */
operator fun ViewGroup.get(pos: Int): View = getChildAt(pos)
