package com.elnoren.reader.epub.nativeapi;

import com.elnoren.reader.epub.EpubEventListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the reader's native EPUB engine (a JNI library that can't be had here). It opens
 * the book file it is given: an EPUB (a zip: container, package spine, the content files' text)
 * or a plain text book (one file). Each file's paragraphs are its content ids, a character is a
 * word; pages are laid out from the layout size, margins and text level. It draws nothing: the
 * page view draws the laid-out words it reports.
 */
public class EpubDocument {

    private static final EpubDocument INSTANCE = new EpubDocument();

    public static EpubDocument get() {
        return INSTANCE;
    }

    /** The content files: each a list of paragraphs. */
    private final List<List<String>> files = new ArrayList<>();
    private final List<String> fileTitles = new ArrayList<>();
    private EpubEventListener listener;
    private int width = 720;
    private int height = 1280;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int textLevel = 18;
    private int backgroundColor = 0xFFFFFFFF;
    private int foregroundColor = 0xFF000000;

    public void setOnEventListener(EpubEventListener listener) {
        this.listener = listener;
    }

    public int nativeSetCacheDir(String dir) {
        return 0;
    }

    public int nativeSetFontResource(String[] fontPaths) {
        if (fontPaths == null || fontPaths.length == 0) {
            return -1;
        }
        paginated();
        return 0;
    }

    public int nativeLayout(int width, int height, int left, int top, int right, int bottom, int offset) {
        if (width <= 0 || height <= 0 || right <= left || bottom <= top) {
            return -1;
        }
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        paginated();
        return 0;
    }

    public int nativeSetBackgroundColor(int color) {
        backgroundColor = color;
        return 0;
    }

    public int nativeSetForegroundColor(int color) {
        foregroundColor = color;
        return 0;
    }

    public int nativeSetTextLevel(int level) {
        if (level < 0) {
            return -1;
        }
        textLevel = level;
        paginated();
        return 0;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    /** The text size in pixels for the current text level. */
    public int getTextSize() {
        return textLevel * 3 / 2;
    }

    /** Opens the book; null when the file can't be read. */
    public synchronized EpubInfo nativeOpenDocument(String path) {
        files.clear();
        fileTitles.clear();
        EpubInfo info = new EpubInfo();
        try {
            File file = new File(path);
            info.title = file.getName();
            if (isZip(file)) {
                readEpub(file, info);
            } else {
                String text = new String(readAll(new FileInputStream(file)), StandardCharsets.UTF_8);
                List<String> paragraphs = paragraphs(text);
                files.add(paragraphs);
                fileTitles.add(paragraphs.isEmpty() ? info.title : paragraphs.get(0));
            }
        } catch (Exception e) {
            return null;
        }
        if (files.isEmpty()) {
            return null;
        }
        info.fileCount = files.size();
        paginated();
        return info;
    }

    /**
     * Tells the listener that the pages of an open book were counted again (the engine does it in
     * the background): started, progress, finished.
     */
    private void paginated() {
        if (listener != null && !files.isEmpty()) {
            listener.onEvent(0, "");
            listener.onEvent(5, "100");
            listener.onEvent(3, "");
        }
    }

    public synchronized void closeDocument() {
        files.clear();
        fileTitles.clear();
    }

    public synchronized int nativeGetFileCount() {
        return files.size();
    }

    public synchronized int nativeGetPageCountByFile(int fileId) {
        if (fileId < 0 || fileId >= files.size()) {
            return -1;
        }
        return Math.max(1, layout(fileId).size());
    }

    /** One entry a content file, titled by its heading. */
    public synchronized Catalog[] nativeGetCatalog() {
        if (files.isEmpty()) {
            return null;
        }
        Catalog[] catalogs = new Catalog[files.size()];
        for (int i = 0; i < files.size(); i++) {
            Catalog catalog = new Catalog();
            catalog.index = i;
            catalog.level = 0;
            catalog.title = fileTitles.get(i);
            catalogs[i] = catalog;
        }
        return catalogs;
    }

    public synchronized Bookmark nativeGetBookmark(Catalog catalog) {
        if (catalog == null || catalog.index < 0 || catalog.index >= files.size()) {
            return null;
        }
        Bookmark bookmark = new Bookmark();
        bookmark.fileId = catalog.index;
        return bookmark;
    }

    /** The 1-based page of its file that holds the bookmark; 0 when it is not in the book. */
    public synchronized int nativeGetPageNumberByBookmark(Bookmark bookmark) {
        if (bookmark == null || bookmark.fileId < 0 || bookmark.fileId >= files.size()) {
            return 0;
        }
        List<List<WordInfo>> pages = layout(bookmark.fileId);
        for (int i = 0; i < pages.size(); i++) {
            List<WordInfo> words = pages.get(i);
            WordInfo last = words.get(words.size() - 1);
            if (bookmark.contentId < last.contentId
                    || (bookmark.contentId == last.contentId && bookmark.offset <= last.offset)) {
                return i + 1;
            }
        }
        return pages.size();
    }

    /** The text from start to end (both included), across paragraphs of one file. */
    public synchronized String nativeGetTextByBookmark(Bookmark start, Bookmark end) {
        if (start == null || end == null || start.fileId < 0 || start.fileId >= files.size()) {
            return null;
        }
        List<String> paragraphs = files.get(start.fileId);
        StringBuilder text = new StringBuilder();
        for (int c = start.contentId; c <= end.contentId && c < paragraphs.size(); c++) {
            String p = paragraphs.get(c);
            int from = c == start.contentId ? Math.min(start.offset, p.length()) : 0;
            int to = c == end.contentId ? Math.min(end.offset + 1, p.length()) : p.length();
            if (from < to) {
                text.append(p, from, to);
            }
        }
        return text.toString();
    }

    /** The laid-out page: its start position and its lines of words with their places. */
    public synchronized PageInfo nativeGetPage(int fileId, int pageNumber) {
        if (fileId < 0 || fileId >= files.size()) {
            return null;
        }
        List<List<WordInfo>> pages = layout(fileId);
        if (pageNumber < 1 || pageNumber > pages.size()) {
            return null;
        }
        List<WordInfo> words = pages.get(pageNumber - 1);
        PageInfo page = new PageInfo();
        page.bookmark = new Bookmark();
        page.bookmark.fileId = fileId;
        page.bookmark.contentId = words.get(0).contentId;
        page.bookmark.offset = words.get(0).offset;
        page.bookmark.pageNumber = pageNumber;
        page.textInfo = new PageTextInfo();
        page.textInfo.fileId = fileId;
        List<TextLineInfo> lines = new ArrayList<>();
        List<WordInfo> line = new ArrayList<>();
        for (WordInfo word : words) {
            if (!line.isEmpty() && line.get(0).y != word.y) {
                lines.add(TextLineInfo.of(line));
                line = new ArrayList<>();
            }
            line.add(word);
        }
        lines.add(TextLineInfo.of(line));
        page.textInfo.lineArr = lines.toArray(new TextLineInfo[0]);
        return page;
    }

    /** Words of a file placed line by line and cut into pages. */
    private List<List<WordInfo>> layout(int fileId) {
        int size = getTextSize();
        int lineHeight = size * 3 / 2;
        int maxX = right;
        int maxY = bottom;
        List<List<WordInfo>> pages = new ArrayList<>();
        List<WordInfo> page = new ArrayList<>();
        int y = top;
        List<String> paragraphs = files.get(fileId);
        for (int c = 0; c < paragraphs.size(); c++) {
            String p = paragraphs.get(c);
            int x = left + size * 2;
            if (y + lineHeight > maxY && !page.isEmpty()) {
                pages.add(page);
                page = new ArrayList<>();
                y = top;
            }
            for (int o = 0; o < p.length(); o++) {
                char ch = p.charAt(o);
                int w = ch < 0x2E80 ? size * 11 / 20 : size;
                if (x + w > maxX) {
                    x = left;
                    y += lineHeight;
                    if (y + lineHeight > maxY) {
                        pages.add(page);
                        page = new ArrayList<>();
                        y = top;
                    }
                }
                WordInfo word = new WordInfo();
                word.contentId = c;
                word.offset = o;
                word.text = String.valueOf(ch);
                word.x = x;
                word.y = y;
                word.width = w;
                word.height = lineHeight;
                page.add(word);
                x += w;
            }
            y += lineHeight;
        }
        if (!page.isEmpty()) {
            pages.add(page);
        }
        if (pages.isEmpty()) {
            WordInfo word = new WordInfo();
            word.text = "";
            word.x = left;
            word.y = top;
            page.add(word);
            pages.add(page);
        }
        return pages;
    }

    private void readEpub(File file, EpubInfo info) throws Exception {
        try (ZipFile zip = new ZipFile(file)) {
            String container = entry(zip, "META-INF/container.xml");
            Matcher m = Pattern.compile("full-path=\"([^\"]+)\"").matcher(container);
            if (!m.find()) {
                return;
            }
            String opfPath = m.group(1);
            String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            String opf = entry(zip, opfPath);
            Matcher title = Pattern.compile("<dc:title[^>]*>([^<]*)<").matcher(opf);
            if (title.find()) {
                info.title = title.group(1).trim();
            }
            Map<String, String> manifest = new LinkedHashMap<>();
            Matcher item = Pattern.compile("<item\\s[^>]*>").matcher(opf);
            while (item.find()) {
                String tag = item.group();
                String id = attr(tag, "id");
                String href = attr(tag, "href");
                if (id != null && href != null) {
                    manifest.put(id, href);
                }
            }
            Matcher ref = Pattern.compile("<itemref\\s[^>]*idref=\"([^\"]+)\"").matcher(opf);
            while (ref.find()) {
                String href = manifest.get(ref.group(1));
                if (href == null) {
                    continue;
                }
                String html = entry(zip, base + href);
                Matcher heading = Pattern.compile("<(h[1-3]|title)[^>]*>(.*?)</\\1>", Pattern.DOTALL).matcher(html);
                List<String> paragraphs = new ArrayList<>();
                Matcher para = Pattern.compile("<(p|h[1-6]|li)[^>]*>(.*?)</\\1>", Pattern.DOTALL).matcher(html);
                while (para.find()) {
                    String text = para.group(2).replaceAll("<[^>]+>", "").replaceAll("\\s+", " ").trim();
                    if (!text.isEmpty()) {
                        paragraphs.add(unescape(text));
                    }
                }
                files.add(paragraphs);
                fileTitles.add(heading.find() ? unescape(heading.group(2).replaceAll("<[^>]+>", "").trim())
                        : "" + (files.size()));
            }
        }
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    private static List<String> paragraphs(String text) {
        List<String> paragraphs = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            if (!line.trim().isEmpty()) {
                paragraphs.add(line.trim());
            }
        }
        return paragraphs;
    }

    private static String entry(ZipFile zip, String name) throws Exception {
        ZipEntry e = zip.getEntry(name);
        if (e == null) {
            return "";
        }
        return new String(readAll(zip.getInputStream(e)), StandardCharsets.UTF_8);
    }

    private static boolean isZip(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            return in.read() == 'P' && in.read() == 'K';
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
