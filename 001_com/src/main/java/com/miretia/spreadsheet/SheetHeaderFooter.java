package com.miretia.spreadsheet;

/**
 * Headers and footers of a worksheet; the default page's are the ones written to XLS.
 */
public final class SheetHeaderFooter {
    private final HeaderFooterPage defaultPage = new HeaderFooterPage();

    public HeaderFooterPage getDefaultPage() {
        return defaultPage;
    }

    public boolean hasContent() {
        return defaultPage.getHeader().hasContent() || defaultPage.getFooter().hasContent();
    }
}
