/*
 * Centres a panel of bounded size, fits text rows above its 72-pixel footer and pages lines by
 * that row count. For example, a 400×300 screen with a 9-pixel font gives a 330×250 panel at (35,
 * 25), footer 203 and 13 rows, so 27 lines fill 3 pages.
 */
package com.obvarex.aerial_rockets;

final class GuideLayout {
    final int width;
    final int height;
    final int left;
    final int top;
    final int footer;
    final int lineHeight;
    final int rows;

    GuideLayout(int screenWidth, int screenHeight, int fontHeight) {
        width = Math.min(330, Math.max(32, screenWidth - 12));
        height = Math.min(250, Math.max(96, screenHeight - 8));
        left = (screenWidth - width) / 2;
        top = Math.max(0, (screenHeight - height) / 2);
        footer = top + height - 72;
        lineHeight = Math.max(1, fontHeight) + 2;
        rows = Math.max(1, (footer - top - 31) / lineHeight);
    }

    int pages(int lines) { return 1 + Math.max(0, lines - 1) / rows; }

    /**
     * Clamps the page into the range 0 to pages - 1. Zero lines still count as one page.
     */
    int clampPage(int page, int lines) { return Math.max(0, Math.min(page, pages(lines) - 1)); }
}
