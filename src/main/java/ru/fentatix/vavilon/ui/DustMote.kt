package ru.fentatix.vavilon.ui

/** Параметры одной пылинки. */
internal data class DustMote(val a: Float, val sp: Float, val y0: Float, val ph: Float)
