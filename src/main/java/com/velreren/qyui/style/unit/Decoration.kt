/*
 * The text line a style can draw: none, under, over or through.
 */
package com.velreren.qyui.style.unit

enum class Decoration { NONE, UNDERLINE, OVERLINE, THROUGHLINE }
