package ru.fentatix.vavilon.ui

/** Доли ширины и высоты экрана для зон нажатия домашней сцены. */
object HomeHotspots {
    /**
     * READ and SEEK share one row at 4.5% of screen height.
     */
    const val READ_FX = 0.660f; const val READ_FY = 0.045f
    const val SEEK_FX = 0.400f; const val SEEK_FY = 0.045f
    const val CAT_FX = 0.800f; const val CAT_FY = 0.500f

    const val WALK_FX = 0.335f; const val WALK_FY = 0.500f
}
