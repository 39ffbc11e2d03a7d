/*
 * Alignments a style can name: the center or one of four sides.
 */
package com.velreren.qyui.style.unit

enum class Aligning { CENTER, LEFT, RIGHT, TOP, BOTTOM }
