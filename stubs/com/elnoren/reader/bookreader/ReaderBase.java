package com.elnoren.reader.bookreader;

/**
 * Stand-in (old book engine, a renderer that can't be had here): the base of the show modes that
 * move pages by scrolling, all of whose work is the show mode's.
 */
public abstract class ReaderBase extends PageShowMode {
}
