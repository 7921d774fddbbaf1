/*
 * Holds the page setup of one worksheet as independent mutable fields behind plain getters and
 * setters. No setter validates, clamps or converts, so zero, negative or out-of-range numbers and
 * a null paper type are stored exactly as given. No field is derived from another, so changing one
 * setting never updates a related one. Each ExcelWorksheet creates its own instance, so a sheet
 * that was never configured reports the defaults set on the fields below.
 */
package com.miretia.spreadsheet;

/**
 * Page setup of a worksheet. Margins are in inches.
 */
public final class ExcelPrintOptions {
    /**
     * Every boolean flag except portrait starts false, so a new setup prints without gridlines,
     * headings, notes or centering and not in draft quality.
     */
    private boolean draftQuality;
    /**
     * Changing this flag leaves the two page-count fields below untouched, and setting those
     * counts does not turn it on.
     */
    private boolean fitToPage;
    private boolean horizontalCentered;
    /**
     * Orientation flag: true, the default, is portrait, and false means landscape.
     */
    private boolean portrait = true;
    private boolean printBlackWhite;
    private boolean printCellNotes;
    private boolean printGridlines;
    private boolean printHeadings;
    /**
     * Kept separately from printCellNotes; turning one on does not turn on the other.
     */
    private boolean printNotesSheetEnd;
    private boolean printPagesInRows;
    /**
     * Independent of startPageNumber: setting a number does not set this flag, and clearing the
     * flag keeps the number.
     */
    private boolean useStartPageNumber;
    private boolean verticalCentered;
    /**
     * LETTER until setPaperType is called.
     */
    private PaperType paperType = PaperType.LETTER;
    /**
     * Defaults are 0.75 top and bottom, 0.7 left and right, and 0.3 for header and footer; each is
     * set on its own, so nothing keeps the header margin below the top margin.
     */
    private double topMargin = 0.75;
    private double bottomMargin = 0.75;
    private double leftMargin = 0.7;
    private double rightMargin = 0.7;
    private double headerMargin = 0.3;
    private double footerMargin = 0.3;
    /**
     * Percent scale, with 100 meaning no scaling; any int is kept.
     */
    private int automaticPageBreakScalingFactor = 100;
    /**
     * Both page counts default to 1, so a fitted sheet aims at one page wide by one page tall
     * until they are changed.
     */
    private int fitWorksheetHeightToPages = 1;
    private int fitWorksheetWidthToPages = 1;
    private int numberOfCopies = 1;
    /**
     * Horizontal and vertical resolution both start at 600 and are set separately; changing one
     * does not change the other.
     */
    private int printResolution = 600;
    private int verticalPrintResolution = 600;
    /**
     * Starts at 1 and is stored even while useStartPageNumber is false.
     */
    private int startPageNumber = 1;

    public boolean isDraftQuality() {
        return draftQuality;
    }

    public void setDraftQuality(boolean draftQuality) {
        this.draftQuality = draftQuality;
    }

    public boolean isFitToPage() {
        return fitToPage;
    }

    public void setFitToPage(boolean fitToPage) {
        this.fitToPage = fitToPage;
    }

    public boolean isHorizontalCentered() {
        return horizontalCentered;
    }

    public void setHorizontalCentered(boolean horizontalCentered) {
        this.horizontalCentered = horizontalCentered;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public boolean isPrintBlackWhite() {
        return printBlackWhite;
    }

    public void setPrintBlackWhite(boolean printBlackWhite) {
        this.printBlackWhite = printBlackWhite;
    }

    public boolean isPrintCellNotes() {
        return printCellNotes;
    }

    public void setPrintCellNotes(boolean printCellNotes) {
        this.printCellNotes = printCellNotes;
    }

    public boolean isPrintGridlines() {
        return printGridlines;
    }

    public void setPrintGridlines(boolean printGridlines) {
        this.printGridlines = printGridlines;
    }

    public boolean isPrintHeadings() {
        return printHeadings;
    }

    public void setPrintHeadings(boolean printHeadings) {
        this.printHeadings = printHeadings;
    }

    public boolean isPrintNotesSheetEnd() {
        return printNotesSheetEnd;
    }

    public void setPrintNotesSheetEnd(boolean printNotesSheetEnd) {
        this.printNotesSheetEnd = printNotesSheetEnd;
    }

    public boolean isPrintPagesInRows() {
        return printPagesInRows;
    }

    public void setPrintPagesInRows(boolean printPagesInRows) {
        this.printPagesInRows = printPagesInRows;
    }

    public boolean isUseStartPageNumber() {
        return useStartPageNumber;
    }

    public void setUseStartPageNumber(boolean useStartPageNumber) {
        this.useStartPageNumber = useStartPageNumber;
    }

    public boolean isVerticalCentered() {
        return verticalCentered;
    }

    public void setVerticalCentered(boolean verticalCentered) {
        this.verticalCentered = verticalCentered;
    }

    public PaperType getPaperType() {
        return paperType;
    }

    public void setPaperType(PaperType paperType) {
        // A null is accepted and is returned later by getPaperType.
        this.paperType = paperType;
    }

    public double getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(double topMargin) {
        this.topMargin = topMargin;
    }

    public double getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(double bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public double getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(double leftMargin) {
        this.leftMargin = leftMargin;
    }

    public double getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(double rightMargin) {
        this.rightMargin = rightMargin;
    }

    public double getHeaderMargin() {
        return headerMargin;
    }

    public void setHeaderMargin(double headerMargin) {
        this.headerMargin = headerMargin;
    }

    public double getFooterMargin() {
        return footerMargin;
    }

    public void setFooterMargin(double footerMargin) {
        this.footerMargin = footerMargin;
    }

    public int getAutomaticPageBreakScalingFactor() {
        return automaticPageBreakScalingFactor;
    }

    public void setAutomaticPageBreakScalingFactor(int automaticPageBreakScalingFactor) {
        this.automaticPageBreakScalingFactor = automaticPageBreakScalingFactor;
    }

    public int getFitWorksheetHeightToPages() {
        return fitWorksheetHeightToPages;
    }

    public void setFitWorksheetHeightToPages(int fitWorksheetHeightToPages) {
        this.fitWorksheetHeightToPages = fitWorksheetHeightToPages;
    }

    public int getFitWorksheetWidthToPages() {
        return fitWorksheetWidthToPages;
    }

    public void setFitWorksheetWidthToPages(int fitWorksheetWidthToPages) {
        this.fitWorksheetWidthToPages = fitWorksheetWidthToPages;
    }

    public int getNumberOfCopies() {
        return numberOfCopies;
    }

    /**
     * Zero or negative counts are stored as given.
     */
    public void setNumberOfCopies(int numberOfCopies) {
        this.numberOfCopies = numberOfCopies;
    }

    public int getPrintResolution() {
        return printResolution;
    }

    public void setPrintResolution(int printResolution) {
        // Sets only the horizontal value; the vertical one has its own setter.
        this.printResolution = printResolution;
    }

    public int getVerticalPrintResolution() {
        return verticalPrintResolution;
    }

    public void setVerticalPrintResolution(int verticalPrintResolution) {
        this.verticalPrintResolution = verticalPrintResolution;
    }

    public int getStartPageNumber() {
        return startPageNumber;
    }

    public void setStartPageNumber(int startPageNumber) {
        this.startPageNumber = startPageNumber;
    }
}
