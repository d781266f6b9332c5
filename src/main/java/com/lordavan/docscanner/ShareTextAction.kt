/*
 * Wraps MainActivity.shareText as a function value that takes the text.
 */
package com.lordavan.docscanner

private class ShareTextAction(
        private val owner: MainActivity
    ) : (String) -> Unit {
        override operator fun invoke(it: String) = owner.shareText(it)
    }
