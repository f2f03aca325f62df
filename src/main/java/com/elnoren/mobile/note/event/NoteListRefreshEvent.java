package com.elnoren.mobile.note.event;

/**
 * The note lists should reload from the first page.
 */
public class NoteListRefreshEvent {
}
