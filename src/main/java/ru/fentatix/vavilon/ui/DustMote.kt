package ru.fentatix.vavilon.ui

/** Параметры одной пылинки. */
private data class DustMote(val a: Float, val sp: Float, val y0: Float, val ph: Float)
