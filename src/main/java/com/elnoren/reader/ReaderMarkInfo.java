package com.elnoren.reader;

/**
 * Extra reader-side information handed along when a mark's note is deleted; the reader has none
 * to give yet, so callers pass null.
 */
public class ReaderMarkInfo {
}
