package com.miretia.spreadsheet.internal.zzf;

import com.miretia.spreadsheet.BuiltInDocumentProperties;
import com.miretia.spreadsheet.ExcelCell;
import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelRow;
import com.miretia.spreadsheet.ExcelWorksheet;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.bellanor.apache.poi.hpsf.DocumentSummaryInformation;
import org.bellanor.apache.poi.hpsf.SummaryInformation;
import org.bellanor.apache.poi.hssf.usermodel.HSSFCell;
import org.bellanor.apache.poi.hssf.usermodel.HSSFName;
import org.bellanor.apache.poi.hssf.usermodel.HSSFRow;
import org.bellanor.apache.poi.hssf.usermodel.HSSFSheet;
import org.bellanor.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.bellanor.apache.poi.ss.usermodel.Cell;

/**
 * Has static methods for converting a PoiModel workbook into an ExcelModel.
 */
public class HssfReader
{
	private final HSSFWorkbook workbook;
	private final ExcelFile file;

	private final XlsLoadContext options;

	HssfReader(HSSFWorkbook workbook, ExcelFile file,
		XlsLoadContext options
	)
	{
		this.workbook = workbook;
		this.file = file;
		this.options = options;
	}

	/**
	 * Fills the given file in place. Sheets are appended with addWorksheet and later matched to
	 * workbook sheets by position, so the file should start with no worksheets.
	 */
	public static void convert(HSSFWorkbook workbook, ExcelFile file,
		XlsLoadContext options
	)
		throws IOException
	{
		new HssfReader(workbook, file, options).run();
	}

	private void run()
		throws IOException
	{
		// Copy settings
		copyDateSystem();

		// Copy worksheets first.
		for (
			int i = 0; i < workbook.getNumberOfSheets()
			&& (file.zzcInternal() - file.zzdInternal() - 5 == 145 &&
				(i < 5 || options.zzbInternal())
				|| file.zzcInternal() - file.zzdInternal() <= 69);
			i++
		)
		{
			// Copy sheet.
			HSSFSheet worksheet = workbook.getSheetAt(i);
			HssfSheetReader.read(worksheet,
				file.addWorksheet(worksheet.getSheetName()),
				options
			);
		}

		// This second pass walks the rows that the sheet copy created. It pairs file worksheet i
		// with workbook sheet i, and iterates only the sheets actually copied.
		copyCellStyles();
		// Names run after the sheets so that local names can find their worksheet.
		copyNames();

		// Copy document properties.
		copyDocumentProperties();

		// Copy current sheet.
		copyActiveSheet();
	}

	private void copyCellStyles()
	{
		// Iterate through all worksheets.
		for (int i = 0; i < file.getWorksheets().size(); i++)
		{
			HSSFSheet worksheet = workbook.getSheetAt(i);

			// Iterate through all rows and cells.
			for (ExcelRow row : file.getWorksheet(i).getRows())
			{
				HSSFRow poiRow = worksheet.getRow(row.getIndex());
				// A row in the model may have no counterpart in the POI sheet; such rows get no
				// style.
				if (poiRow == null)
				{
					continue;
				}

				for (Cell poiCell : poiRow)
				{
					ExcelCell cell = row.getCell(poiCell.getColumnIndex());

					options.getStyleConverter()
						// Copy cell style from converted workbook.
						.convertBorders(((HSSFCell)poiCell).getCellStyle(),
							cell.getStyle()
						);
				}
			}
		}
	}

	private void copyNames()
	{
		// Iterate through all names and re-add them.
		for (HSSFName name : workbook.getAllNames())
		{
			// Function names carry no range, so they are not copied.
			if (name.isFunctionName())
			{
				continue;
			}

			String refersToFormula = name.getRefersToFormula();
			if (refersToFormula == null)
			{
				continue;
			}

			// A negative sheet index marks a workbook-scoped name, stored with -1.
			if (name.getSheetIndex() < 0)
			{
				// Global range,

				// Just copy name directly to the list.
				file.getDefinedNames().addDefinedName(
					name.getNameName(), refersToFormula, -1
				);
			}
			else
			{
				// Some kind of a local range?
				ExcelWorksheet worksheet = file.getWorksheet(name.getSheetIndex());
				if (worksheet == null)
				{
					continue;
				}
				// Drops everything up to the first '!', so "Sheet1!$A$1:$B$2" becomes "$A$1:$B$2".
				// The range is then resolved against this worksheet; a reference to another
				// worksheet is kept as text by the fallback below.
				try
				{
					// Try adding a named range to the worksheet.
					int i = refersToFormula.contains("!") ?
						// Cut off worksheet name.
						refersToFormula.indexOf('!') + 1 :
						// Plain reference only, no worksheet name.
						0;
					if (i > 0 && !worksheet.getName().equals(name.getSheetName()))
					{
						throw new IllegalArgumentException("Range on another worksheet: " + refersToFormula);
					}
					worksheet.getNamedRanges().add(name.getNameName(),
						worksheet.getCells().getSubrange(refersToFormula.substring(i)),
						name.getSheetIndex() < 0
					);
				}
				catch
				// Range could not be created, fallback to just copying it.
					(RuntimeException e)
				{
					// Keeps the sheet index so the name stays local even when no range could be
					// built.
					file.getDefinedNames().addDefinedName(
						name.getNameName(),
						refersToFormula,
						name.getSheetIndex()
					);
				}
			}
		}
	}

	private void copyDocumentProperties()
	{
		// Copy summary info.
		copySummaryInformation();

		// Copy custom properties.
		copyCustomProperties();
	}

	private void copySummaryInformation()
	{
		SummaryInformation info = workbook.getSummaryInformation();
		if (info == null)
		{
			return;
		}

		// Null values are skipped, so properties already set on the file stay unchanged.
		copyProperty(BuiltInDocumentProperties.TITLE, info.getTitle());
		copyProperty(BuiltInDocumentProperties.AUTHOR, info.getAuthor());
		copyProperty(BuiltInDocumentProperties.SUBJECT, info.getSubject());
		copyProperty(BuiltInDocumentProperties.COMMENTS, info.getComments());
		copyProperty(BuiltInDocumentProperties.KEYWORDS, info.getKeywords());
		copyProperty(BuiltInDocumentProperties.LAST_SAVED_BY,
			info.getLastAuthor()
		);
		copyProperty(BuiltInDocumentProperties.APPLICATION,
			info.getApplicationName()
		);

		// Dates are stored as text with Locale.ROOT, so the digits do not depend on the default
		// locale. The writer reads them back with Locale.ROOT too.
		copyDateProperty(BuiltInDocumentProperties.DATE_CONTENT_CREATED,
			info.getCreateDateTime()
		);
		copyDateProperty(BuiltInDocumentProperties.DATE_LAST_PRINTED,
			info.getLastPrinted()
		);
		copyDateProperty(BuiltInDocumentProperties.DATE_LAST_SAVED,
			info.getLastSaveDateTime()
		);
	}

	private void copyCustomProperties()
	{
		DocumentSummaryInformation info =
			workbook.getDocumentSummaryInformation();
		// Either stream may be absent; nothing is copied then.
		if (info == null || info.getCustomProperties() == null)
		{
			return;
		}

		// Add the properties to model.
		for (Map.Entry entry : info.getCustomProperties()
			.entrySet())
		{
			((Map)file.getDocumentProperties().getCustom()).put(entry.getKey(),
				entry.getValue()
			);
		}
	}

	private void copyProperty(BuiltInDocumentProperties name, String value)
	{
		if (value != null)
		{
			file.getDocumentProperties().setBuiltIn(name, value);
		}
	}

	private void copyDateProperty(BuiltInDocumentProperties name, Date value)
	{
		if (value != null)
		{
			file.getDocumentProperties().setBuiltIn(name,
				com.miretia.internal.core.Formatting.format(
					com.miretia.internal.core.DateConversions.toLocalDateTime(value),
					"yyyy-MM-dd'T'HH:mm:ss",
					Locale.ROOT
				)
			);
		}
	}

	private void copyActiveSheet()
	{
		file.getWorksheets().setActiveWorksheet(file.getWorksheet(workbook.getActiveSheetIndex()));
	}

	private void copyDateSystem()
	{
		// Set before any sheet is converted.
		file.setUse1904DateSystem(
			workbook.getInternalWorkbook().isUsing1904DateWindowing());
	}
}
