/*
 * Line kinds a style can name: solid, dashed, dotted or unknown.
 */
package com.velreren.qyui.style.unit

enum class Line { SOLID, DASHED, DOTTED, UNKNOWN }
