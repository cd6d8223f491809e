/*
 * Serves a fixed list of fragments to a ViewPager: page n is fragments[n], the page count is the
 * list size, and an index outside the list throws.
 */
package com.dradavio.kdy

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages over a fixed list of fragments; every page is resumed, so each keeps its receivers.
 */
@Suppress("DEPRECATION")
class ComnonPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
