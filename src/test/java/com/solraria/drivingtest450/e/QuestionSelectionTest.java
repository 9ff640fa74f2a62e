/*
 * Draws many exams per licence from the selector and checks each against a table of number ranges
 * and how many questions each range must give. A draw must have the licence's question count and
 * be strictly ascending, so no number repeats. It must also meet every range's quota and contain
 * no number outside those ranges.
 */
package com.solraria.drivingtest450.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solraria.drivingtest450.LicenseType;

import org.junit.Test;

import java.util.Arrays;

public class QuestionSelectionTest {
    /**
     * Numbers that A3 and A4 draws must never contain, checked on top of the range quotas.
     */
    private static final int[] A_EXCLUDED = {119, 120, 147, 152, 166};

    /** Triples {first, last, how many} that add up to the licence's exam size; nothing else is drawn. */
    private static int[] quotas(LicenseType license) {
        switch (license) {
            case A1:
                // 1 + 8 + 1 + 5 + 5 = 20, A1's exam size; every licence's counts sum to its total.
                return new int[]{1, 21, 1, 22, 130, 8, 131, 200, 1, 256, 355, 5, 356, 450, 5};
            case A2: // never 146-175 nor 201-255
                return new int[]{1, 21, 1, 22, 130, 7, 131, 145, 1, 176, 200, 1, 256, 355, 5, 356, 450, 5};
            case A3:
            case A4: // never 201-255
                return new int[]{1, 21, 1, 22, 130, 6, 131, 145, 1, 146, 175, 1, 176, 200, 1, 256, 355, 5, 356, 450, 5};
            case B1: // never 146-175
                // 1 + 8 + 1 + 1 + 1 + 9 + 9 = 30 questions, as in the default below.
                return new int[]{1, 21, 1, 22, 130, 8, 131, 145, 1, 176, 200, 1, 201, 255, 1, 256, 355, 9, 356, 450, 9};
            default:
                return new int[]{1, 21, 1, 22, 130, 7, 131, 145, 1, 146, 175, 1, 176, 200, 1, 201, 255, 1, 256, 355, 9, 356, 450, 9};
        }
    }

    @Test
    public void eachLicenceDrawsItsCountFromItsRangesInOrderWithoutRepeats() {
        for (LicenseType license : LicenseType.values()) {
            if (license == LicenseType.Unknown) {
                continue;
            }
            int[] q = quotas(license);
            // The draw is random, so forty draws per licence give a broken quota many chances to
            // show.
            for (int draw = 0; draw < 40; draw++) {
                int[] exam = QuestionSelectorFactory.INSTANCE.selectQuestions(license);
                String where = license + " " + Arrays.toString(exam);
                assertEquals(where, license.getTotalQuestions(), exam.length);
                for (int i = 1; i < exam.length; i++) {
                    assertTrue("ascending, no repeat: " + where, exam[i - 1] < exam[i]);
                }
                int counted = 0;
                // Walks the triples: q[r] and q[r+1] bound a range and q[r+2] is how many numbers
                // it must give.
                for (int r = 0; r < q.length; r += 3) {
                    int inRange = 0;
                    for (int n : exam) {
                        if (n >= q[r] && n <= q[r + 1]) {
                            inRange++;
                        }
                    }
                    assertEquals(q[r] + "-" + q[r + 1] + " in " + where, q[r + 2], inRange);
                    counted += inRange;
                }
                // The ranges do not overlap, so when the per-range counts add up to the exam
                // length, no number lies outside them.
                assertEquals("outside the licence's ranges: " + where, exam.length, counted);
                if (license == LicenseType.A3 || license == LicenseType.A4) {
                    for (int n : A_EXCLUDED) {
                        assertFalse(n + " in " + where, Arrays.stream(exam).anyMatch(x -> x == n));
                    }
                }
            }
        }
    }
}
