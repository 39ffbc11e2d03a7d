package com.velreren.qyui.style.css;

/**
 * A css property. Written in Java so that Kotlin styles override {@code getCssName()} while their
 * readers write {@code style.cssName}.
 */
public interface ICss {
    String getCssName();
}
