/*
 * Wraps MainActivity.copyText as a function value that takes the text.
 */
package com.lordavan.docscanner

private class CopyTextAction(
        private val owner: MainActivity
    ) : (String) -> Unit {
        override operator fun invoke(it: String) = owner.copyText(it)
    }
