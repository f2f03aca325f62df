/*
 * Runs text selection and highlight marks on an EPUB page view. Touch callbacks start a selection
 * at a long-pressed word, move its start or end handle while dragging, and on release show a popup
 * for underline, copy, share and note actions. The callbacks share state: the touch-down point
 * picks the drag direction, startWord and endWord bound the selection, and currentMark is the mark
 * every popup action works on. Saving, recoloring or deleting a mark updates MarkDatabase, submits
 * it for sync when LoginUtils allows, and reloads bookmarks; the nested handler rewrites a mark's
 * operation from the sync reply. A round magnifier follows the finger, and listeners hear onShow
 * and onHide as a selection appears or is cleared.
 */
package com.elnoren.reader.epub.mark;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.DialogFactory;
import com.elnoren.reader.ConfirmDialog;
import com.elnoren.reader.PageMarkSyncer;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.MarkPopup;
import com.elnoren.reader.epub.db.MarkDatabase;
import com.elnoren.reader.epub.nativeapi.PageMediaInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.util.ColorHelper;
import com.elnoren.reader.epub.util.TextSelectionHelper;
import com.elnoren.reader.epub.widget.PageView;
import com.elnoren.reader.util.DeviceUtil;
import com.elnoren.reader.util.LoginUtils;
import com.elnoren.reader.util.ToastUtil;
import com.elnoren.reader.util.UuidUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkSelectionController implements MarkTouchListener {
  /**
   * Hit-tests words, handles and marks and holds the live selection; it is the shared instance
   * from TextSelectionHelper.getInstance.
   */
  private TextSelectionHelper selectionHelper;
  private MarkDatabase markDao;
  private MarkPopup popup;
  /**
   * Screen size and page padding in pixels, read once in initDimens and used only to keep the
   * magnifier on screen.
   */
  private int screenWidth;
  private int screenHeight;
  private int paddingTop;
  private int paddingBottom;
  private int paddingLeft;
  private int paddingRight;

  /**
   * Selection bounds; onSelectMove swaps them whenever one handle crosses the other, so startWord
   * never lies after endWord.
   */
  private WordInfo startWord;
  private WordInfo endWord;

  /**
   * Magnifier size in pixels, set to 100 times the display density in initDimens; a density of 2.0
   * gives a 200 by 200 image.
   */
  private int magnifierWidth = 0;
  private int magnifierHeight = 0;

  /**
   * Touch-down point from onTouchDown; onSelectMove compares the current point with it to choose
   * which handle the drag moves.
   */
  private float downX;
  private float downY;
  /**
   * Set true by onSelectStart; until then onSelectMove leaves the selection and the magnifier
   * alone.
   */
  private boolean markStarted;
  /**
   * Which handle is being dragged; onTouchDown sets these from a hit test and onSelectMove flips
   * them when the handles cross.
   */
  private boolean startHandleDragging;
  private boolean endHandleDragging;

  /**
   * The mark the popup acts on: an unsaved mark built in onSelectStart, or a stored mark found by
   * onPressStart or onTap; onTouchDown clears it.
   */
  private PageMark currentMark;
  private EpubViewModel viewModel;
  private ImageView magnifier;
  /**
   * Kept in a field so that the dialog's own click listener can dismiss it.
   */
  private ConfirmDialog confirmDialog;
  private ArrayList<MarkListener> listeners = new ArrayList<>();

  /**
   * Receives sync results for marks passed to PageMarkSyncer.submitMark.
   */
  private MarkSyncHandler handler;

  public MarkSelectionController(EpubViewModel model) {
    viewModel = model;
    handler = new MarkSyncHandler(this);
    initDimens(viewModel.getApplication().getBaseContext());
  }

  public void setMagnifier(ImageView magnifier) {
    this.magnifier = magnifier;
  }

  private void initDimens(Context context) {
    if (selectionHelper == null) {
      selectionHelper = TextSelectionHelper.getInstance(context);
    }
    markDao = MarkDatabase.getInstance(context);
    magnifierWidth = (int) (selectionHelper.getDensity() * 100);
    magnifierHeight = (int) (selectionHelper.getDensity() *  100);
    paddingBottom =
        (int) context.getResources().getDimension(R.dimen.lib_reader_page_padding_bottom);
    paddingLeft =
        (int) context.getResources().getDimension(R.dimen.lib_reader_page_padding_left);
    paddingRight =
        (int) context.getResources().getDimension(R.dimen.lib_reader_page_padding_right);
    paddingTop =
        (int) context.getResources().getDimension(R.dimen.lib_reader_page_padding_top);
    screenWidth = DeviceUtil.getScreenWidth(context);
    screenHeight = DeviceUtil.getScreenHeight(context);
  }

  @Override
  public void onTouchDown(View v, MotionEvent e) {
    downX = e.getX();
    downY = e.getY();

    PageView view = (PageView) v;

    if (selectionHelper != null) {
      startHandleDragging = selectionHelper.isOnStartHandle((int) downX, (int) downY);
      endHandleDragging = selectionHelper.isOnEndHandle((int) downX, (int) downY);
      if (!endHandleDragging && !startHandleDragging) {
        view.setMarking(false);
        notifyHide();
        currentMark = null;
        startWord = null;
        endWord = null;

        dismissPopup();
        v.postInvalidate();
      }
    }
  }

  @Override
  public boolean onPressStart(View view, MotionEvent event) {
    boolean processed = false;
    PageMark mark = null;
    if (view instanceof PageView) {
      PageView pv = (PageView) view;
      mark = selectionHelper.findMarkAt(event.getX(), event.getY(), pv);
      if (mark != null) {
        processed = true;
        currentMark = mark;
        showPopup(pv, true);
      }
    }

    return processed;
  }

  @Override
  public boolean onTap(View view, MotionEvent event) {
    boolean processed = false;
    PageMark mark = null;
    PageMediaInfo mediaInfo = null;
    if (view instanceof PageView) {
      PageView pv = (PageView) view;
      mark = selectionHelper.findMarkAt(event.getX(), event.getY(), pv);
      if (mark != null) {
        processed = true;
        currentMark = mark;
        showPopup(pv, true);
      } else if (pv.getEpubPage() != null && pv.getEpubPage().getNativePage() != null) {
        mediaInfo = pv.getEpubPage().getNativePage().doubleClickPageMediaInfo((int) event.getX(), (int) event.getY());
        if (mediaInfo != null && mediaInfo.getType() == 1) {
          selectionHelper.openMediaFile(viewModel.getApplication().getBaseContext(), mediaInfo.getFilePath());
        }
      }
    }
    if (mark != null || mediaInfo != null) {
      processed = true;
    }
    return processed;
  }

  @Override
  public boolean onSelectStart(View view, MotionEvent e) {
    WordInfo word = null;
    if (selectionHelper != null) {
      word = selectionHelper.findWordAt(e.getX(), e.getY(),
                                ((PageView) view).getEpubPage().getNativePage());
      if (word != null) {
        if (!startHandleDragging && !endHandleDragging) {
          // Stops the parent from intercepting the rest of this gesture while the selection is
          // being dragged.
          view.getParent().requestDisallowInterceptTouchEvent(true);

          startWord = word;
          endWord = word;

          PageView v = (PageView) view;
          v.setMarking(true);

          // The new mark starts and ends at the pressed word and takes the page's file id for both
          // ends. It is created as an underline with DEFAULT operation and color index ZERO, and
          // it stays unsaved until the popup's underline action stores it.
          currentMark = new PageMark();
          currentMark.setUuid(UuidUtil.randomUuid());
          currentMark.setBookId(viewModel.getViewState().getBook().getId());
          currentMark.setContentId(word.contentId);
          currentMark.setOffset(word.offset);
          currentMark.setContentId2(word.contentId);
          currentMark.setOperation(PageMark.OPERATION.DEFAULT.ordinal());
          setDefaultColor(currentMark);
          currentMark.setOffset2(word.offset);
          currentMark.setMarking(true);
          currentMark.setCreateTime(System.currentTimeMillis());
          currentMark.setUserId(CReader.get().getUserPuid());
          currentMark.setType(PageMark.TYPE.UNDERLINE.ordinal());
          currentMark.setFileId(v.getEpubPage().getNativePage().textInfo.fileId);
          currentMark.setFileId2(v.getEpubPage().getNativePage().textInfo.fileId);
          selectionHelper.setSelection(word, word);
          selectionHelper.setSelecting(true);
          v.setEditMark(currentMark);
          notifyShow();
          markStarted = true;
          view.postInvalidate();
          updateMagnifier(view, e);
        }
      }
    }
    return word != null;
  }

  @Override
  public boolean onSelectMove(View view, MotionEvent e) {
    final float x = e.getX();
    final float y = e.getY();

    boolean handled = false;
    WordInfo word = null;
    // While selecting, movement down or to the right of the touch-down point drags the end handle,
    // and any other movement drags the start. A down at (100,200) and a move to (90,210) gives y -
    // downY = 10 > 0, so the end handle moves. Both flags can end up true here; the start branch
    // below runs first and clears the end flag.
    if (selectionHelper != null && selectionHelper.isSelecting()) {
      if (y - downY > 0 || x - downX > 0) {
        endHandleDragging = true;
      } else {
        startHandleDragging = true;
      }
    }

    if (markStarted && selectionHelper != null) {
      view.getParent().requestDisallowInterceptTouchEvent(true);
      magnifier.setVisibility(View.VISIBLE);
      notifyShow();

      PageView pv = (PageView) view;
      pv.setMarking(true);

      if (currentMark != null) {
        currentMark.setMarking(true);
      }

      // The start edge is searched with the end-word flag false. If the found word reaches or
      // passes endWord, the handles swap, and the end branch below runs in the same move. Start
      // (3,10) and end (3,20) dragged to (3,25) become start (3,20) and end (3,25).
      if (startHandleDragging) {
        endHandleDragging = false;
        word = selectionHelper.findBoundaryWord(x, y, pv.getEpubPage().getNativePage(), false);
        if (word != null) {
          if (word.contentId > endWord.contentId ||
              (word.contentId == endWord.contentId && word.offset >= endWord.offset)) {
            //在尾巴后面
            startHandleDragging = false;
            endHandleDragging = true;
            startWord = endWord;
            endWord = word;
          } else {
            startWord = word;
          }
          currentMark.setContentId(startWord.contentId);
          currentMark.setOffset(startWord.offset);
          currentMark.setFileId(pv.getEpubPage().getNativePage().textInfo.fileId);
          selectionHelper.setStartWord(startWord);
        }

        // The end is rewritten even without a swap, so the mark and the helper always hold the
        // current endWord.
        if (endWord != null) {
          currentMark.setContentId2(endWord.contentId);
          currentMark.setOffset2(endWord.offset);
          currentMark.setFileId2(pv.getEpubPage().getNativePage().textInfo.fileId);
          selectionHelper.setEndWord(endWord);
        }
      }

      // Mirrors the start branch. Dragging the end of (3,10)-(3,20) to (3,5) swaps them to start
      // (3,5) and end (3,10). Both ends take the file id of the page being dragged on.
      if (endHandleDragging) {
        startHandleDragging = false;
        word = selectionHelper.findBoundaryWord(x, y, pv.getEpubPage().getNativePage(), true);
        if (word != null) {
          if (word.contentId < startWord.contentId ||
              (word.contentId == startWord.contentId && word.offset <= startWord.offset)) {
            // 在头的前面
            startHandleDragging = true;
            endHandleDragging = false;
            endWord = startWord;
            startWord = word;
          } else {
            endWord = word;
          }
          currentMark.setContentId2(endWord.contentId);
          currentMark.setOffset2(endWord.offset);
          currentMark.setFileId2(pv.getEpubPage().getNativePage().textInfo.fileId);
          selectionHelper.setEndWord(endWord);

          if (startWord != null) {
            currentMark.setContentId(startWord.contentId);
            currentMark.setOffset(startWord.offset);
            selectionHelper.setStartWord(startWord);
            currentMark.setFileId(pv.getEpubPage().getNativePage().textInfo.fileId);
          }
        }
      }

      // The magnifier is redrawn before the edited mark, so it shows the page as it was just
      // before this move.
      updateMagnifier(view, e);
      pv.setEditMark(currentMark);
      view.invalidate();
    }

    if (endHandleDragging || startHandleDragging) {
      handled = true;
    }

    return handled;
  }

  // 更新放大镜位置
  private void updateMagnifier(View v, MotionEvent e) {
    int x = (int) e.getX();
    int y = (int) e.getY();
    int offset = magnifierHeight + magnifierHeight / 2 + 2;
    int magnifierY;
    int magnifierX;
    if (x - magnifierWidth / 2 <= 0) {
      magnifierX = 0;
    } else if (x + magnifierWidth / 2 >= screenWidth) {
      magnifierX = screenWidth - magnifierWidth;
    } else {
      magnifierX = x - magnifierWidth / 2;
    }

    if (y - offset <= 0) {
      if (y <= paddingTop) {
        y = paddingTop;
      }
      magnifierY = y + magnifierHeight / 2;
    } else if (y >= screenHeight - paddingBottom - paddingTop) {
      magnifierY = screenHeight - paddingBottom - paddingTop - offset;
    } else {
      magnifierY = y - offset;
    }

    magnifier.setX(magnifierX);
    magnifier.setY(magnifierY);

    // The captured square is centered on the touch point and taken from the root view, so it can
    // include content outside this page view.
    Bitmap rec = captureRegion(v.getRootView(), e.getX() - magnifierWidth / 2,
        e.getY() - magnifierHeight / 2);

    Bitmap circleBmp = makeCircleBitmap(rec, v);
    if (circleBmp != null) {
      magnifier.setImageBitmap(circleBmp);
    }
  }

  private Bitmap makeCircleBitmap(Bitmap bmp, View v) {
    // Builds a bitmap 2 pixels larger than the capture and fills a circle into it. SRC_IN then
    // keeps only the capture pixels that fall inside that circle, drawn at a 1 pixel inset. A ring
    // in the night background color, one pixel wider in radius, is stroked on top as the border.
    final Paint p = new Paint();
    p.setAntiAlias(true);
    final Bitmap rst = Bitmap.createBitmap(bmp.getWidth() + 2, bmp.getHeight() + 2,
                                           Bitmap.Config.ARGB_4444);
    final Canvas canvas = new Canvas(rst);
    canvas.drawCircle((bmp.getWidth() + 2) / 2, (bmp.getHeight() + 2) / 2,
                      bmp.getHeight() / 2, p);
    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bmp, 1, 1, p);

    p.setXfermode(null);
    p.setColor(v.getContext().getResources()
                   .getColor(R.color.lib_reader_page_background_night));
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeJoin(Paint.Join.ROUND);
    p.setFilterBitmap(true);
    p.setDither(true);
    p.setStrokeCap(Paint.Cap.ROUND);

    canvas.drawCircle((bmp.getWidth() + 2) / 2, (bmp.getWidth() + 2) / 2,
                      bmp.getHeight() / 2 + 1, p);

    return rst;
  }

  @Override
  public void onSelectEnd(View view, MotionEvent e) {
    magnifier.setVisibility(View.GONE);
    if (selectionHelper != null) {
      selectionHelper.setSelecting(false);
      if (view instanceof PageView) {
        PageView pv = (PageView) view;
        if (pv.isMarking()) {
          String content = selectionHelper.getSelectedText(pv);
          currentMark.setContent(content);
          showPopup(pv, false);
        }
      }
    }
  }

  private Bitmap captureRegion(View s, float x, float y) {
    // Crops a magnifier-sized square from the drawing cache, pulled back from the right and bottom
    // edges first and then floored at 0. With a source 1080 wide and a width of 200, x=950 becomes
    // 880. The cache is turned off again only after the crop is made.
    s.setDrawingCacheEnabled(true);
    s.buildDrawingCache();
    Bitmap source = s.getDrawingCache();
    if (magnifierWidth + x > source.getWidth()) {
      x = source.getWidth() - magnifierWidth;
    }
    if (magnifierHeight + y > source.getHeight()) {
      y = source.getHeight() - magnifierHeight;
    }
    x = x <= 0 ? 0 : x;
    y = y <= 0 ? 0 : y;
    Bitmap rec = Bitmap.createBitmap(source, (int) x, (int) y, magnifierWidth, magnifierHeight);
    s.setDrawingCacheEnabled(false);
    return rec;
  }

  private void dismissPopup() {
    if (popup != null && popup.isShowing()) {
      popup.dismiss();
    }
  }

  private void deleteMark(Context context) {
    // A note attached to the mark is deleted first, which needs the context to be an Activity. The
    // mark row is then updated to DELETE rather than removed, so the sync code and the handler
    // still see the deletion.
    if (!TextUtils.isEmpty(currentMark.getNoteId())) {
      CReader.get().deleteNote((Activity) context,
                               viewModel.getViewState().getBook(),
                               currentMark);
    }

    currentMark.setOperation(PageMark.OPERATION.DELETE.ordinal());
    currentMark.setModifyTime(System.currentTimeMillis());
    markDao.updateMark(currentMark);
    if (LoginUtils.canSync(viewModel)) {
      PageMarkSyncer.create(viewModel.getApplication().getBaseContext())
          .submitMark(currentMark, handler);
    }
    viewModel.reloadBookmarks();
  }

  private void showPopup(final PageView pageView, final boolean isEdit) {
    // isEdit is true for a stored mark found by press or tap and false for a fresh selection. The
    // single popup is reconfigured and its listeners are rebound on each call, so they capture the
    // current pageView, isEdit and currentMark.
    if (popup == null) {
      popup = new MarkPopup(pageView.getContext());
    }
    popup.setOutsideTouchable(true);
    popup.setFocusable(false);
    popup.setEditMode(isEdit);
    popup.setShareEnabled(!TextUtils.isEmpty(viewModel.getViewState().getBook().getDownloadUrl()));
    popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
    popup.getColorSelectView().setThemeColor(viewModel.getViewState().getSettings().getThemeColor());
    popup.setShowColorPanel(isEdit);
    popup.setNoteEnabled(LoginUtils.isLoggedIn());
    if (isEdit) {
      popup.getColorSelectView().setSelectColor(getColorIndex(currentMark));
    }
    popup.setHasNote(!TextUtils.isEmpty(currentMark.getNoteId()));
    // A color change takes effect at once: it is saved with a new modify time, submitted for sync
    // when allowed, and the page is redrawn.
    popup.getColorSelectView().setOnColorSelectChangeListener((index) -> {
      setColorIndex(currentMark, index);
      currentMark.setModifyTime(System.currentTimeMillis());
      markDao.updateMark(currentMark);
      if (LoginUtils.canSync(viewModel)) {
        PageMarkSyncer.create(viewModel.getApplication().getBaseContext())
            .submitMark(currentMark, handler);
      }
      viewModel.reloadBookmarks();
      pageView.postInvalidate();
    });
    popup.setOnItemClickListener((v) -> {
      // The underline action toggles. In create mode it saves the new mark, refreshing its
      // creation time to the moment of saving, and in edit mode it deletes the mark.
      if (v.getId() == R.id.drawLineTv) {
        popup.dismiss();
        currentMark.setMarking(false);
        // 保存对象到数据库
        if (!isEdit) {
          currentMark.setCreateTime(System.currentTimeMillis());
          pageView.addPageMark(currentMark);
          markDao.insertMark(currentMark);
          if (LoginUtils.canSync(viewModel)) {
            PageMarkSyncer.create(viewModel.getApplication().getBaseContext())
                .submitMark(currentMark, handler);
          }
          viewModel.reloadBookmarks();
        } else {
          // A mark with a note is deleted only after the user confirms; a mark without one is
          // deleted immediately.
          if (!TextUtils.isEmpty(currentMark.getNoteId())) {
            confirmDialog = DialogFactory.getInstance()
                .showConfirmDialog(v.getContext(), new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    confirmDialog.dismiss();
                    if (v.getId() == R.id.tv_confirm) {
                      deleteMark(pageView.getContext());
                    }
                  }
                });
          } else {
            deleteMark(pageView.getContext());
          }
        }
        pageView.invalidate();
      } else if (v.getId() == R.id.copyTv) {
        ClipboardManager clipboard = (ClipboardManager) v.getContext()
            .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
          // In edit mode the stored content is copied; a fresh selection copies the live selected
          // text.
          if (isEdit) {
            clipboard.setText(currentMark.getContent());
          } else {
            clipboard.setText(selectionHelper.getSelectedText(pageView));
          }
          ToastUtil
              .show(v.getContext(), v.getContext().getResources()
                  .getString(R.string.lib_reader_copy_success));
        }
      } else if (v.getId() == R.id.shareTv) {
        popup.dismiss();
        pageView.setMarking(false);
        pageView.postInvalidate();
        if (selectionHelper != null) {
          popup.share(selectionHelper.getSelectedText(pageView), viewModel.getViewState().getBook());
        }
      } else if (v.getId() == R.id.writeNoteTv) {
        popup.dismiss();
        pageView.setMarking(false);
        pageView.postInvalidate();
        if (selectionHelper != null) {
          // A mark that already has a note opens it through CReader, otherwise the popup starts a
          // new note for the mark.
          if (!TextUtils.isEmpty(currentMark.getNoteId())) {
            CReader.get()
                .openNote((Activity) v.getContext(), viewModel.getViewState().getBook(),
                          currentMark, 2);
          } else {
            popup.writeNote(viewModel.getViewState().getBook(), currentMark);
          }
        }
      }
    });

    // Long selections, where range[1] - range[0] is 5 or more, place the popup at the selection
    // center. Shorter ones place it 10 pixels above the top if it fits, and otherwise 10 pixels
    // below the bottom; a top at y=150 with a popup 200 high gives 150 - 200 < 0, so it goes
    // below. With a null or empty range the popup is configured but not shown.
    int[] location = selectionHelper.getSelectionRange();
    int popHeight = popup.getPopupHeight();
    if (location != null && location.length > 0) {
      int diff = location[1] - location[0];
      if (diff >= 5) {
        popup.setShowBelow(false);
        int[] loc = selectionHelper.getCenterLocation(pageView.getEpubPage().getNativePage());
        popup.setAnchorLocation(loc);
        popup.showAtLocation(pageView, Gravity.NO_GRAVITY, loc[0], loc[1]);
      } else {
        int[] loc = selectionHelper.getTopLocation(pageView.getEpubPage().getNativePage());
        if (loc[1] - popHeight > 0) {
          //不越界
          popup.setShowBelow(false);
          popup.setAnchorLocation(loc);
          popup.showAtLocation(pageView, Gravity.NO_GRAVITY, loc[0], loc[1] - popHeight - 10);
        } else {
          popup.setShowBelow(true);
          int[] loc2 = selectionHelper.getBottomLocation(pageView.getEpubPage().getNativePage());
          popup.setAnchorLocation(loc2);
          popup.showAtLocation(pageView, Gravity.NO_GRAVITY, loc2[0], loc2[1] + 10);
        }
      }
    }
  }


  public void addListener(MarkListener listener) {
    listeners.add(listener);
  }

  public void removeListener(MarkListener listener) {
    listeners.remove(listener);
  }

  private void notifyShow() {
    // Called on each selection start and on every drag move, so listeners can get onShow many
    // times in a row.
    for (MarkListener l : listeners) {
      l.onShow();
    }
  }

  private void notifyHide() {
    for (MarkListener l : listeners) {
      l.onHide();
    }
  }

  private static class MarkSyncHandler extends Handler {
    /**
     * Holds the controller weakly, so a queued sync reply does not keep it reachable; replies that
     * arrive after it is collected are dropped.
     */
    private WeakReference<MarkSelectionController> ownerRef;

    MarkSyncHandler(MarkSelectionController owner) {
      ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      MarkSelectionController owner = ownerRef.get();

      if (owner != null) {
        if (msg.obj instanceof PageMark) {
          PageMark mark = (PageMark) msg.obj;
          // arg1 of 0 marks an upload that failed, or a change the server took. The mark keeps
          // DELETE if it was deleted, and otherwise becomes MODIFY, so the next sync uploads it.
          if (msg.arg1 == 0) {
            if (mark.getOperation() == PageMark.OPERATION.DELETE.ordinal()) {
              mark.setOperation(PageMark.OPERATION.DELETE.ordinal());
            } else {
              mark.setOperation(PageMark.OPERATION.MODIFY.ordinal());
            }
            owner.markDao.updateMark(mark);
          }
        }
      }
    }
  }

  private void setDefaultColor(final PageMark mark) {
    // Replaces the mark's whole JSON with only the ZERO color index; on failure it logs and leaves
    // the mark unchanged.
    final JSONObject markJs = new JSONObject();
    try {
      markJs.put("colorIndex", ColorHelper.COLOR.ZERO.ordinal());
      mark.setMark(markJs.toString());
    } catch (Exception e) {
      Log.e("EPUB_READER", Log.getStackTraceString(e));
    }
  }

  private void setColorIndex(final PageMark mark, int colorIndex) {
    // Replaces the mark's whole JSON, so any keys other than colorIndex are lost.
    final JSONObject markJs = new JSONObject();
    try {
      markJs.put("colorIndex", colorIndex);
      mark.setMark(markJs.toString());
    } catch (Exception e) {
      Log.e("EPUB_READER", Log.getStackTraceString(e));
    }
  }

  private int getColorIndex(final PageMark mark) {
    // Reads colorIndex from the mark's JSON and falls back to 0 when that JSON does not parse or
    // has no colorIndex.
    int colorIndex = 0;
    final JSONObject markJs;
    try {
      markJs = new JSONObject(mark.getMark());
      colorIndex = markJs.getInt("colorIndex");
    } catch (JSONException e) {
      Log.e("EPUB_READER", Log.getStackTraceString(e));
    }
    return colorIndex;
  }
}
