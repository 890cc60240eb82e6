/*
 * Maps a small fixed set of library addresses to authored text fragments and returns them in a
 * requested language. Both lookup tables are built once when the object is initialised and are
 * never changed afterwards. A call to find turns the address into its seedKey and looks up the
 * Russian source entry first. For any other language, it then looks for a translation under the
 * pair of that seedKey and the language. When a translation is found, it replaces only the text
 * and the author of the source entry.
 */
package ru.fentatix.vavilon.core

/**
 * Осмысленные страницы: у немногих адресов вместо случайного текста стоит осмысленный фрагмент
 * с автором. Исходные тексты — на русском, переводы — на EN, FR и IT.
 */
object MeaningPages {

    /**
     * Returned by find and by all, and it keeps the address it was looked up by. find builds
     * translated results with copy, so the address stays the same and only text and author change.
     */
    data class Meaning(val address: HexAddress, val text: String, val author: String)

    /**
     * Author of every Russian source entry, which is also what find returns when no translation
     * replaces it.
     */
    private val AUTHOR = "Издательство „Серый ёж“"
    /**
     * The EN, FR and IT author strings are used only as values in the translations map, one per
     * language.
     */
    private const val AUTHOR_EN = "Grey Hedgehog Publishing"
    private const val AUTHOR_FR = "Éditions « Grey Hedgehog »"
    private const val AUTHOR_IT = "Edizioni « Grey Hedgehog »"

    /**
     * Holds only text and author because a translation borrows its address from the matching
     * source Meaning.
     */
    private data class Translated(val text: String, val author: String)

    // ключ: пара (seedKey, язык)
    private val translations: Map<Pair<String, Language>, Translated> = mapOf(
        "012-3-07cb44p217" to Language.EN to Translated(
            "The Library is not infinite — rereading is. The seeker does not find a book — the seeker finds themselves in the moment of finding.", AUTHOR_EN),
        "012-3-07cb44p217" to Language.FR to Translated(
            "La Bibliothèque n'est pas infinie — la relire, oui. Le chercheur ne trouve pas un livre — il se trouve lui-même à l'instant de la trouvaille.", AUTHOR_FR),
        "012-3-07cb44p217" to Language.IT to Translated(
            "La Biblioteca non è infinita — infinito è rileggerla. Chi cerca non trova un libro — trova se stesso nell'attimo del ritrovamento.", AUTHOR_IT),

        "131-6-02b108p410" to Language.EN to Translated(
            "One page alone is true — the one you are holding now. All the others are its interpretations.", AUTHOR_EN),
        "131-6-02b108p410" to Language.FR to Translated(
            "Une seule page est vraie — celle que tu tiens en cet instant. Toutes les autres en sont les interprétations.", AUTHOR_FR),
        "131-6-02b108p410" to Language.IT to Translated(
            "Una sola pagina è vera — quella che tieni ora fra le mani. Tutte le altre sono sue interpretazioni.", AUTHOR_IT),

        "500-2-33fb160p1" to Language.EN to Translated(
            "Whoever reads the noise hears their own heart. The Library merely offers the silence in which it can be heard.", AUTHOR_EN),
        "500-2-33fb160p1" to Language.FR to Translated(
            "Qui lit le bruit entend son propre cœur. La Bibliothèque n'offre que le silence pour l'entendre.", AUTHOR_FR),
        "500-2-33fb160p1" to Language.IT to Translated(
            "Chi legge il rumore sente il proprio cuore. La Biblioteca offre soltanto il silenzio per udirlo.", AUTHOR_IT),

        "002-4-27cb118p50" to Language.EN to Translated(
            "An address is not a place. An address is the agreement of all seekers to meet at one and the same text.", AUTHOR_EN),
        "002-4-27cb118p50" to Language.FR to Translated(
            "L'adresse n'est pas un lieu. L'adresse est le pacte de tous les chercheurs : se retrouver devant un même texte.", AUTHOR_FR),
        "002-4-27cb118p50" to Language.IT to Translated(
            "L'indirizzo non è un luogo. L'indirizzo è il patto di tutti i cercatori: incontrarsi presso uno stesso testo.", AUTHOR_IT),

        "777-1-01b1p233" to Language.EN to Translated(
            "The order of the random is a law we have not yet deciphered.", AUTHOR_EN),
        "777-1-01b1p233" to Language.FR to Translated(
            "L'ordre du hasard est une loi que nous n'avons pas encore déchiffrée.", AUTHOR_FR),
        "777-1-01b1p233" to Language.IT to Translated(
            "L'ordine del caso è una legge che non abbiamo ancora decifrato.", AUTHOR_IT),

        "999-5-40eb159p410" to Language.EN to Translated(
            "The last page of the last book is the first page of the first. Whoever has finished reading has begun.", AUTHOR_EN),
        "999-5-40eb159p410" to Language.FR to Translated(
            "La dernière page du dernier livre est la première page du premier. Qui a achevé sa lecture a commencé.", AUTHOR_FR),
        "999-5-40eb159p410" to Language.IT to Translated(
            "L'ultima pagina dell'ultimo libro è la prima pagina del primo. Chi ha finito di leggere ha cominciato.", AUTHOR_IT),

        "064-3-11bb96p177" to Language.EN to Translated(
            "Six walls, five shelves, thirty-two books — and not one of them is superfluous, if the seeker is weary.", AUTHOR_EN),
        "064-3-11bb96p177" to Language.FR to Translated(
            "Six murs, cinq étagères, trente-deux livres — et pas un seul de trop, si le chercheur est las.", AUTHOR_FR),
        "064-3-11bb96p177" to Language.IT to Translated(
            "Sei pareti, cinque scaffali, trentadue libri — e nemmeno uno di troppo, se chi cerca è stanco.", AUTHOR_IT),

        "303-4-14db122p305" to Language.EN to Translated(
            "The meaning of a page is not in the letters. The meaning is in the reader's road between the lines.", AUTHOR_EN),
        "303-4-14db122p305" to Language.FR to Translated(
            "Le sens d'une page n'est pas dans les lettres. Le sens est dans le chemin du lecteur entre les lignes.", AUTHOR_FR),
        "303-4-14db122p305" to Language.IT to Translated(
            "Il senso di una pagina non sta nelle lettere. Il senso sta nel cammino del lettore tra le righe.", AUTHOR_IT),
    )

    // ---- исходные тексты (русский — язык по умолчанию) ----

    private val meanings = listOf(
        Meaning(
            HexAddress(12, 3, 7, 'c', 44, 217),
            "Библиотека не бесконечна — бесконечно перечитывание. Ищущий не находит книгу — он находит себя в момент нахождения.",
            AUTHOR
        ),
        Meaning(
            HexAddress(131, 6, 2, 'a', 108, 410),
            "Верна одна страница — та, которую ты сейчас держишь. Остальные — её толкования.",
            AUTHOR
        ),
        Meaning(
            HexAddress(500, 2, 33, 'f', 160, 1),
            "Кто читает шум — слышит своё сердце. Библиотека лишь даёт тишину, чтобы услышать.",
            AUTHOR
        ),
        Meaning(
            HexAddress(2, 4, 27, 'c', 118, 50),
            "Адрес — не место. Адрес — договорённость всех ищущих встретиться у одного текста.",
            AUTHOR
        ),
        Meaning(
            HexAddress(777, 1, 1, 'a', 1, 233),
            "Порядок случайного — это закон, который мы не расшифровали.",
            AUTHOR
        ),
        Meaning(
            HexAddress(999, 5, 40, 'e', 159, 410),
            "Последняя страница последней книги — первая страница первой. Кто дочитал — начал.",
            AUTHOR
        ),
        Meaning(
            HexAddress(64, 3, 11, 'b', 96, 177),
            "Шесть стен, пять полок, тридцать две книги — и ни одной лишней, если ищущий устал.",
            AUTHOR
        ),
        Meaning(
            HexAddress(303, 4, 14, 'd', 122, 305),
            "Смысл страницы не в буквах. Смысл — в дороге читателя между строками.",
            AUTHOR
        ),
    )

    /**
     * Index used by find, keyed by the same seedKey string that find computes from the address.
     * associateBy keeps the last element for a repeated key, so if two addresses gave the same
     * seedKey, only the later one in meanings could be found.
     */
    private val byKey: Map<String, Meaning> = meanings.associateBy { it.address.seedKey() }

    /** Осмысленная страница по адресу на языке [language] (без перевода — русский текст), либо null. */
    fun find(address: HexAddress, language: Language = Language.RU): Meaning? {
        // An address with no source entry returns null before translations are checked, so a
        // translation can only be returned if a Russian entry with the same seedKey exists.
        val m = byKey[address.seedKey()] ?: return null
        // Russian skips this lookup entirely. The key is written as seedKey to language to match
        // how the map entries are written: infix to is left-associative, so "k" to Language.EN to
        // Translated(...) becomes Pair(Pair("k", EN), Translated), which mapOf reads as key and
        // value.
        if (language != Language.RU) translations[address.seedKey() to language]?.let {
            // This returns early, so the fallback below is reached only when there is no
            // translation.
            return m.copy(text = it.text, author = it.author)
        }
        // Reached for Russian, and also for a language with no entry under this seedKey. For
        // example, find(address, Language.FR) with no FR entry returns the Russian text with
        // AUTHOR.
        return m
    }

    /**
     * Returns the Russian source entries in declaration order without applying any translation.
     */
    fun all(): List<Meaning> = meanings
}
