package com.elnoren.reader.bookreader;

/**
 * Stand-in (old book engine, a renderer that can't be had here): the page-curl mode, shown here as
 * plain single pages turned the same way.
 */
public class FlipPageShowMode extends SinglePageShowMode {
}
