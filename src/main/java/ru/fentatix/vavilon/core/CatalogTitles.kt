/*
 * Builds random catalogue-style titles and volume labels in one of four languages from fixed word
 * tables. Each language has one Sets value holding four word lists and a format string, and
 * setsFor picks that value from the Language argument. nextTitle and nextVolume each fetch the
 * language's Sets and draw every part independently from the shared default random source. The
 * object holds no mutable state, so the two public methods can be called in any order and any
 * number of times.
 */
package ru.fentatix.vavilon.core

import java.util.Locale
import kotlin.random.Random

/**
 * Процедурная генерация «каталожных» названий и номеров томов
 * из словарей для каждого языка.
 */
object CatalogTitles {

    /** Словари и формат номера тома для одного языка. */
    private data class Sets(
        val adj: List<String>,
        val subject: List<String>,
        val genitive: List<String>,
        val suffix: List<String>,
        val volumeFmt: String,
    )

    /**
     * Russian tables, read in the order adjective, subject, genitive phrase, then suffix after a
     * comma. The four lists hold 12, 8, 16 and 10 entries, so nextTitle can produce 12·8·16·10 =
     * 15360 distinct Russian titles.
     */
    private val RU_SETS = Sets(
        adj = listOf(
            "полный", "краткий", "всеобщий", "окончательный", "предварительный",
            "утраченный", "неполный", "изъятый", "сомнительный", "сверенный",
            "переизданный", "запрещённый",
        ),
        subject = listOf(
            "каталог", "реестр", "свод", "указатель", "перечень",
            "перепись", "опись", "рубрикатор",
        ),
        genitive = listOf(
            "каталогов", "книг о каталогах", "выдержек из несуществующих книг",
            "писем библиотекарей", "версий верных адресов", "ложных находок",
            "исчезнувших полок", "забытых этажей", "толкований шума",
            "гексагонов без стен", "читателей, ставших книгами",
            "текста, который ищет тебя", "сносок к пустоте",
            "оглавлений без томов", "библиотекарей-призраков",
            "адресов, читающих самих себя",
        ),
        suffix = listOf(
            "в 410 томах", "из них 409 утеряны", "с изъятыми страницами",
            "в произвольном порядке", "расположенный по вере владельца",
            "обновляется сам", "существует лишь при чтении вслух",
            "подлежит немедленной переписке", "против всех прочих каталогов",
            "том 0 отсутствует",
        ),
        volumeFmt = "Том %s · полка %d · ячейка %d",
    )

    /**
     * English tables with the same list sizes as the Russian ones (12, 8, 16, 10), so the English
     * title space is also 15360.
     */
    private val EN_SETS = Sets(
        adj = listOf(
            "complete", "brief", "universal", "final", "provisional", "lost",
            "incomplete", "withdrawn", "dubious", "verified", "reissued", "forbidden",
        ),
        subject = listOf(
            "catalogue", "register", "compendium", "index", "inventory", "census",
            "description", "thesaurus",
        ),
        genitive = listOf(
            "catalogues", "books about catalogues", "extracts from nonexistent books",
            "librarians' letters", "versions of the true addresses", "false findings",
            "vanished shelves", "forgotten floors", "interpretations of the noise",
            "hexagons without walls", "readers who became books",
            "the text that is seeking you", "footnotes to the void",
            "tables of contents without volumes", "ghost librarians",
            "addresses that read themselves",
        ),
        suffix = listOf(
            "in 410 volumes", "of which 409 are lost", "with pages removed",
            "in arbitrary order", "arranged by the owner's faith",
            "updates itself", "exists only when read aloud",
            "to be rewritten at once", "against all other catalogues",
            "volume 0 is missing",
        ),
        volumeFmt = "Volume %s · shelf %d · cell %d",
    )

    /**
     * French tables, again 12 adjectives, 8 subjects, 16 genitive phrases and 10 suffixes.
     */
    private val FR_SETS = Sets(
        adj = listOf(
            "complet", "abrégé", "universel", "définitif", "provisoire", "perdu",
            "incomplet", "saisi", "douteux", "vérifié", "réédité", "interdit",
        ),
        subject = listOf(
            "catalogue", "registre", "recueil", "répertoire", "inventaire",
            "recensement", "description", "index",
        ),
        genitive = listOf(
            "catalogues", "livres sur les catalogues", "extraits de livres inexistants",
            "lettres des bibliothécaires", "versions des adresses exactes",
            "fausses trouvailles", "étagères disparues", "étages oubliés",
            "interprétations du bruit", "hexagones sans murs", "lecteurs devenus livres",
            "le texte qui te cherche", "notes de bas de page sur le vide",
            "tables des matières sans volumes", "bibliothécaires fantômes",
            "adresses qui se lisent elles-mêmes",
        ),
        suffix = listOf(
            "en 410 volumes", "dont 409 sont perdus", "avec pages retirées",
            "dans un ordre arbitraire", "rangé selon la foi du propriétaire",
            "se met à jour tout seul", "n'existe qu'à voix haute",
            "à recopier immédiatement", "contre tous les autres catalogues",
            "le volume 0 manque",
        ),
        volumeFmt = "Tome %s · étagère %d · cellule %d",
    )

    /**
     * Italian tables with the same 12/8/16/10 list sizes as the other languages.
     */
    private val IT_SETS = Sets(
        adj = listOf(
            "completo", "breve", "universale", "definitivo", "provvisorio", "perduto",
            "incompleto", "sequestrato", "dubbio", "verificato", "riedito", "vietato",
        ),
        subject = listOf(
            "catalogo", "registro", "compendio", "indice", "inventario", "censimento",
            "descrizione", "repertorio",
        ),
        genitive = listOf(
            "cataloghi", "libri sui cataloghi", "estratti di libri inesistenti",
            "lettere dei bibliotecari", "versioni degli indirizzi veri", "falsi ritrovamenti",
            "scaffali scomparsi", "piani dimenticati", "interpretazioni del rumore",
            "esagoni senza pareti", "lettori diventati libri", "il testo che ti cerca",
            "note a piè di vuoto", "indici senza volumi", "bibliotecari fantasma",
            "indirizzi che leggono se stessi",
        ),
        suffix = listOf(
            "in 410 volumi", "di cui 409 perduti", "con pagine rimosse",
            "in ordine arbitrario", "ordinato secondo la fede del proprietario",
            "si aggiorna da solo", "esiste solo se letto a voce alta",
            "da ricopiare immediatamente", "contro tutti gli altri cataloghi",
            "manca il volume 0",
        ),
        volumeFmt = "Volume %s · scaffale %d · cella %d",
    )

    /**
     * This when is an expression with no else branch, so it must cover every Language value;
     * adding a language means adding its Sets here or the code will not compile.
     */
    private fun setsFor(language: Language): Sets = when (language) {
        Language.RU -> RU_SETS
        Language.EN -> EN_SETS
        Language.FR -> FR_SETS
        Language.IT -> IT_SETS
    }

    /**
     * Every draw goes through the shared Random.Default, which is not seeded here, so repeated
     * runs give different titles and volumes.
     */
    private fun rnd(): Random = Random.Default

    /**
     * Название каталога: «прилагательное предмет родительный, суффикс»
     * с заглавной первой буквой.
     */
    fun nextTitle(language: Language = Language.RU): String {
        val s = setsFor(language)
        val r = rnd()
        // Each of the four words is drawn with nextInt(size), which yields 0 to size−1. An empty
        // list would make nextInt(0) throw, so every list must stay non-empty.
        val title = buildString {
            append(s.adj[r.nextInt(s.adj.size)]).append(' ')
            append(s.subject[r.nextInt(s.subject.size)]).append(' ')
            append(s.genitive[r.nextInt(s.genitive.size)])
            append(", ").append(s.suffix[r.nextInt(s.suffix.size)])
        }
        // Only the first character is upper-cased, with Locale.ROOT rules. For example, "полный
        // каталог сносок к пустоте, обновляется сам" becomes "Полный каталог сносок к пустоте,
        // обновляется сам"; the rest of the string is left unchanged.
        return title.replaceFirstChar { it.uppercase(Locale.ROOT) }
    }

    /** Номер тома: «Tome II · étagère 3 · cellule 12». */
    fun nextVolume(language: Language = Language.RU): String {
        val s = setsFor(language)
        val r = rnd()
        // Fourteen labels, each equally likely; the list is used only as strings for the %s slot
        // and is not sorted or checked as a numeric sequence.
        val roman = listOf("I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XX", "XL", "CD", "CMX")
        // Shelf is drawn from 1..5 and cell from 1..40, since the upper bound of nextInt(from,
        // until) is exclusive, giving 14·5·40 = 2800 possible labels. For example, label index 1
        // with shelf 3 and cell 12 in French gives "Tome II · étagère 3 · cellule 12".
        return s.volumeFmt.format(
            roman[r.nextInt(roman.size)],
            r.nextInt(1, 6),     // полка
            r.nextInt(1, 41),    // ячейка
        )
    }
}
