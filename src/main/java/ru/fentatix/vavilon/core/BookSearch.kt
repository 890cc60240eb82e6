/*
 * Searches one hall page by page for a query, with no index. normalize folds and lowercases the
 * query and rejects short ones. searchHall splits it into words and walks every book and page. It
 * reads each page from MeaningPages, or from generated noise if there is none, and reports pages
 * that contain all the words through onHit. The counters are local to each call.
 */
package ru.fentatix.vavilon.core

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Линейный поиск по фонду: перебор страниц зала без какого-либо индекса.
 */
object BookSearch {
    /** Сколько страниц в одном зале */
    const val PAGES_PER_HALL = 64 * 1025

    /** Предел найденного, после которого поиск стоит */
    const val MAX_HITS = 25

    /**
     * Нижний регистр, без пробелов по краям; запрос короче двух символов не ищем.
     */
    fun normalize(query: String): String? {
        val n = BabelLatin.fold(query.trim()).lowercase()
        // After trimming, a query of one character or none gives null, and searchHall then returns
        // at once.
        return n.takeIf { it.length >= 2 }
    }

    /** Найденное место: адрес страницы и начало строки с совпадением */
    data class Hit(val address: HexAddress, val context: String)

    /**
     * Перебирает страницы книг [hall] до [maxBooks] включительно и зовёт [onHit] на каждой,
     * где встречаются все слова запроса. [onProgress] получает число просмотренных страниц
     * каждые [progressStep] страниц и ещё раз в конце.
     */
    suspend fun searchHall(
        hall: HexAddress,
        query: String,
        language: Language = Language.RU,
        maxHits: Int = MAX_HITS,
        maxBooks: Int = HexAddress.BOOKS.last,
        progressStep: Int = 500,
        onProgress: suspend (scanned: Int, total: Int) -> Unit,
        onHit: suspend (Hit) -> Unit,
    ) {
        val needle = normalize(query) ?: return
        /**
         * Runs of spaces, commas or periods separate words, so "war, peace" gives two words, while
         * ".." leaves none.
         */
        val words = needle.split(Regex("[ ,.]+")).filter { it.isNotBlank() }
        if (words.isEmpty()) return
        // 410 страниц на книгу
        val total = maxBooks * HexAddress.PAGES.last
        var scanned = 0
        var hits = 0

        books@ for (book in HexAddress.BOOKS) {
            if (book > maxBooks) break
            for (page in HexAddress.PAGES) {
                // Checked on every page, so cancelling the caller's coroutine stops the scan
                // promptly.
                currentCoroutineContext().ensureActive()
                val address = hall.copy(book = book, page = page)
                val lines = MeaningPages.find(address, language)?.text?.split('\n')
                    ?: TextGen.noisePage(address, language)
                // The page is folded and lowercased like the query, so matching ignores case.
                val text = BabelLatin.fold(lines.joinToString(" ").lowercase())
                if (words.all { it in text }) {
                    // контекстом берём первую строку, где встречается первое слово запроса
                    val first = words[0]
                    // If no single line contains the first word, the first line serves as context.
                    val line = lines.firstOrNull { first in BabelLatin.fold(it.lowercase()) }
                        ?: lines.first()
                    onHit(Hit(address, line.take(120)))
                    // The hit that reaches maxHits ends both loops before its page is counted in
                    // scanned.
                    if (++hits >= maxHits) break@books
                }
                if (++scanned % progressStep == 0) onProgress(scanned, total)
            }
        }
        /**
         * Also runs after an early stop, reporting the real count.
         */
        onProgress(scanned, total)
    }
}
