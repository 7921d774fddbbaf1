package com.miretia.spreadsheet;

/**
 * Non-visual properties of a drawing (cNvPr): id, name, description, title, hidden.
 */
public final class ExcelDrawingMetadata {

    private int id;
    public String zzaInternal;
    private String description;
    private boolean hidden;
    private String title;

    private ExcelDrawingMetadata() {
    }

    public static ExcelDrawingMetadata zzdInternal() {
        return new ExcelDrawingMetadata();
    }

    public int getId() {
        return id;
    }

    public void zzaInternal(int id) {
        this.id = id;
    }

    public String getName() {
        return zzaInternal;
    }

    public String getDescription() {
        return description;
    }

    public void zzaInternal(String description) {
        this.description = description;
    }

    public void zzaInternal(boolean hidden) {
        this.hidden = hidden;
    }

    public void zzbInternal(String title) {
        this.title = title;
    }
}
