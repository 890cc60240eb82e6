package ru.fentatix.vavilon.core

import java.math.BigInteger

/**
 * Стохастический генератор «страниц» книжного шума.
 *
 * Три слоя:
 *  • почти-слова, собранные из слогов (самый частый выход);
 *  • редкие готовые почти-слова из словаря;
 *  • редкие шаблоны вида MCV.
 *
 * Страница детерминированно выводится из адреса (зал, книга, страница) и языка.
 */
object TextGen {
    const val LINES_PER_PAGE = 40
    private const val LINE_MIN = 26
    private const val LINE_MAX = 44

    // Русские шаблоны почти-слов.
    private val ONSET = listOf(
        "б", "в", "г", "д", "ж", "з", "к", "л", "м", "н", "п", "р", "с", "т",
        "ф", "х", "ц", "ч", "ш", "бр", "вр", "гр", "др", "зв", "кр", "пл", "пр",
        "ск", "сл", "см", "сн", "ст", "стр", "тв", "тр", "хл", "шт"
    )
    private val VOWEL = listOf("а", "е", "и", "о", "у", "ы", "э", "ю", "я")
    /**
     * Four of the 22 entries are empty, so a picked coda often adds nothing.
     */
    private val CODA = listOf(
        "", "", "", "", "л", "м", "н", "р", "с", "к", "ст", "нь", "ль", "рь",
        "жь", "д", "т", "х", "ш", "б", "в", "з"
    )
    private val TAIL_AFFIX = listOf("ий", "ая", "ое", "ем", "ом", "ах", "ов", "ей", "ь", "ъ", "ю", "е")

    // Окончания и мягкие кластеры для этажей с искажённой речью (floor mod 3 != 0).
    private val DIALECT_AFFIX = listOf("ов", "ых", "ам", "ий", "ем")
    private val DIALECT_SOFT = listOf("нь", "ль", "вь", "сь", "чь", "шь")

    // Редкие готовые почти-слова.
    private val ALMOST_WORDS = listOf(
        "книглот", "залет", "шумет", "полкарь", "стеллажь", "гексион", "свечарь", "этажник", "строков",
        "буквотек", "лестняк", "зеркал", "перечитайн", "искатэль", "текстум", "полкострой", "страниць",
        "словотек", "тишинь", "пылеслов", "рукинь", "глазомир"
    )

    // Редкие шаблоны, вставляемые в строку как есть.
    private val MCV_PATTERNS = listOf("MCV", "MCVX", "MCVCV", "CVX", "VMC")

    // Латинизированные словари для всех языков, кроме русского.
    private val LAT_MCV_PATTERNS = MCV_PATTERNS.map { it.lowercase() }
    private val LAT_ONSET = listOf(
        "b", "c", "d", "f", "g", "h", "l", "m", "n", "p", "r", "s", "t", "v", "z",
        "br", "cr", "dr", "gr", "pr", "tr", "cl", "fl", "gl", "pl", "sc", "sp", "st", "str", "ch", "qu"
    )
    private val LAT_VOWEL = listOf("a", "e", "i", "o", "u", "ae", "ia", "io", "ea")
    private val LAT_CODA = listOf(
        "", "", "", "", "l", "m", "n", "r", "s", "x", "ct", "nt", "st", "ll", "rn", "d", "t", "c", "b", "v", "z"
    )
    private val LAT_TAIL_AFFIX = listOf("us", "a", "um", "is", "e", "es", "arum", "ibus", "ae")
    // Латинские окончания и мягкие кластеры для этажей с искажённой речью.
    private val LAT_DIALECT_AFFIX = listOf("us", "um", "is", "ae", "em")
    private val LAT_DIALECT_SOFT = listOf("ll", "rn", "ss", "tt", "ch", "ph")
    private val LAT_ALMOST_WORDS = listOf(
        "librellum", "salarius", "voxum", " hexarion", "coralistum", "scriptum", "legens",
        "aedicula", "vigilo", "labryntus", "chartula", "memora", "tacetum", "pulvisco", "limenaris",
        "speculum", "scriptor", "volumenx", "aurelium", "cinistab"
    ).map { it.trim() }

    /**
     * Ключ семени для детерминированного синтеза шума. Для русского — ключ зала без изменений;
     * любой другой язык добавляет `#код`, чтобы получить свой, отдельный и воспроизводимый шум.
     */
    internal fun seedKeyFor(address: HexAddress, language: Language): String =
        if (language == Language.RU) address.hall.seedKey()
        else address.hall.seedKey() + "#" + language.code

    /** Полная стохастическая страница для (адреса, языка). */
    fun noisePage(address: HexAddress, language: Language = Language.RU): List<String> {
        val h = Seeded.hash64(seedKeyFor(address, language))
        // Kotlin's infix xor binds looser than *, so book and page are each multiplied by their
        // constant and then folded into h. Long overflow wraps. A null book or page counts as 1.
        val rng = Seeded.Rng(h xor (address.book ?: 1).toLong() * 2685821657736338717L xor
            (address.page ?: 1).toLong() * 4406124297932951521L)
        return buildLines(rng, address.floor, language)
    }

    /** Детерминированное заглавие книги. [language] выбирает словарь/транскрипцию, как у страниц. */
    fun bookTitle(address: HexAddress, language: Language = Language.RU): String {
        val h = Seeded.hash64(seedKeyFor(address, language))
        // Only the book enters this seed, so all pages of one book share a title.
        val rng = Seeded.Rng(h xor (address.book ?: 1).toLong() * 656542357L)
        // This discards one draw, so the title starts later in the stream. Dropping it would
        // change every title.
        rng.nextLong()
        val raw = buildLine(rng, 36, address.floor, language)
        val title = raw.replaceFirstChar { it.uppercase() }.trim(' ', ',', '.')
        return title.ifEmpty { if (language == Language.RU) "Безмолвие" else "Silentium" }
    }

    private fun buildLines(rng: Seeded.Rng, floor: BigInteger, language: Language): List<String> {
        val lines = ArrayList<String>(LINES_PER_PAGE)
        repeat(LINES_PER_PAGE) {
            val lineLen = rng.int(LINE_MAX - LINE_MIN + 1) + LINE_MIN
            lines.add(buildLine(rng, lineLen, floor, language))
        }
        return lines
    }

    private fun buildLine(
        rng: Seeded.Rng,
        targetLen: Int,
        floor: BigInteger = BigInteger.ONE,
        language: Language = Language.RU
    ): String {
        val almost = if (language == Language.RU) ALMOST_WORDS else LAT_ALMOST_WORDS
        val sb = StringBuilder(targetLen + 12)
        var wordsSinceStop = 0
        // targetLen is a lower bound, since the last word is appended whole and lines overshoot
        // it. The +12 capacity leaves headroom for that.
        while (sb.length < targetLen) {
            // Separators need at least one word since the last stop. The comma is rolled first, so
            // a period needs the comma roll to fail. Only ". " resets the count, so two stops
            // never follow each other.
            if (wordsSinceStop > 0 && rng.chance(1, 14)) sb.append(", ")
            else if (wordsSinceStop > 0 && rng.chance(1, 26)) {
                sb.append(". ")
                wordsSinceStop = 0
            } else if (sb.isNotEmpty()) sb.append(' ')

            // Pages are reproducible only while the order and number of rng calls stay fixed.
            // Reordering any chance or pick changes the text at every address.
            val mcv = if (language == Language.RU) MCV_PATTERNS else LAT_MCV_PATTERNS
            sb.append(
                if (rng.chance(1, 60)) rng.pick(mcv)
                else if (rng.chance(1, 80)) rng.pick(almost)
                else buildWord(rng, floor, language)
            )
            wordsSinceStop++
        }
        // A final period is added only when the 19-in-20 roll fails, so about 1 line in 20 gets
        // one.
        if (!rng.chance(19, 20)) sb.append('.')
        return sb.toString()
    }

    /**
     * Одно почти-слово из слогов. Речь зависит от h = (floor mod 3):
     *   0 — обычная речь, хвост из обычных окончаний с вероятностью 1/10;
     *   1 — слова на слог длиннее;
     *   2 — после гласной иногда добавляется мягкий кластер.
     * При h != 0 хвост берётся из диалектных окончаний с вероятностью 4/10.
     */
    private fun buildWord(r: Seeded.Rng, floor: BigInteger = BigInteger.ONE, language: Language = Language.RU): String {
        val lat = language != Language.RU
        val onset = if (lat) LAT_ONSET else ONSET
        val vowel = if (lat) LAT_VOWEL else VOWEL
        val coda = if (lat) LAT_CODA else CODA
        val dialectSoft = if (lat) LAT_DIALECT_SOFT else DIALECT_SOFT

        // BigInteger.mod never returns a negative result, so negative floors still give h in 0..2.
        val h = floor.mod(BigInteger.valueOf(3)).toInt()
        // При h == 1 слова на слог длиннее.
        val syl = if (h == 1) r.int(4) + 2 else r.int(4) + 1
        val sb = StringBuilder()
        for (i in 0 until syl) {
            if (r.chance(4, 5)) sb.append(r.pick(onset))
            sb.append(r.pick(vowel))
            when {
                // The soft cluster and the coda are exclusive. For h == 2 the coda roll is reached
                // only when the 1-in-4 roll fails.
                h == 2 && r.chance(1, 4) -> sb.append(r.pick(dialectSoft))
                r.chance(1, 3) -> sb.append(r.pick(coda))
            }
        }
        // Хвост: при h == 0 — обычное окончание, иначе — диалектное.
        if (r.chance(if (h != 0) 4 else 1, 10)) sb.append(
            if (h == 0) r.pick(if (lat) LAT_TAIL_AFFIX else TAIL_AFFIX)
            else r.pick(if (lat) LAT_DIALECT_AFFIX else DIALECT_AFFIX)
        )
        return sb.toString()
    }
}
