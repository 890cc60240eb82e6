package ru.fentatix.vavilon

import org.junit.Test

/**
 * Starts the app: MainActivity launched in Robolectric, the host that stands in for the phone,
 * then prints every text its first screen shows (README: the start command).
 */
class Launch : AppTest() {
    @Test fun start() {
        launch()
        println("Vavilon — the first screen shows:")
        texts().forEach { println("  $it") }
    }
}
