/*
 * Groups the left, center and right sections of one header or footer, each created with empty
 * text.
 */
package com.miretia.spreadsheet;

public final class HeaderFooter {
    private final HeaderFooterSection leftSection = new HeaderFooterSection();
    private final HeaderFooterSection centerSection = new HeaderFooterSection();
    private final HeaderFooterSection rightSection = new HeaderFooterSection();

    public HeaderFooterSection getLeftSection() {
        return leftSection;
    }

    public HeaderFooterSection getCenterSection() {
        return centerSection;
    }

    public HeaderFooterSection getRightSection() {
        return rightSection;
    }

    /**
     * True as soon as any one section holds non-empty text, for example when only the right
     * section is set.
     */
    boolean hasContent() {
        return !leftSection.getContent().isEmpty() || !centerSection.getContent().isEmpty()
                || !rightSection.getContent().isEmpty();
    }
}
