package com.elnoren.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.elnoren.reader.bookreader.BookPage;
import com.elnoren.reader.document.BitmapData;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.MultimediaPage;
import com.elnoren.reader.document.PageData;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.util.EpubParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the old book engine's data manager (a native renderer that can't be had here).
 * It opens the book file it is given: a PDF (its page tree, each page's text operators and its
 * outline), a plain text book or an EPUB (its spine files' text), laid out in pages of a fixed
 * grid of characters. A page is drawn as its text lines on a bitmap in the read mode's colours;
 * the table of contents is the PDF outline, the EPUB files' headings or the text's chapter lines.
 */
public class BookDataManager {

    private static BookDataManager lastOpened;

    private final Context context;
    private String uniqueId;
    private String bookPath;
    private boolean textBook;
    private String fullText;
    private final List<String> pageTexts = new ArrayList<>();
    private final List<Integer> pageOffsets = new ArrayList<>();
    private final List<bookCatelog> catalogs = new ArrayList<>();
    private final List<int[]> chapterOffsets = new ArrayList<>();
    private final List<String> chapterTitles = new ArrayList<>();
    private float pageAspect = 1.4f;
    private int curPageNo = 1;
    private int readMode;
    private int textLevel = 2;

    public BookDataManager(Context context) {
        this.context = context;
    }

    public static BookDataManager getLastOpened() {
        return lastOpened;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /** Opens the file; false when it is not a PDF, TXT or EPUB that holds pages. */
    public boolean open(String path) {
        bookPath = path;
        pageTexts.clear();
        pageOffsets.clear();
        catalogs.clear();
        try {
            String lower = path.toLowerCase();
            if (lower.endsWith(".pdf")) {
                readPdf(readBytes(new FileInputStream(path)));
            } else if (lower.endsWith(".txt")) {
                readText(new String(readBytes(new FileInputStream(path)), StandardCharsets.UTF_8), null);
            } else if (lower.endsWith(".epub")) {
                readEpub(new File(path));
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        curPageNo = 1;
        lastOpened = this;
        return !pageTexts.isEmpty();
    }

    public String getBookPath() {
        return bookPath;
    }

    public int getPageCount() {
        return pageTexts.size();
    }

    public int getCurPageNo() {
        return curPageNo;
    }

    public void setCurPageNo(int pageNo) {
        curPageNo = pageNo;
    }

    /** Moves to the page holding the word of the record and returns its number. */
    public int locatePage(BookPagesInfo info) {
        int offset;
        try {
            offset = Integer.parseInt(info.firstWordRecord);
        } catch (NumberFormatException e) {
            return 0;
        }
        int page = 1;
        for (int i = 0; i < pageOffsets.size(); i++) {
            if (pageOffsets.get(i) <= offset) {
                page = i + 1;
            }
        }
        curPageNo = page;
        return page;
    }

    /** The formats read here hold no multimedia pages. */
    public MultimediaPage locateInterPage(String videoId) {
        return null;
    }

    /** The formats read here hold no images. */
    public BitmapData getBitmapData(String url) {
        return null;
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    /** Text books: a level of 1 to 5 sets the text size (fewer characters to a line); the pages are laid out again, the
     * current page being the one that holds its first word. */
    public void setTextLevel(int level) {
        textLevel = level;
        if (textBook && fullText != null) {
            int offset = pageOffsets.isEmpty() ? 0 : pageOffsets.get(Math.min(curPageNo, pageOffsets.size()) - 1);
            layoutText();
            locatePage(new BookPagesInfo(String.valueOf(offset)));
        }
    }

    public int getTextLevel() {
        return textLevel;
    }

    public List<bookCatelog> getCatalogs() {
        return catalogs;
    }

    /** The catalog entry that page pg falls in. */
    public bookCatelog getCatalog(int pg) {
        bookCatelog found = null;
        for (bookCatelog c : catalogs) {
            if (c.pageNo <= pg) {
                found = c;
            }
        }
        return found;
    }

    /** Draws page pageNo (1-based) at the given width; null outside the book. */
    public BookPage renderPage(int pageNo, int width) {
        if (pageNo < 1 || pageNo > pageTexts.size() || width <= 0) {
            return null;
        }
        String text = pageTexts.get(pageNo - 1);
        int height = (int) (width * pageAspect);
        int bg = Color.WHITE;
        int fg = Color.BLACK;
        if (readMode == 1) {
            bg = Color.BLACK;
            fg = 0xFF575757;
        } else if (bookPath.toLowerCase().endsWith(".epub")) {
            bg = EpubParser.getBackgroundColor();
            fg = EpubParser.getForegroundColor();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bg);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fg);
        float size = width / (float) (charsPerLine() + 4);
        paint.setTextSize(size);
        float y = size * 2;
        for (String line : text.split("\n")) {
            canvas.drawText(line, size * 2, y, paint);
            y += size * 1.5f;
            if (y > height - size * 2) {
                break;
            }
        }
        paint.setTextSize(size * 0.8f);
        String no = pageNo + "/" + pageTexts.size();
        canvas.drawText(no, (width - paint.measureText(no)) / 2, height - size, paint);
        BookPage page = new BookPage();
        page.pageNo = pageNo;
        page.pageId = bookPath + "#" + pageNo + "#" + readMode + "#" + textLevel;
        page.bitmap = bitmap;
        page.pageData = new PageData();
        page.pageData.pageWordsInfo = new PageWordInfo(text, pageOffsets.get(pageNo - 1));
        return page;
    }

    public void close() {
        if (lastOpened == this) {
            lastOpened = null;
        }
    }

    private int charsPerLine() {
        return textBook ? 34 - textLevel * 4 : 40;
    }

    // ---- text books (TXT and EPUB) ----

    private void readText(String text, List<int[]> chapters) {
        textBook = true;
        fullText = text;
        chapterOffsets.clear();
        chapterTitles.clear();
        if (chapters == null) {
            Matcher m = Pattern.compile("(?m)^\\s*(第.{1,9}[章节回].*|Chapter \\d+.*)$").matcher(text);
            while (m.find()) {
                chapterOffsets.add(new int[]{m.start(1)});
                chapterTitles.add(m.group(1).trim());
            }
        }
        layoutText();
    }

    private void layoutText() {
        pageTexts.clear();
        pageOffsets.clear();
        int perLine = charsPerLine();
        int linesPerPage = (int) (perLine * pageAspect / 1.5f) - 3;
        StringBuilder page = new StringBuilder();
        int lines = 0;
        int pageStart = 0;
        int pos = 0;
        for (String para : fullText.split("\n", -1)) {
            String rest = para.trim();
            int paraPos = pos + para.indexOf(rest.isEmpty() ? para : rest);
            do {
                String line = rest.length() > perLine ? rest.substring(0, perLine) : rest;
                rest = rest.substring(line.length());
                if (line.isEmpty() && lines == 0) {
                    break;
                }
                if (lines == linesPerPage) {
                    pageTexts.add(page.toString());
                    pageOffsets.add(pageStart);
                    page.setLength(0);
                    lines = 0;
                    pageStart = paraPos;
                }
                if (lines == 0) {
                    pageStart = paraPos;
                }
                page.append(line).append('\n');
                lines++;
                paraPos += line.length();
            } while (!rest.isEmpty());
            pos += para.length() + 1;
        }
        if (lines > 0) {
            pageTexts.add(page.toString());
            pageOffsets.add(pageStart);
        }
        catalogs.clear();
        for (int i = 0; i < chapterTitles.size(); i++) {
            int offset = chapterOffsets.get(i)[0];
            int pageNo = 1;
            for (int p = 0; p < pageOffsets.size(); p++) {
                if (pageOffsets.get(p) <= offset) {
                    pageNo = p + 1;
                }
            }
            catalogs.add(new bookCatelog(chapterTitles.get(i), pageNo, 0));
        }
    }

    private void readEpub(File file) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            String container = entryText(zip, "META-INF/container.xml");
            Matcher m = Pattern.compile("full-path=\"([^\"]+)\"").matcher(container);
            if (!m.find()) {
                return;
            }
            String opfPath = m.group(1);
            String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            String opf = entryText(zip, opfPath);
            Map<String, String> hrefs = new HashMap<>();
            Matcher item = Pattern.compile("<item\\b[^>]*>").matcher(opf);
            while (item.find()) {
                String id = attr(item.group(), "id");
                String href = attr(item.group(), "href");
                if (id != null && href != null) {
                    hrefs.put(id, href);
                }
            }
            StringBuilder text = new StringBuilder();
            chapterOffsets.clear();
            chapterTitles.clear();
            List<int[]> offsets = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            Matcher ref = Pattern.compile("<itemref\\b[^>]*idref=\"([^\"]+)\"").matcher(opf);
            while (ref.find()) {
                String href = hrefs.get(ref.group(1));
                if (href == null || zip.getEntry(base + href) == null) {
                    continue;
                }
                String html = entryText(zip, base + href);
                Matcher h = Pattern.compile("(?s)<h[1-3][^>]*>(.*?)</h[1-3]>|<title>(.*?)</title>").matcher(html);
                String title = h.find() ? strip(h.group(1) != null ? h.group(1) : h.group(2)).trim() : "";
                Matcher body = Pattern.compile("(?s)<body[^>]*>(.*)</body>").matcher(html);
                String content = strip((body.find() ? body.group(1) : html)
                        .replaceAll("(?i)</(p|div|h[1-6]|li)>|<br\\s*/?>", "\n")).replaceAll("\n\\s*\n+", "\n").trim();
                if (!title.isEmpty()) {
                    offsets.add(new int[]{text.length()});
                    titles.add(title);
                }
                text.append(content).append('\n');
            }
            textBook = true;
            fullText = text.toString();
            chapterOffsets.addAll(offsets);
            chapterTitles.addAll(titles);
            layoutText();
        }
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    private static String strip(String html) {
        return html.replaceAll("<[^>]+>", "").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&nbsp;", " ").replace("&amp;", "&");
    }

    private static String entryText(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return "";
        }
        return new String(readBytes(zip.getInputStream(entry)), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    // ---- PDF ----

    private final Map<Integer, String> objects = new HashMap<>();

    private void readPdf(byte[] bytes) throws Exception {
        textBook = false;
        String s = new String(bytes, StandardCharsets.ISO_8859_1);
        objects.clear();
        Matcher m = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b").matcher(s);
        while (m.find()) {
            int end = s.indexOf("endobj", m.end());
            objects.put(Integer.parseInt(m.group(1)), s.substring(m.end(), end < 0 ? s.length() : end));
        }
        Integer root = ref(s.substring(s.lastIndexOf("/Root")), "/Root");
        String catalog = objects.get(root);
        List<Integer> pages = new ArrayList<>();
        collectPages(ref(catalog, "/Pages"), pages);
        int offset = 0;
        for (int p : pages) {
            String page = objects.get(p);
            if (pageTexts.isEmpty()) {
                Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*([\\d.\\-]+)\\s+([\\d.\\-]+)\\s+([\\d.\\-]+)\\s+([\\d.\\-]+)")
                        .matcher(page + objects.get(ref(catalog, "/Pages")));
                if (box.find()) {
                    float w = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
                    float h = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
                    pageAspect = h / w;
                }
            }
            StringBuilder text = new StringBuilder();
            Matcher c = Pattern.compile("/Contents\\s*(\\[[^\\]]*\\]|\\d+\\s+\\d+\\s+R)").matcher(page);
            if (c.find()) {
                Matcher r = Pattern.compile("(\\d+)\\s+\\d+\\s+R").matcher(c.group(1));
                while (r.find()) {
                    text.append(pageText(stream(objects.get(Integer.parseInt(r.group(1))))));
                }
            }
            pageTexts.add(text.toString());
            pageOffsets.add(offset);
            offset += text.length() + 1;
        }
        Integer outlines = ref(catalog, "/Outlines");
        if (outlines != null) {
            readOutline(ref(objects.get(outlines), "/First"), pages, 0);
        }
    }

    private void collectPages(Integer obj, List<Integer> pages) {
        String dict = obj == null ? null : objects.get(obj);
        if (dict == null) {
            return;
        }
        Matcher kids = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]").matcher(dict);
        if (kids.find()) {
            Matcher r = Pattern.compile("(\\d+)\\s+\\d+\\s+R").matcher(kids.group(1));
            while (r.find()) {
                collectPages(Integer.parseInt(r.group(1)), pages);
            }
        } else if (dict.matches("(?s).*/Type\\s*/Page\\b.*")) {
            pages.add(obj);
        }
    }

    private void readOutline(Integer item, List<Integer> pages, int level) {
        while (item != null && objects.containsKey(item)) {
            String dict = objects.get(item);
            int t = dict.indexOf("/Title");
            String title = t < 0 ? "" : literal(dict, dict.indexOf('(', t), new int[1]);
            if (title.startsWith("\u00fe\u00ff")) {
                title = new String(title.substring(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_16BE);
            }
            Matcher d = Pattern.compile("/D(?:est)?\\s*\\[\\s*(\\d+)\\s+\\d+\\s+R").matcher(dict);
            int pageNo = d.find() ? pages.indexOf(Integer.parseInt(d.group(1))) + 1 : 1;
            catalogs.add(new bookCatelog(title, Math.max(pageNo, 1), level));
            Integer first = ref(dict, "/First");
            if (first != null) {
                readOutline(first, pages, level + 1);
            }
            item = ref(dict, "/Next");
        }
    }

    private static Integer ref(String dict, String key) {
        if (dict == null) {
            return null;
        }
        Matcher m = Pattern.compile(Pattern.quote(key) + "\\s+(\\d+)\\s+\\d+\\s+R").matcher(dict);
        return m.find() ? Integer.parseInt(m.group(1)) : null;
    }

    private static String stream(String obj) throws Exception {
        if (obj == null) {
            return "";
        }
        int start = obj.indexOf("stream");
        int end = obj.lastIndexOf("endstream");
        if (start < 0 || end < 0) {
            return "";
        }
        start += 6;
        if (obj.charAt(start) == '\r') {
            start++;
        }
        if (obj.charAt(start) == '\n') {
            start++;
        }
        String data = obj.substring(start, end);
        if (!obj.substring(0, start).contains("/FlateDecode")) {
            return data;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data.getBytes(StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                break;
            }
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** The text that a content stream shows: its Tj/TJ/'/" strings, a line for each move. */
    private static String pageText(String content) {
        StringBuilder text = new StringBuilder();
        StringBuilder pending = new StringBuilder();
        int i = 0;
        int[] next = new int[1];
        while (i < content.length()) {
            char ch = content.charAt(i);
            if (ch == '(') {
                pending.append(literal(content, i, next));
                i = next[0];
            } else if (Character.isLetter(ch) || ch == '\'' || ch == '"' || ch == '*') {
                int j = i;
                while (j < content.length() && (Character.isLetter(content.charAt(j)) || "*'\"".indexOf(content.charAt(j)) >= 0)) {
                    j++;
                }
                String op = content.substring(i, j);
                if ((op.equals("Td") || op.equals("TD") || op.equals("T*") || op.equals("'") || op.equals("\"") || op.equals("ET"))
                        && text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                    text.append('\n');
                }
                if (op.equals("Tj") || op.equals("TJ") || op.equals("'") || op.equals("\"")) {
                    text.append(pending);
                }
                if (!op.isEmpty()) {
                    pending.setLength(0);
                }
                i = Math.max(j, i + 1);
            } else {
                i++;
            }
        }
        return text.toString().trim();
    }

    private static String literal(String s, int open, int[] next) {
        StringBuilder out = new StringBuilder();
        int depth = 0;
        int i = open;
        for (; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char e = s.charAt(++i);
                out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
            } else if (ch == '(') {
                if (depth++ > 0) {
                    out.append(ch);
                }
            } else if (ch == ')') {
                if (--depth == 0) {
                    i++;
                    break;
                }
                out.append(ch);
            } else {
                out.append(ch);
            }
        }
        next[0] = i;
        return out.toString();
    }
}
