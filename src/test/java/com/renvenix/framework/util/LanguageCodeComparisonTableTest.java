package com.renvenix.framework.util;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LanguageCodeComparisonTableTest {

	@Test
	public void listedLanguagesGiveTheirCodeAndOthersEnglish() {
		// Builds the table from the Robolectric application context and looks up language and
		// country pairs.
		LanguageCodeComparisonTable table = LanguageCodeComparisonTable.instance(RuntimeEnvironment.getApplication());
		assertEquals("ChineseSimplified", table.getNcpLanguageCode("zh", "CN"));
		assertEquals("ChineseTraditional", table.getNcpLanguageCode("zh", "TW"));
		// An entry without a country matches every country of its language.
		assertEquals("German", table.getNcpLanguageCode("de", "AT"));
		// zh with SG falls back to English, so the Chinese entries match only the countries they
		// list.
		assertEquals("English", table.getNcpLanguageCode("zh", "SG"));
		assertEquals("English", table.getNcpLanguageCode("ko", "KR"));
	}
}
