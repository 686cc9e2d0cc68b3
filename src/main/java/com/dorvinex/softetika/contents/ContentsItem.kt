package com.dorvinex.softetika.contents

/**
 * level sets indentation (0 and 1 unindented); page is returned under ContentFragment.PAGE_ID.
 */
data class ContentsItem(val title: String, val page: Int, val level: Int)
