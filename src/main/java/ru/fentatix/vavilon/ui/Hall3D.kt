package ru.fentatix.vavilon.ui

import ru.fentatix.vavilon.R
import ru.fentatix.vavilon.core.HexAddress
import ru.fentatix.vavilon.core.MeaningPages

/** Шестиугольный зал: его стены, соседи и картинки. */
object Hall3D {
    /** Число стен = число дверей = число соседей. */
    const val WALLS = 6

    /** Радиус видимости двери. */
    const val DOOR_VIS_RAD = 0.9

    /** Картинки зала. */
    val FRAME_RES = listOf(R.drawable.zaly_01, R.drawable.zaly_03, R.drawable.zaly2_02, R.drawable.zaly2_03)

    /**
     * The order must match door indices, because the tap handler reads neighbors[index] and turns
     * to index·60°. Any i outside 0..4, negatives included, goes UP like wall 5.
     */
    fun neighbor(hall: HexAddress, i: Int): HexAddress = when (i) {
        0 -> movedHall(hall, SeekerDelta.EAST)
        1 -> movedHall(hall, SeekerDelta.CW)
        2 -> movedHall(hall, SeekerDelta.DOWN)
        3 -> movedHall(hall, SeekerDelta.WEST)
        4 -> movedHall(hall, SeekerDelta.CCW)
        else -> movedHall(hall, SeekerDelta.UP)
    }

    /** Шесть соседей зала по стенам 0..5. */
    fun neighborsOf(hall: HexAddress): List<HexAddress> = (0 until WALLS).map { neighbor(hall, it) }

    /** Есть ли в зале [neighborHall] хотя бы одна страница со смыслом. */
    fun beaconFor(neighborHall: HexAddress): Boolean =
        MeaningPages.all().any { it.address.hall.seedKey() == neighborHall.hall.seedKey() }
}
