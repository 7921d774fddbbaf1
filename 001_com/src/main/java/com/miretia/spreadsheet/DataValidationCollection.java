package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The data validations of a worksheet and the settings of their group.
 */
public final class DataValidationCollection implements Iterable<DataValidation> {
    private final List<DataValidation> items = new ArrayList<>();
    private boolean disablePrompts;
    private int xWindow;
    private int yWindow;

    private DataValidationCollection() {
    }

    public static DataValidationCollection create() {
        return new DataValidationCollection();
    }

    public int size() {
        return items.size();
    }

    public void add(DataValidation item) {
        items.add(item);
    }

    /** Prompts disabled. */
    public boolean isDisablePrompts() {
        return disablePrompts;
    }

    public void setDisablePrompts(boolean value) {
        disablePrompts = value;
    }

    /** Horizontal position of the prompt window. */
    public int getXWindow() {
        return xWindow;
    }

    public void setXWindow(int value) {
        xWindow = value;
    }

    /** Vertical position of the prompt window. */
    public int getYWindow() {
        return yWindow;
    }

    public void setYWindow(int value) {
        yWindow = value;
    }

    @Override
    public Iterator<DataValidation> iterator() {
        return items.iterator();
    }
}
