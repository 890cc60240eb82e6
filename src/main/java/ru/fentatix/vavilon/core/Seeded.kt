package ru.fentatix.vavilon.core

/**
 * Seed-гашер и rng. Один адрес → один и тот же результат бит-в-бит.
 *   • hash64  = FNV-1a 64-bit: offset basis 0xcbf29ce484222325, prime 0x100000001b3
 *   • rng     = splitmix64 (константы 0x9E3779B97F4A7C15, 0xBF58476D1CE4E5B9, 0x94D049BB133111EB)
 *   • range   = Long.remainderUnsigned (БЕЗ знака)
 *   • chance  = (u % bound) < value
 *   • pickWeighted = взвешенная кумулятивная выборка над u64
 */
object Seeded {

    // --- hash64: fnv1a 64-bit ---
    fun hash64(s: String): Long {
        // Unsigned arithmetic so the multiply wraps modulo 2^64, matching reference FNV-1a.
        var h = 0xcbf29ce484222325uL
        for (ch in s) {
            // Mixes UTF-16 code units (0..65535), not UTF-8 bytes, so non-ASCII input hashes
            // differently from byte-wise FNV-1a.
            h = h xor ch.code.toULong()
            h *= 0x100000001b3uL
        }
        // Bit reinterpretation; the seed is often negative.
        return h.toLong()
    }

    fun rngFor(seedKey: String): Rng = Rng(hash64(seedKey))

    class Rng(private var state: Long) {
        /** splitmix64 → 64 бита */
        fun nextLong(): Long {
            // Long overflow wraps, same as unsigned addition modulo 2^64.
            state += 0x9E3779B97F4A7C15UL.toLong()
            var z = state
            z = (z xor (z ushr 30)) * 0xBF58476D1CE4E5B9UL.toLong()
            z = (z xor (z ushr 27)) * 0x94D049BB133111EBUL.toLong()
            return z xor (z ushr 31)
        }
        /** [0, maxExclusive) по беззнаковому остатку; при maxExclusive <= 0 — 0 */
        fun int(maxExclusive: Int): Int {
            if (maxExclusive <= 0) return 0
            // The unsigned remainder keeps the result in [0, maxExclusive) even when nextLong() is
            // negative.
            return java.lang.Long.remainderUnsigned(nextLong(), maxExclusive.toLong()).toInt()
        }
        /** Bernoulli(numerator/ofDenominator) — (u%den) < num по беззнаковому остатку */
        fun chance(numerator: Int, ofDenominator: Int): Boolean =
            java.lang.Long.remainderUnsigned(nextLong(), ofDenominator.toLong()) < numerator
        // An empty list gives int(0) = 0 and list[0] throws.
        fun pick(list: List<String>): String = list[int(list.size)]
        fun pickWeighted(pairs: List<Pair<String, Int>>): String {
            // total must be positive: zero makes remainderUnsigned throw ArithmeticException.
            // Example: weights a=1, b=3 give roll 0..3; roll 0 picks a, 1..3 pick b.
            val total = pairs.sumOf { it.second }
            var roll = java.lang.Long.remainderUnsigned(nextLong(), total.toLong()).toInt()
            for ((v, wt) in pairs) {
                roll -= wt
                if (roll < 0) return v
            }
            return pairs.last().first
        }
    }
}
