/*
 * Pairs a page's header and footer, each created with the page and never replaced.
 */
package com.miretia.spreadsheet;

public final class HeaderFooterPage {
    private final HeaderFooter header = new HeaderFooter();
    private final HeaderFooter footer = new HeaderFooter();

    public HeaderFooter getHeader() {
        return header;
    }

    public HeaderFooter getFooter() {
        return footer;
    }
}
