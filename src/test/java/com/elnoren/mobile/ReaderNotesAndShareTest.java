package com.elnoren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ui.ContactsListFragment;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.Note;
import com.elnoren.reader.CBook;
import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.ChapterInfo;
import com.elnoren.reader.epub.ChapterListener;
import com.elnoren.reader.epub.mark.PageMark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The reader asks the app, through the callback it gets at start, for a book's notes and a share card. */
@RunWith(RobolectricTestRunner.class)
public class ReaderNotesAndShareTest {

    @Test
    public void marksWithNotesComeBackAsTheBooksNotes() {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        CBook book = new CBook();
        book.setTitle("Moby Dick");
        PageMark noted = new PageMark();
        noted.setContent("Call me Ishmael.");
        CReader.get().getCallback().takeNotes(reader, book, noted, 7);
        Note draft = shadowOf(reader).getNextStartedActivityForResult().intent.getParcelableExtra("note");
        noted.setNoteId(draft.getCid());
        noted.setUuid("m1");
        PageMark plain = new PageMark();

        final List<ChapterInfo> loaded = new ArrayList<>();
        CReader.get().getCallback().loadNotes(reader, book, Arrays.asList(noted, plain), new ChapterListener() {
            @Override
            public void onChaptersLoaded(List<ChapterInfo> chapters) {
                loaded.addAll(chapters);
            }

            @Override
            public void onChapterSelected(ChapterInfo chapterInfo) {
            }
        });
        assertEquals(1, loaded.size());
        assertEquals("m1", loaded.get(0).getTitle());
        assertEquals(draft.getCid(), loaded.get(0).getHref());
    }

    @Test
    public void sharedQuoteIsSavedAsACardAndForwarded() {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        CBook book = new CBook();
        book.setTitle("Moby Dick");

        CReader.get().getCallback().share(reader, book, "Call me Ishmael.", 9);
        ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(ForwardActivity.class.getName(), started.intent.getComponent().getClassName());
        SourceData data = started.intent.getParcelableExtra("sourceData");
        File card = new File(data.getPictureInfoList().get(0).getLocalPath());
        assertTrue(card.isFile() && card.length() > 0);

        // Forwarded to a contact: the contacts list opens in forward mode with the card.
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, started.intent).setup().get();
        forward.findViewById(R.id.tvForwardToContact).performClick();
        Intent contacts = shadowOf(forward).getNextStartedActivity();
        assertEquals(ContactsListFragment.class.getName(), contacts.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        assertEquals(ExtraConstants.MODE_FORWARD, contacts.getIntExtra(ExtraConstants.EXTRA_FROM, 0));
        ArrayList<ForwardPictureInfo> pictures = contacts.getParcelableArrayListExtra("pictureList");
        assertEquals(card.getPath(), pictures.get(0).getLocalPath());
    }
}
