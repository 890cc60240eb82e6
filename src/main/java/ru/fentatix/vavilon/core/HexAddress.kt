package ru.fentatix.vavilon.core

import java.math.BigInteger
import java.util.Locale

/**
 * Адрес шестигранника: зал (этаж, стена, ячейка, ряд),
 * а также, при наличии, книга и страница внутри него.
 */
data class HexAddress(
    val floor: BigInteger,      // >= 1
    val wall: Int,              // 1..6
    val cell: Int,              // 1..40
    val row: Char = 'a',        // 'a'..'f' — ряд ячейки
    val book: Int? = null,      // 1..160 — номер книги
    val page: Int? = null,      // 1..410 — страница книги
) {
    init {
        require(floor.signum() > 0) { "этаж ≥ 1: $floor" }
        require(wall in WALLS) { "стена 1..6: $wall" }
        require(cell in CELLS) { "ячейка 1..40: $cell" }
        require(row in 'a'..'f') { "ряд a..f: $row" }
        require(book == null || book in BOOKS) { "книга 1..160: $book" }
        require(page == null || page in PAGES) { "страница 1..410: $page" }
    }

    constructor(
        floor: Int, wall: Int, cell: Int, row: Char = 'a',
        book: Int? = null, page: Int? = null,
    ) : this(floor.toBigInteger(), wall, cell, row, book, page)

    val hall: HexAddress get() = copy(book = null, page = null)

    /**
     * Floors 1..999 count as syllabic.
     */
    val isSyllabic: Boolean get() = floor < FLOOR_BABEL_MIN

    /** Зал: «62-3-08» или «1001-2-15d» (ряд показывается только если не 'a'). */
    fun hallString(): String = buildString {
        append(floorText())
        append('-').append(wall)
        append('-').append(cell.toString().padStart(2, '0'))
        if (row != 'a') append(row)
    }

    /** Этаж текстом: «062» для слогового, «1001» для космического. */
    fun floorText(): String =
        if (isSyllabic) floor.toString().padStart(3, '0') else floor.toString()

    /** Полная ссылка: «62-3-08 · кн.12 · стр.88». */
    fun fullString(): String = buildString {
        append(hallString())
        book?.let { append(" · кн.").append(it) }
        page?.let { append(" · стр.").append(it) }
    }

    /** Короткий этаж для HUD: ≤10 цифр целиком, дальше «12…99». */
    fun floorShort(): String {
        val s = floor.toString()
        if (s.length <= 10) return floorText()
        // Example: floor 12345678901 gives "12…01".
        return s.take(2) + "…" + s.takeLast(2)
    }

    /** Seed содержимого книги — ключ зала, книги и страницы. */
    fun seedKey(): String {
        // Example: floor 62, wall 3, cell 8, book 12, page 88 gives "062-3-08b12p88".
        val b = book?.let { "b$it" }.orEmpty()
        val p = page?.let { "p$it" }.orEmpty()
        return hallString() + b + p
    }

    /** Проверяет, что все компоненты адреса лежат в допустимых диапазонах. */
    fun isValid(): Boolean =
        floor.signum() > 0 && wall in WALLS && cell in CELLS && row in 'a'..'f' &&
            (book == null || book in BOOKS) && (page == null || page in PAGES)

    companion object {
        val PAGES = 1..410     // страниц в книге
        val BOOKS = 1..160     // допустимые номера книг
        val WALLS = 1..6       // стен на шестигранном гексе зала
        val CELLS = 1..40      // ячеек на стене
        val FLOOR_BABEL_MIN = BigInteger("1000")      // начало «космических» этажей
        val FLOOR_MAX_SYLLABIC = BigInteger("999")

        /** Разбор «62-3-08», «62-3-08d», «62-3-08 кн.12 стр.88». Ряд принимается и кириллицей. */
        fun parse(text: String, fallback: HexAddress = HexAddress(1, 1, 1)): HexAddress? {
            // Lowercasing with the root locale lets upper-case rows and "КН." match; ё becomes е
            // so both spellings parse alike.
            val s = text.trim().lowercase(Locale.ROOT).replace('ё', 'е')
            if (s.isEmpty()) return null
            // Wall takes one digit, cell one or two; hyphen, en dash and em dash all work as
            // separators.
            val hallRx = Regex("""(\d+)\s*[-–—]\s*(\d)\s*[-–—]\s*(\d{1,2})([a-fа-ф])?""")
            val bookRx = Regex("""(?:кн\.?|b)\s*(\d{1,3})""")
            val pageRx = Regex("""(?:стр\.?|p)\s*(\d{1,3})""")

            var base = fallback.hall
            val hm = hallRx.find(s)
            if (hm != null) {
                val floor = hm.groupValues[1].toBigIntegerOrNull()
                    ?.takeIf { it.signum() > 0 } ?: return null
                val wall = hm.groupValues[2].toIntOrNull() ?: return null
                val cell = hm.groupValues[3].toIntOrNull() ?: return null
                val rowCh = hm.groupValues[4].firstOrNull()
                val row = when {
                    rowCh == null -> 'a'
                    // Only а..е (offsets 0..5) map to a..f, e.g. 'г' gives 'd'; later letters the
                    // regex admits fall back to 'a'.
                    rowCh.code in 'а'.code..'ф'.code -> "abcdef".getOrNull(rowCh.code - 'а'.code) ?: 'a'
                    else -> rowCh
                }
                // Any range violation thrown by init becomes null instead of an exception.
                base = try {
                    HexAddress(floor, wall, cell, row) // конструктор проверяет диапазоны
                } catch (_: Exception) {
                    return null
                }
            }
            // An out-of-range book or page is discarded silently rather than failing the whole
            // parse.
            val book = bookRx.find(s)?.groupValues?.get(1)?.toIntOrNull()?.takeIf { it in BOOKS }
            val page = pageRx.find(s)?.groupValues?.get(1)?.toIntOrNull()?.takeIf { it in PAGES }
            // Book or page alone is enough; the hall then comes from fallback, whose own book and
            // page were already dropped.
            if (hm == null && book == null && page == null) return null
            return base.copy(book = book, page = page)
        }
    }
}
