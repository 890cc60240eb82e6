/*
 * Flips whether a book address is saved as a finding. It either deletes the stored finding or
 * saves one keyed by the full address string, then inverts the flag.
 */
package ru.fentatix.vavilon.ui

import androidx.compose.runtime.MutableState
import ru.fentatix.vavilon.core.HexAddress
import ru.fentatix.vavilon.core.MeaningPages
import ru.fentatix.vavilon.data.FindingEntity
import ru.fentatix.vavilon.data.LibraryDao

internal suspend fun toggleFinding(
    dao: LibraryDao,
    bookAddress: HexAddress,
    lines: List<String>,
    meaning: MeaningPages.Meaning?,
    inFindings: MutableState<Boolean>,
) {
    if (inFindings.value) {
        dao.deleteFinding(bookAddress.fullString())
    } else {
        // isMeaning records whether a meaning was passed. The preview is the first line cut to 120
        // characters, or empty if there are no lines.
        dao.putFinding(
            FindingEntity(
                address = bookAddress.fullString(),
                preview = lines.firstOrNull().orEmpty().take(120),
                isMeaning = meaning != null,
                createdAt = System.currentTimeMillis(),
            )
        )
    }
    // The flag is inverted only after the DAO call completes without throwing.
    inFindings.value = !inFindings.value
}
