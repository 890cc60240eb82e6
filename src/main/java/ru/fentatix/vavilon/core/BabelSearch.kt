package ru.fentatix.vavilon.core

import java.math.BigInteger

/**
 * Русская Вавилонская Библиотека.
 *
 * 36 символов (а-я, ё, пробел, , .), база 36. Алфавит НЕ перемешан.
 * Страница — 40 строк x 32 символа; вставка кодирует свой размер.
 * Адрес страницы кодирует позицию вставки (floor, позиция во floor).
 */
object BabelSearch {
    const val CHARS_PER_LINE = 32
    const val LINES_PER_PAGE = 40
    const val M = CHARS_PER_LINE * LINES_PER_PAGE
    const val MAX_LENGTH = M

    // а-я нижним регистром (U+0430..U+044F), ё отдельно в хвосте
    private val CHARS: List<Char> = (0x0430..0x044F)
        .filter { it != 0x0451 }                  // а-я без ё: 32 буквы
        .map { it.toChar() } + listOf('ё', ' ', ',', '.') // 32+4 = 36
    private val CHAR_VALUE: Map<Char, Int> =
        CHARS.withIndex().associate { (i, c) -> c to i }
    private const val BASE = 36

    val CHARS_SAFE: List<Char> get() = CHARS

    private fun valueOf(c: Char): Int = CHAR_VALUE[c] ?: -1

    /** null если запрос пуст/слишком длинный/с недопустимыми символами */
    fun normalize(query: String): String? {
        // NFD folding would split ё and й into a base letter plus a combining mark and lose them,
        // so nothing is folded here.
        val q = query.trim().lowercase()        // ё не сворачиваем
        if (q.isEmpty() || q.length > MAX_LENGTH) return null
        if (q.any { valueOf(it) < 0 }) return null
        return q
    }

    private fun toChars(q: String): List<Char> = q.map { CHARS[valueOf(it)] }

    val VARIANTS: BigInteger = BigInteger.ONE.shiftLeft(32)

    fun offsetFor(variant: BigInteger, len: Int): Int {
        // Offsets spread by 503 modulo M: variant 3 gives 229. The clamp keeps the phrase on the
        // page, so len 100 at 1250 moves to 1180.
        val o = variant.multiply(BigInteger.valueOf(503))
            .mod(BigInteger.valueOf(M.toLong())).intValueExact()
        return if (o + len > M) M - len else o
    }

    /** Позиция вставки: цифры в базе BASE, затем длина, вариант и смещение */
    private fun posOf(q: String, variant: BigInteger): BigInteger {
        var code = BigInteger.ZERO
        var mul = BigInteger.ONE
        // The first character is the lowest digit: "аб" gives 0 + 1*36 = 36.
        for (c in q) {
            code = code.add(BigInteger.valueOf(valueOf(c).toLong()).multiply(mul))
            mul = mul.multiply(BigInteger.valueOf(BASE.toLong()))
        }
        // Length is packed in because a trailing 'а' is digit 0 and would vanish: "аб" becomes
        // 36*1281 + 1 = 46117.
        code = code.multiply(BigInteger.valueOf((M + 1).toLong()))
            .add(BigInteger.valueOf(q.length.toLong() - 1))
        val off = BigInteger.valueOf(offsetFor(variant, q.length).toLong())
        // Page index = code*2^32 + variant, so variant must stay below VARIANTS. Scaling by M and
        // adding the offset lets findPage recover both by dividing by M.
        return code.multiply(VARIANTS).add(variant)
            .multiply(BigInteger.valueOf(M.toLong())).add(off)
    }

    val PAGES_PER_FLOOR: BigInteger = 94_464_000L.toBigInteger()
    private val POS_PER_FLOOR: BigInteger =
        PAGES_PER_FLOOR.multiply(M.toBigInteger())
    /**
     * Floors count from this base; pageLines subtracts it before rebuilding the page index.
     */
    val FLOOR_BABEL_BASE: BigInteger = 1000L.toBigInteger()

    data class BabelPage(val address: HexAddress, val inserted: String, val offset: Int)

    /** Поиск: точка вставки фразы; вариант = соль поиска */
    fun findPage(query: String, variant: BigInteger = BigInteger.ZERO): BabelPage? {
        val q = normalize(query) ?: return null
        val pos = posOf(q, variant)
        val floor = FLOOR_BABEL_BASE.add(pos.divide(POS_PER_FLOOR))
        val inFloor = pos.mod(POS_PER_FLOOR)
        val pageIdx = inFloor.divide(M.toBigInteger()).intValueExact()
        val offset = inFloor.mod(M.toBigInteger()).intValueExact()
        // номер страницы во floor раскладывается на wall/cell/row/book/page
        val wall = pageIdx / 15_744_000
        var rem = pageIdx % 15_744_000
        val cell = rem / 393_600
        rem %= 393_600
        val row = rem / 65_600
        rem %= 65_600
        val book = rem / 410
        val page = rem % 410
        return BabelPage(
            HexAddress(floor, wall + 1, cell + 1, "abcdef"[row], book + 1, page + 1),
            q, offset,
        )
    }

    private fun linesOf(flat: CharArray): List<String> =
        (0 until LINES_PER_PAGE).map {
            String(flat, it * CHARS_PER_LINE, CHARS_PER_LINE)
        }

    /** Содержимое страницы по адресу */
    fun pageLines(address: HexAddress): List<String> {
        val rng = Seeded.Rng(Seeded.hash64(address.seedKey()))
        // Filler is seeded from the address key, then the decoded phrase overwrites part of it.
        val flat = CharArray(M) { CHARS[rng.int(CHARS.size)] }

        val floorBig = address.floor.subtract(FLOOR_BABEL_BASE)
        val locInFloor =
            (address.wall - 1).toLong() * 15_744_000L +
            (address.cell - 1).toLong() * 393_600L +
            "abcdef".indexOf(address.row).toLong() * 65_600L +
            ((address.book ?: 1) - 1).toLong() * 410L +
            ((address.page ?: 1) - 1).toLong()
        val index = floorBig.multiply(PAGES_PER_FLOOR)
            .add(locInFloor.toBigInteger())
        // Inverse of findPage: the low 32 bits are the variant, and the rest is the packed phrase.
        val variant = index.mod(VARIANTS)
        val code = index.divide(VARIANTS)

        // findPage packs lengths 1..M; the one remainder it never writes (length M + 1) reads as M.
        val len = minOf(code.mod((M + 1).toBigInteger()).intValueExact() + 1, M)
        var big = code.divide((M + 1).toBigInteger())
        val ins = CharArray(len)
        for (k in 0 until len) {
            val digit = big.mod(BigInteger.valueOf(BASE.toLong())).intValueExact()
            ins[k] = CHARS[digit]
            big = big.divide(BigInteger.valueOf(BASE.toLong()))
        }
        System.arraycopy(ins, 0, flat, offsetFor(variant, len), len)

        return linesOf(flat)
    }
}
