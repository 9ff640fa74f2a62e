/*
 * Checks LicenseType's three mappings against one table: stored code to type, menu sort order to
 * stored code, and type to display name. It also checks the fallbacks for values outside the
 * table.
 */
package com.solraria.drivingtest450;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LicenseTypeTest {
    private static final LicenseType.Companion L = LicenseType.Companion;

    /** The stored code of each licence; listed in the menu's sort order. */
    private static final Object[][] TABLE = {
        {LicenseType.A1, 0, "A1"}, {LicenseType.A2, 5, "A2"}, {LicenseType.A3, 1, "A3"}, {LicenseType.A4, 6, "A4"},
        {LicenseType.B1, 2, "B1"}, {LicenseType.B2, 3, "B2"}, {LicenseType.C, 4, "C"}, {LicenseType.D, 7, "D"},
        {LicenseType.E, 8, "E"}, {LicenseType.F, 9, "F"}};

    @Test
    public void codesSortOrdersAndNamesMapBothWays() {
        // The row index is the sort order. For example, row 1 is A2, so sort order 1 must give
        // code 5 and code 5 must give back A2.
        for (int sortOrder = 0; sortOrder < TABLE.length; sortOrder++) {
            LicenseType type = (LicenseType) TABLE[sortOrder][0];
            int code = (Integer) TABLE[sortOrder][1];
            assertSame(type, L.fromCode(code));
            assertEquals(type + " sort order", code, L.codeFromSortOrder(sortOrder));
            assertEquals(TABLE[sortOrder][2], type.toString());
        }
    }

    @Test
    public void unmatchedValuesGiveUnknown() {
        // Both ends are covered: negative codes down to Integer.MIN_VALUE, and codes just above
        // the highest valid one, 9.
        for (int code : new int[]{-1, 10, 42, Integer.MIN_VALUE}) {
            assertSame(LicenseType.Unknown, L.fromCode(code));
        }
        // Sort orders outside 0 to 9 give -1 rather than throwing.
        assertEquals(-1, L.codeFromSortOrder(-1));
        assertEquals(-1, L.codeFromSortOrder(10));
        assertEquals("", LicenseType.Unknown.toString());
    }
}
