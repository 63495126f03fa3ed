/*
 * Supplies a fragment count and, for each position, a new fragment with its tag.
 */
package com.welnoto.ischool.fragment;

import android.support.v4.app.Fragment;

public interface FragmentNavigatorAdapter {
    int getCount();
    Fragment onCreateFragment(int position);
    String getTag(int position);
}
