package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.zzi;
import com.miretia.spreadsheet.internal.zza_2;
import com.miretia.spreadsheet.internal.zzac;
import com.miretia.spreadsheet.internal.zzan;
import com.miretia.spreadsheet.internal.zzc.zzb;
import com.miretia.spreadsheet.internal.zzp;
import com.miretia.spreadsheet.internal.zzt;

import java.util.List;

/**
 * View of one cell; its data is allocated when the cell is written.
 */
public final class ExcelCell extends AbstractRange {
    private final ExcelWorksheet worksheet;
    private final int row;
    private final int column;
    // The row view that made this cell; writes allocate the row through it, so it keeps the row's element.
    private final ExcelRow rowView;

    ExcelCell(ExcelRow rowView, int column) {
        this.worksheet = rowView.zzlInternal();
        this.row = rowView.getIndex();
        this.column = column;
        this.rowView = rowView;
    }

    /** The cell data, or null when not allocated. */
    public zzp zzcInternal() {
        List<zzt> rows = worksheet.getRows().zzhInternal();
        zzac data = row < rows.size() ? (zzac) rows.get(row) : null;
        if (data == null || column >= data.zzgInternal().size())
            return null;
        return (zzp) data.zzgInternal().get(column);
    }

    zzp allocate() {
        zzp cell = zzcInternal();
        if (cell == null) {
            List<zzt> cells = getRow().zzeInternal().zzgInternal();
            while (cells.size() <= column)
                cells.add(null);
            cells.set(column, cell = new zzp());
        }
        return cell;
    }

    ExcelWorksheet getWorksheet() {
        return worksheet;
    }

    public ExcelRow getRow() {
        return rowView;
    }

    public ExcelColumn getColumn() {
        return ExcelColumn.zzaInternal(worksheet, column);
    }

    public String getName() {
        return ExcelColumnCollection.columnIndexToName(column) + ExcelRowCollection.rowIndexToName(row);
    }

    @Override
    public CellRange zzdInternal() {
        return new CellRange(worksheet, row, column, row, column);
    }

    /** The merged range containing this cell, or null. */
    public CellRange getMergedRange() {
        for (zzan range : worksheet.zzgInternal().zzaInternal())
            if (row >= range.getFirstRowIndex() && row <= range.getLastRowIndex()
                    && column >= range.getFirstColumnIndex() && column <= range.getLastColumnIndex())
                return range;
        return null;
    }

    @Override
    public CellStyle getStyle() {
        zzp cell = zzcInternal();
        zzi data = cell != null ? cell.zzbInternal() : new zzi();
        return new CellStyle(data, d -> allocate().zzaInternal(d));
    }

    @Override
    public void setStyle(CellStyle style) {
        allocate().zzaInternal(style.zzhInternal().zzaInternal());
    }

    @Override
    public ExcelComment getComment() {
        zzp cell = allocate();
        if (cell.comment == null)
            cell.comment = new ExcelComment();
        return cell.comment;
    }

    @Override
    public SpreadsheetHyperlink getHyperlink() {
        zzp cell = allocate();
        if (cell.hyperlink == null)
            cell.hyperlink = new SpreadsheetHyperlink();
        return cell.hyperlink;
    }

    @Override
    public Object getValue() {
        Object value = zzbInternal();
        return value instanceof zzb ? ((zzb) value).zzfInternal().zzaInternal() : value;
    }

    @Override
    public Object zzbInternal() {
        zzp cell = zzcInternal();
        return cell != null ? cell.value : null;
    }

    /** Sets the value; a rich text value (internal.zzc.zze) is kept as is. */
    public void setValue(Object value) {
        if (value != null || zzcInternal() != null)
            allocate().value = value;
    }

    /** The parsed formula, or null. */
    public zza_2 zzmInternal() {
        zzp cell = zzcInternal();
        return cell != null ? cell.formula : null;
    }

    @Override
    public String getFormula() {
        zza_2 formula = zzmInternal();
        return formula != null ? formula.zzbInternal() : null;
    }

    /** Sets the formula text ("=..."); null removes it. */
    public void setFormula(String formula) {
        if (formula != null || zzcInternal() != null)
            allocate().formula = formula != null ? new zza_2(worksheet, formula) : null;
    }
}
