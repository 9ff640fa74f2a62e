// Stand-in for the CSV reader csv.io.text.reader.CsvReader, whose package no registry here serves:
// it keeps the constructor the loaders call and hands the parsing on to opencsv
// (com.opencsv:opencsv).
package csv.io.text.reader;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvValidationException;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CsvReader implements Closeable {

	private final CSVReader reader;

	/**
	 * The Kotlin default-argument form: a set bit in mask means the argument at that place (the
	 * reader being place 0, bit 1) was left out and takes its default: 2 separator ',', 4 quote
	 * '"', 8 escape '\\', 16 skipLines 0, 32 strictQuotes false, 64 ignoreLeadingWhiteSpace true.
	 * The loaders pass 124 with '|': only the separator is their own.
	 */
	public CsvReader(Reader reader, char separator, char quote, char escape, int skipLines,
			boolean strictQuotes, boolean ignoreLeadingWhiteSpace, int mask,
			DefaultConstructorMarker marker) {
		this(reader,
				(mask & 2) != 0 ? ',' : separator,
				(mask & 4) != 0 ? '"' : quote,
				(mask & 8) != 0 ? '\\' : escape,
				(mask & 16) != 0 ? 0 : skipLines,
				(mask & 32) != 0 ? false : strictQuotes,
				(mask & 64) != 0 ? true : ignoreLeadingWhiteSpace);
	}

	private CsvReader(Reader reader, char separator, char quote, char escape, int skipLines,
			boolean strictQuotes, boolean ignoreLeadingWhiteSpace) {
		CSVParser parser = new CSVParserBuilder()
				.withSeparator(separator)
				.withQuoteChar(quote)
				.withEscapeChar(escape)
				.withStrictQuotes(strictQuotes)
				.withIgnoreLeadingWhiteSpace(ignoreLeadingWhiteSpace)
				.build();
		this.reader = new CSVReaderBuilder(reader)
				.withCSVParser(parser)
				.withSkipLines(skipLines)
				.build();
	}

	/**
	 * The next record's fields, or null at the end of the input. opencsv's validation failure is
	 * passed on as an IOException, which every loader already catches.
	 */
	public String[] readNext() throws IOException {
		try {
			return reader.readNext();
		} catch (CsvValidationException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
