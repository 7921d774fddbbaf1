package com.miretia.spreadsheet;

/**
 * One section's text, with Excel's &amp;-codes.
 */
public final class HeaderFooterSection {
    private String content = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
