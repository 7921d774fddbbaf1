package com.miretia.spreadsheet.internal;

/**
 * Hyperlink data: external flag, location and tooltip.
 */
public class zzau {
    private boolean external;
    private String location;
    private String toolTip;

    public zzau() {
    }

    public zzau(zzau other) {
        this.external = other.external;
        this.location = other.location;
        this.toolTip = other.toolTip;
    }

    public void zzaInternal(boolean external) {
        this.external = external;
    }

    public void zzbInternal(String location) {
        this.location = location;
    }

    public void zzaInternal(String toolTip) {
        this.toolTip = toolTip;
    }

    public boolean isExternal() {
        return external;
    }

    public String getLocation() {
        return location;
    }

    public String getToolTip() {
        return toolTip;
    }
}
