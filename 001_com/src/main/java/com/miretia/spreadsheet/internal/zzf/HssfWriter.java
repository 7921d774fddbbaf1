package com.miretia.spreadsheet.internal.zzf;

import com.miretia.internal.core.Parsing;
import com.miretia.spreadsheet.BuiltInDocumentProperties;
import com.miretia.spreadsheet.DefinedName;
import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.SheetType;
import com.miretia.spreadsheet.SpreadsheetException;
import com.miretia.spreadsheet.SpreadsheetInfo;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.bellanor.apache.poi.hpsf.CustomProperties;
import org.bellanor.apache.poi.hpsf.SummaryInformation;
import org.bellanor.apache.poi.hssf.usermodel.HSSFName;
import org.bellanor.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Has static methods to convert an ExcelModel to PoiModel.
 */
public class HssfWriter
{
	private final ExcelFile file;
	private final HSSFWorkbook workbook;

	private final XlsSaveContext options;

	HssfWriter(ExcelFile file, HSSFWorkbook workbook,
		XlsSaveContext options
	)
	{
		this.file = file;
		this.workbook = workbook;
		this.options = options;
	}

	public static void convert(ExcelFile file, HSSFWorkbook workbook,
		XlsSaveContext options
	)
		throws IOException
	{
		new HssfWriter(file, workbook, options).run();
	}

	private void run()
		throws IOException
	{
		// Calculate worksheet count to be added.
		int count = file.getWorksheets().size();

		// Check if at least one worksheet is present.
		if (count == 0)
		{
			// A file with zero worksheets is rejected before anything is written to the workbook.
			throw new SpreadsheetException(ExcelFile.getNoWorksheetsMessage());
		}

		// Limit worksheet count.
		if (!SpreadsheetInfo.zzbInternal() && count > 5 && !options.zzbInternal())
		{
			// Only the first 5 sheets are written unless one of these checks allows more; names
			// and contents below use the same count.
			count = Math.min(5, count);
		}

		// Add worksheets.
		for (int i = 0; i < count; i++)
		{
			// Sheets of other types are skipped, so POI sheet positions can differ from model
			// indices.
			ExcelWorksheet worksheet = file.getWorksheet(i);

			// Only add normal worksheets.
			if (worksheet.getType() == SheetType.WORKSHEET)
			{
				// Add worksheets.
				workbook.createSheet(worksheet.getName());
			}
		}

		// Copy defined names before the worksheet contents.
		copyDefinedNames(count);

		// Copy all worksheets (until maximum allowed number).
		for (int i = 0; i < count; i++)
		{
			// Copy sheet.
			ExcelWorksheet worksheet = file.getWorksheet(i);

			if (worksheet.getType() == SheetType.WORKSHEET)
			{
				// Looked up by name rather than index, because skipped non-worksheet sheets shift
				// positions.
				HssfSheetWriter.write(worksheet,
					workbook.getSheet(worksheet.getName()),
					options
				);
			}
		}

		// Copy document properties.
		copyDocumentProperties();

		// Copy current sheet.
		copyActiveSheet();

		copyStyles();
	}

	/**
	 * Runs after the sheets are created, since setSheetIndex refers to an existing sheet.
	 */
	private void copyDefinedNames(int count)
	{
		for (DefinedName definedName : file.getDefinedNames())
		{
			// Ignore names for worksheets that are not added and array
			// constants.
			if (definedName.getLocalSheetIndex() >= count ||
				definedName.getReferences().getText().startsWith("{") &&
				definedName.getReferences().getText().endsWith("}") &&
				definedName.getReferences().getText().contains(","))
			{
				// Skips local names whose sheet was not written (global names use -1 and pass).
				// Also skips array constants such as "{1,2,3}".
				continue;
			}

			// Copy the PoiModel defined name.
			HSSFName name = null;
			try
			{
				// Create named range in collection.
				name = workbook.createName();
				// Any RuntimeException from these setters drops this name and moves on to the
				// next.
				name.setSheetIndex(definedName.getLocalSheetIndex() < 0 ? -1 :
					workbook.getSheetIndex(file.getWorksheet(definedName.getLocalSheetIndex()).getName()));
				name.setNameName(definedName.getName());
				name.setRefersToFormula(definedName.getReferences().getText());
			}
			// NamedRange has invalid range reference or name; the half-made name is removed.
			catch (RuntimeException e)
			{
				if (name != null)
				{
					workbook.removeName(name);
				}
			}
		}
	}

	private void copyStyles()
	{

	}

	/**
	 * Must run first so that the summary and document summary objects used below exist.
	 */
	private void copyDocumentProperties()
	{
		// Initialize summary info.
		workbook.createInformationProperties();

		// Copy summary info.
		copySummaryInformation();

		// Copy custom properties.
		copyCustomProperties();
	}

	private void copySummaryInformation()
	{
		// Built-in values are cast to String, so a value of another type throws
		// ClassCastException.
		Map props =
			file.getDocumentProperties().getBuiltIn();
		SummaryInformation info = this.workbook.getSummaryInformation();

		setIfPresent(info::setTitle, (String) props.get(BuiltInDocumentProperties.TITLE));
		setIfPresent(info::setAuthor,
			(String) props.get(BuiltInDocumentProperties.AUTHOR)
		);
		setIfPresent(info::setSubject,
			(String) props.get(BuiltInDocumentProperties.SUBJECT)
		);
		setIfPresent(info::setComments,
			(String) props.get(BuiltInDocumentProperties.COMMENTS)
		);
		setIfPresent(info::setKeywords,
			(String) props.get(BuiltInDocumentProperties.KEYWORDS)
		);
		setIfPresent(info::setLastAuthor,
			(String) props.get(BuiltInDocumentProperties.LAST_SAVED_BY)
		);
		setIfPresent(info::setApplicationName,
			(String) props.get(BuiltInDocumentProperties.APPLICATION)
		);

		String s;
		LocalDateTime d;
		// A date is written only when its string is present and the parse returns non-null;
		// anything else is left unset.
		if ((s = (String) props.get(BuiltInDocumentProperties.DATE_CONTENT_CREATED)) !=
			null && ((
				d = Parsing.parseDateTime(s, Locale.ROOT)
			) != null))
		{
			info.setCreateDateTime(com.miretia.internal.core.DateConversions.toDate(d));
		}
		if ((s = (String) props.get(BuiltInDocumentProperties.DATE_LAST_PRINTED)) !=
			null && ((
				d = Parsing.parseDateTime(s, Locale.ROOT)
			) != null))
		{
			info.setLastPrinted(com.miretia.internal.core.DateConversions.toDate(d));
		}
		if ((s = (String) props.get(BuiltInDocumentProperties.DATE_LAST_SAVED)) !=
			null && ((
				d = Parsing.parseDateTime(s, Locale.ROOT)
			) != null))
		{
			info.setLastSaveDateTime(com.miretia.internal.core.DateConversions.toDate(d));
		}
	}

	/**
	 * Replaces the workbook's custom properties as a whole. Keys must be Strings, and values are
	 * converted with Locale.ROOT.
	 */
	private void copyCustomProperties()
	{
		// Copy custom document properties.
		CustomProperties customProperties = new CustomProperties();
		for (Map.Entry entry : file.getDocumentProperties()
			.getCustom()
			.entrySet())
		{
			customProperties.put((String) entry.getKey(),
				com.miretia.internal.core.TextConverter.toText(entry.getValue(), Locale.ROOT)
			);
		}

		// Add properties to PoiModel workbook.
		workbook.getDocumentSummaryInformation()
			.setCustomProperties(customProperties);
	}

	/**
	 * A null value leaves the target property untouched.
	 */
	private void setIfPresent(Consumer<String> method, String value)
	{
		if (value != null)
		{
			method.accept(value);
		}
	}

	private void copyActiveSheet()
	{
		// Looked up by name, since sheets may be skipped; one that was not written leaves the
		// first sheet active.
		workbook.setActiveSheet(Math.max(0, workbook.getSheetIndex(file.getWorksheets().getActiveWorksheet().getName())));
	}
}
