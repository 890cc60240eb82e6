/*
 * Records the checked count and sets finished once done reaches or passes total.
 */
package ru.fentatix.vavilon.ui

import androidx.compose.runtime.MutableState

internal fun onSeekerProgress(checked: MutableState<Int>, finished: MutableState<Boolean>, done: Int, total: Int) {
    checked.value = done
    if (done >= total) finished.value = true
}
