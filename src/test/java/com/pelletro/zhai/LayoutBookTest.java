package com.pelletro.zhai;

import android.app.Activity;

import com.google.gson.Gson;
import com.pelletro.zhai.zhai.model.bean.ReadBean;
import com.pelletro.zhai.zhai.presenter.read.LayoutBook;
import com.pelletro.zhai.zhai.view.read.BookPaint;
import com.pelletro.zhai.zhai.view.read.model.BaseBlock;
import com.pelletro.zhai.zhai.view.read.model.BookPageInfo;
import com.pelletro.zhai.zhai.view.read.model.HomePageInfo;
import com.pelletro.zhai.zhai.view.read.model.LineInfo;
import com.pelletro.zhai.zhai.view.read.model.PageInfo;
import com.pelletro.zhai.zhai.view.read.model.StringBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * LayoutBook's line and page breaking, with a BookPaint built as ReadActivity builds it, narrowed
 * to ten full-width characters a line.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutBookTest {
    /**
     * Line offsets are absolute, so they start at the chapter's INDEX, not at 0.
     */
    private static final int INDEX = 1000;
    private static final String CONTENT = "一二三四五六七八九十一二三四五六七八，九十一二三四五六七“八九”十一二。\n"
            + "三四五 hello worldwide abcdefghijk 六七八九十一二三四五六七八九十一二三四五六七八九。\n"
            + "一二三四五六七八九十一二三四五六七八。”七八\n"
            + "一二三四五六“OK”，他说后来";

    private static List<PageInfo> layout(int pageLines, String excerptList) {
        BookPaint paint = new BookPaint(Robolectric.buildActivity(Activity.class).setup().get());
        // Ten full-width characters fill one line; the expected breaks below depend on this width.
        paint.setPaintWidth(10 * paint.getBodyPaint().measureText("中"));
        paint.setPageLineNum(pageLines);
        // Gson reads this lenient JSON with unquoted keys; the content goes through toJson so its
        // quotes and '\n' are escaped.
        ReadBean bean = new Gson().fromJson("{bookID:'b1',bookCover:'c.png',chapterID:'c',chapterName:'n',chapterIndex:"
                + INDEX + ",excerptList:" + excerptList + ",content:" + new Gson().toJson(CONTENT) + "}", ReadBean.class);
        return new LayoutBook(bean, paint).layout();
    }

    private static List<LineInfo> lines(List<PageInfo> pages) {
        List<LineInfo> out = new ArrayList<>();
        for (PageInfo p : pages) {
            if (p instanceof BookPageInfo) out.addAll(((BookPageInfo) p).getContent());
        }
        return out;
    }

    @Test
    public void linesBreakByTheRules() {
        // An excerpt over content offsets 2 to 5 must leave the breaks unchanged.
        List<LineInfo> lines = lines(layout(100, "[{start:1002,end:1005}]"));
        List<String> texts = new ArrayList<>();
        for (LineInfo l : lines) texts.add(l.toString());
        // '，' squeezed (half width) onto its line, '“' carried down, words moved whole, a
        // paragraph's squeezed '。' taking its '\n' (no blank line), "。”" carrying a character down,
        // "”，" carrying a whole word down with its '“'
        assertEquals(Arrays.asList("一二三四五六七八", "九十一二三四五六七八,", "九十一二三四五六七",
                "“八九”十一二。", "三四五 hello ", "worldwide ", "abcdefghijk 六七八九", "十一二三四五六七八九",
                "十一二三四五六七八九。", "一二三四五六七八", "九十一二三四五六七", "八。”七八", "一二三四五六",
                "“OK”，他说后来"), texts);
        int next = INDEX;
        for (int i = 0; i < lines.size(); i++) {
            LineInfo l = lines.get(i);
            String s = texts.get(i);
            // offsets run on without a gap, absolute, each line's offsetLen counting its '\n'
            assertEquals(next, l.getStartPos());
            assertEquals(l.getStartPos(), l.getBlock(0).getPos());
            next += l.getOffsetLen();
            // a paragraph's first line, and only it, is indented
            boolean first = i == 0 || CONTENT.charAt(l.getStartPos() - INDEX - 1) == '\n';
            assertEquals(s, first, l.getMarginLeft() > 0);
            // no line starts with a closing mark or ends with an opening one
            assertTrue(s, "、，。.；;：:？?！!）)”\"-】]}’".indexOf(s.charAt(0)) < 0);
            assertTrue(s, "(（“\"【[{‘".indexOf(s.charAt(s.length() - 1)) < 0);
            for (BaseBlock b : l.getList()) {
                // Latin words are one block each
                if (b instanceof StringBlock && ((StringBlock) b).getString().charAt(0) < 128) {
                    String w = ((StringBlock) b).getString().trim();
                    assertTrue(w, CONTENT.matches("(?s).*[^a-z]" + w + "[^a-z].*"));
                }
            }
        }
        // Lines cover the whole content exactly once: they end at INDEX + CONTENT.length().
        assertEquals(INDEX + CONTENT.length(), next);
    }

    @Test
    public void pagesOfLineNumBetweenCovers() {
        // a chapter with no excerpts lays out as well
        List<PageInfo> pages = layout(3, "[]");
        List<LineInfo> lines = lines(pages);
        int n = pages.size() - 2;
        // The page count rounds up: 14 lines at 3 a page give (14 + 2) / 3 = 5.
        assertEquals((lines.size() + 2) / 3, n);
        // The first and last pages are covers, not text.
        for (int i : new int[]{0, pages.size() - 1}) {
            HomePageInfo cover = (HomePageInfo) pages.get(i);
            assertEquals(1, cover.getType());
            assertEquals("b1", cover.getBookId());
            assertEquals("c.png", cover.getBookCover());
        }
        int next = INDEX;
        for (int i = 1; i <= n; i++) {
            BookPageInfo p = (BookPageInfo) pages.get(i);
            assertEquals(0, p.getType());
            assertEquals(i + " / " + n, p.getIndexFormat());
            // The last page takes the remainder: 14 lines over 5 pages leaves 14 - 3 * 4 = 2.
            assertEquals(i < n ? 3 : lines.size() - 3 * (n - 1), p.getContent().size());
            assertEquals(lines.get(3 * (i - 1)), p.getContent(0));
            assertEquals(next, p.getPageStart());
            // pageEnd is inclusive, so the next page starts one after it.
            next = p.getPageEnd() + 1;
        }
        assertEquals(INDEX + CONTENT.length(), next);
    }
}
