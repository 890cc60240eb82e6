/*
 * Turns a tap on the hall canvas into either a door transition or opening a book. Door hit zones,
 * canvas size and the current transition are read from shared state on each tap, so they hold
 * whatever was last written there. A started transition is stored in trans, and taps are ignored
 * until trans is null again.
 */
package ru.fentatix.vavilon.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.unit.IntSize
import kotlin.math.PI
import kotlin.math.max
import ru.fentatix.vavilon.core.HexAddress
import ru.fentatix.vavilon.sound.AudioEngine

internal fun hallTapHandler(
    currentDoors: MutableState<List<DoorHit>>,
    neighbors: List<HexAddress>,
    hall: HexAddress,
    onOpenBook: (HexAddress) -> Unit,
    trans: MutableState<DoorTrans?>,
    canvasSize: MutableState<IntSize>,
    transE: MutableFloatState,
    zoomQ: MutableFloatState,
    yaw: MutableFloatState,
): PointerInputEventHandler = PointerInputEventHandler { detectTapGestures(onTap = { pos ->
    // Переход уже идёт — тапы глушим, иначе следующий перекроет запущенный.
    if (trans.value != null) return@detectTapGestures
    val cw = canvasSize.value
    val w = cw.width.toFloat(); val h = cw.height.toFloat()
    // Берём дверь, ближайшую к точке тапа, в пределах радиуса.
    val maxDoorR = max(70f, 0.19f * w)
    var bestIdx = -1; var bestD = maxDoorR
    for (dh in currentDoors.value) {
        // Strict comparison keeps the first door on a tie. At width 1080 the radius is max(70,
        // 205.2) = 205.2 px.
        val d = Math.hypot((dh.cx - pos.x).toDouble(), (dh.cy - pos.y).toDouble()).toFloat()
        if (d < bestD) { bestD = d; bestIdx = dh.index }
    }
    if (bestIdx >= 0) {
        // dh.index is used to index neighbors. A neighbor equal to the current hall starts no
        // transition.
        if (neighbors[bestIdx] == hall) return@detectTapGestures
        if (trans.value != null) {
            trans.value = null
            transE.floatValue = 0f
            zoomQ.floatValue = 0f
        }
        // For example, door 2 gives a target yaw of 120°, or about 2.094 rad.
        trans.value = DoorTrans(bestIdx, yaw.floatValue, bestIdx * 60f * PI.toFloat() / 180f, neighbors[bestIdx], System.nanoTime())
    } else if (pos.y < h * 0.38f) {
        // Тап по верхней части — открыть книгу; по X выбираем одну из пяти полок.
        val shelf = ((pos.x / w) * 5f).toInt().coerceIn(0, 4)
        AudioEngine.door()
        // A tap at half width gives 2.5, which becomes shelf 2, which opens book 65 at page 1.
        onOpenBook(hall.copy(book = shelf * 32 + 1, page = 1))
    }
}) }
