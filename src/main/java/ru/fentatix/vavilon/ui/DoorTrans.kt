package ru.fentatix.vavilon.ui

import ru.fentatix.vavilon.core.HexAddress

/** Переход через дверь [w] в соседний зал [to], начатый в момент [t0] (System.nanoTime()). */
internal class DoorTrans(
    val w: Int,
    /** Поворот обзора при нажатии. */
    val fromYaw: Float,
    /** Поворот к выбранной двери, в радианах. */
    val targetYaw: Float,
    val to: HexAddress,
    val t0: Long,
) {
    /** Сменён ли уже зал. */
    var swapped = false
}
