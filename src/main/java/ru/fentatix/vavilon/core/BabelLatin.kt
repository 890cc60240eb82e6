/*
 * Maps a phrase over 29 characters to a page address, and rebuilds that page's text from the
 * address alone. findPage normalizes the query and packs it, with its length, a 32-bit variant and
 * an insertion offset, into one integer, then splits that integer into floor and shelf
 * coordinates. pageLines reverses the packing from the address, fills 1280 cells from an
 * address-seeded generator and overwrites the recovered phrase at the same offset. Both directions
 * must share the CHARS order, BASE, M and the divisors.
 */
package ru.fentatix.vavilon.core

import java.math.BigInteger
import java.text.Normalizer

/**
 * Латинская Вавилонская Библиотека.
 *
 * 29 символов (a-z + пробел , .), база 29, география
 * floor/wall/cell/row/book/page — тот же формат адреса.
 * Окно вставки задаётся номером ВАРИАНТА (2^32 вариантов);
 * адрес страницы кодирует позицию: (floor, позиция во floor).
 */
object BabelLatin {
    const val CHARS_PER_LINE = 32
    const val LINES_PER_PAGE = 40
    const val M = CHARS_PER_LINE * LINES_PER_PAGE
    const val MAX_LENGTH = M

    private val CHARS: List<Char> = ('a'..'z').toList() + listOf(' ', ',', '.')
    private val CHAR_VALUE: Map<Char, Int> =
        CHARS.withIndex().associate { (i, c) -> c to i }
    private const val BASE = 29

    val CHARS_SAFE: List<Char> get() = CHARS

    private fun valueOf(c: Char): Int = CHAR_VALUE[c] ?: -1

    /**
     * Decomposes to NFD and drops combining marks, so accented Latin letters reduce to their base
     * letter.
     */
    fun fold(input: String): String =
        Normalizer.normalize(input, Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "")

    /** null если запрос пуст/слишком длинный/с недопустимыми символами */
    fun normalize(query: String): String? {
        val t = query.trim().lowercase()
        val q = fold(t)
        if (q.isEmpty() || q.length > MAX_LENGTH) return null
        // Any character outside the 29 after folding, such as a digit, rejects the whole query
        // instead of being dropped.
        if (q.any { valueOf(it) < 0 }) return null
        return q
    }

    private fun toChars(q: String): List<Char> = q.map { CHARS[valueOf(it)] }

    val VARIANTS: BigInteger = BigInteger.ONE.shiftLeft(32)

    /**
     * Steps variants across the page by 503 modulo 1280, then pulls the start back so the phrase
     * fits; variant 3 with length 1100 gives 229, clamped to 180.
     */
    fun offsetFor(variant: BigInteger, len: Int): Int {
        val o = variant.multiply(BigInteger.valueOf(503))
            .mod(BigInteger.valueOf(M.toLong())).intValueExact()
        return if (o + len > M) M - len else o
    }

    /** Позиция вставки: цифры в базе BASE, затем длина, вариант и смещение */
    private fun posOf(q: String, variant: BigInteger): BigInteger {
        var code = BigInteger.ZERO
        var mul = BigInteger.ONE
        // Little-endian: the first character becomes the lowest base-29 digit, which pageLines
        // also reads back first.
        for (c in q) {
            code = code.add(BigInteger.valueOf(valueOf(c).toLong()).multiply(mul))
            mul = mul.multiply(BigInteger.valueOf(BASE.toLong()))
        }
        // The length is stored as len-1, in 0..M-1, so trailing 'a' characters (digit 0) survive
        // the round trip.
        code = code.multiply(BigInteger.valueOf((M + 1).toLong()))
            .add(BigInteger.valueOf(q.length.toLong() - 1))
        val off = BigInteger.valueOf(offsetFor(variant, q.length).toLong())
        // The layout is ((code·(M+1)+len−1)·2^32+variant)·M+offset; because offset < M, pos
        // divided by M is the page index.
        return code.multiply(VARIANTS).add(variant)
            .multiply(BigInteger.valueOf(M.toLong())).add(off)
    }

    val PAGES_PER_FLOOR: BigInteger = BigInteger.valueOf(94_464_000L)
    private val POS_PER_FLOOR: BigInteger =
        PAGES_PER_FLOOR.multiply(BigInteger.valueOf(M.toLong()))
    val FLOOR_BABEL_BASE: BigInteger = BigInteger.valueOf(1000000L)

    /** Поиск: точка вставки фразы; вариант = соль поиска */
    fun findPage(query: String, variant: BigInteger = BigInteger.ZERO): BabelSearch.BabelPage? {
        val q = normalize(query) ?: return null
        val pos = posOf(q, variant)
        // Floors are numbered from 1000000. For example, 'b' with variant 0 gives page index
        // 1281·2^32, which is floor 1058242, wall 6, cell 6, row 'b', book 158, page 207, offset
        // 0.
        val floor = FLOOR_BABEL_BASE.add(pos.divide(POS_PER_FLOOR))
        val inFloor = pos.mod(POS_PER_FLOOR)
        val pageIdx = inFloor.divide(BigInteger.valueOf(M.toLong())).intValueExact()
        val offset = inFloor.mod(BigInteger.valueOf(M.toLong())).intValueExact()
        // The divisors nest as 6 walls × 40 cells × 6 rows × 160 books × 410 pages =
        // PAGES_PER_FLOOR; each coordinate is made 1-based below.
        val wall = pageIdx / 15_744_000
        var rem = pageIdx % 15_744_000
        val cell = rem / 393_600
        rem %= 393_600
        val row = rem / 65_600
        rem %= 65_600
        val book = rem / 410
        val page = rem % 410
        return BabelSearch.BabelPage(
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
        // Background characters are drawn from a generator seeded by a hash of the address key.
        val rng = Seeded.Rng(Seeded.hash64(address.seedKey()))
        val flat = CharArray(M) { CHARS[rng.int(CHARS.size)] }

        val floorBig = address.floor.subtract(FLOOR_BABEL_BASE)
        val locInFloor =
            (address.wall - 1).toLong() * 15_744_000L +
            (address.cell - 1).toLong() * 393_600L +
            "abcdef".indexOf(address.row).toLong() * 65_600L +
            ((address.book ?: 1) - 1).toLong() * 410L +
            ((address.page ?: 1) - 1).toLong()
        val index = floorBig.multiply(PAGES_PER_FLOOR)
            .add(BigInteger.valueOf(locInFloor))
        // Undoes the posOf layout without the offset, which offsetFor recomputes from variant and
        // len.
        val variant = index.mod(VARIANTS)
        val code = index.divide(VARIANTS)

        // findPage packs lengths 1..M; the one remainder it never writes (length M + 1) reads as M.
        val len = minOf(code.mod(BigInteger.valueOf((M + 1).toLong())).intValueExact() + 1, M)
        var big = code.divide(BigInteger.valueOf((M + 1).toLong()))
        val ins = CharArray(len)
        // Reads digits lowest first, matching posOf, so ins holds the phrase in its original
        // order.
        for (k in 0 until len) {
            val digit = big.mod(BigInteger.valueOf(BASE.toLong())).intValueExact()
            ins[k] = CHARS[digit]
            big = big.divide(BigInteger.valueOf(BASE.toLong()))
        }
        // The phrase overwrites the random filler at the same offset that findPage reported.
        System.arraycopy(ins, 0, flat, offsetFor(variant, len), len)

        return linesOf(flat)
    }
}
