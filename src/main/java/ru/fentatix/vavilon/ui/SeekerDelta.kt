/*
 * Six delta constants with no fields or methods attached.
 */
package ru.fentatix.vavilon.ui

enum class SeekerDelta { EAST, WEST, UP, DOWN, CW, CCW }
