package ru.fentatix.vavilon.core

/** Языки: RU, EN, FR, IT. */
enum class Language(val code: String) {
    RU("RU"), EN("EN"), FR("FR"), IT("IT");

    val isLatin: Boolean get() = this != RU

    companion object {
        /** Язык по коду; для неизвестного кода — RU. */
        fun of(code: String?): Language = entries.firstOrNull { it.code == code } ?: RU
    }
}
