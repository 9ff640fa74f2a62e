/*
 * Draws 20 question numbers at random from six contiguous ranges with fixed quotas and returns
 * them sorted. The pools are static and shared by every instance, so within a range numbers are
 * handed out without repeats across exams until the pool cannot cover the next quota.
 */
package com.solraria.drivingtest450.e;

import com.solraria.drivingtest450.LicenseType;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Random;

public final class RangeSelector {
    /**
     * 146 to 175 and 201 to 255 are not listed, so those numbers are never drawn; the quotas add
     * up to 20.
     */
    private static final Range[] RANGES = new Range[]{
        new Range(1, 21, 1),
        new Range(22, 130, 7),
        new Range(131, 145, 1),
        new Range(176, 200, 1),
        new Range(256, 355, 5),
        new Range(356, 450, 5)
    };

    public final int[] selectQuestions(LicenseType license) {
        Intrinsics.checkNotNullParameter(license, "license");
        int[] result = new int[license.getTotalQuestions()];
        int index = 0;
        // Quota-1 ranges go through pickOne, so the value lands straight in result without a
        // temporary array.
        for (Range range : RANGES) {
            int quota = range.getQuota();
            if (quota == 1) {
                result[index++] = range.pickOne();
            } else {
                int[] picked = range.pick(quota);
                System.arraycopy(picked, 0, result, index, picked.length);
                index += picked.length;
            }
        }
        Arrays.sort(result);
        return result;
    }

    private static final class Range {
        private final int start;
        private final int end;
        private final int quota;
        private final Random random;
        private final int[] pool;
        private int remaining;

        public Range(int start, int end, int quota) {
            this.start = start;
            this.end = end;
            this.quota = quota;
            this.random = new Random();
            this.pool = new int[(this.end - this.start) + 1];
            reset();
        }

        private final void reset() {
            this.remaining = 0;
            for (int i = this.start; i <= this.end; i++) {
                // Fills the pool in ascending order with every number of the range, e.g. 1 to 21
                // gives 21 entries.
                this.pool[this.remaining] = i;
                this.remaining++;
            }
        }

        private final void removeAt(int i) {
            int[] pool = this.pool;
            System.arraycopy(pool, i + 1, pool, i, this.remaining - (i + 1));
            this.remaining--;
        }

        public final int getQuota() {
            return this.quota;
        }

        public final int pickOne() {
            if (this.remaining == 0) {
                reset();
            }
            int number = 0;
            int index = 0;
            while (number == 0) {
                index = this.random.nextInt(this.remaining);
                number = this.pool[index];
            }
            removeAt(index);
            return number;
        }

        public final int[] pick(int picks) {
            // Example: 22 to 130 holds 109 numbers and gives 7 per exam, so after 15 exams 4
            // remain, and the sixteenth refills all 109 first.
            if (this.remaining < picks) {
                reset();
            }
            int[] result = new int[picks];
            for (int i = 0; i < picks; i++) {
                result[i] = pickOne();
            }
            return result;
        }
    }
}
