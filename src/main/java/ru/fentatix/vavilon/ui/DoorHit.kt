package ru.fentatix.vavilon.ui

/** Зона нажатия двери: её номер, центр проёма на экране и полуширина. */
data class DoorHit(val index: Int, val cx: Float, val cy: Float, val halfW: Float)
