/*
 * Picks random question numbers from eight ranges using a per-licence quota, with B1 in its own
 * column and every other licence sharing the second column, then returns them sorted. Both columns
 * add up to 30; B1 skips 146 to 175 and takes 8 instead of 7 from 22 to 130. The range pools are
 * static and shared, so each range hands out its numbers without repeats across successive exams
 * until it is exhausted and refilled.
 */
package com.solraria.drivingtest450.e;

import com.solraria.drivingtest450.LicenseType;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Random;

public final class ModeRangeSelector {
    private static final ModeRange[] RANGES = new ModeRange[]{
        new ModeRange(1, 21, 1, 1),
        new ModeRange(22, 130, 8, 7),
        new ModeRange(131, 145, 1, 1),
        new ModeRange(146, 175, 0, 1),
        new ModeRange(176, 200, 1, 1),
        new ModeRange(201, 255, 1, 1),
        new ModeRange(256, 355, 9, 9),
        new ModeRange(356, 450, 9, 9)
    };

    public final int[] selectQuestions(LicenseType license) {
        Intrinsics.checkNotNullParameter(license, "license");
        int[] result = new int[license.getTotalQuestions()];
        int index = 0;
        for (ModeRange range : RANGES) {
            // Only B1 reads quotaB1; every other licence reads quotaOther.
            int quota = license == LicenseType.B1 ? range.getQuotaB1() : range.getQuotaOther();
            if (quota == 0) {
                // no questions from this range for this licence
            } else if (quota == 1) {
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

    public static final class ModeRange {
        private final int start;
        private final int end;
        private final int quotaB1;
        private final int quotaOther;
        private final Random random;
        private final int[] pool;
        private int remaining;

        public ModeRange(int start, int end, int quotaB1, int quotaOther) {
            this.start = start;
            this.end = end;
            this.quotaB1 = quotaB1;
            this.quotaOther = quotaOther;
            this.random = new Random();
            this.pool = new int[(this.end - this.start) + 1];
            reset();
        }

        private final void reset() {
            int first = this.start;
            int last = this.end;
            if (first <= last) {
                int number = first;
                while (true) {
                    // Each number is stored at its offset from start, so the pool comes back in
                    // ascending order with all end - start + 1 slots filled, e.g. 22 to 130 fills
                    // 109.
                    this.pool[number - this.start] = number;
                    if (number == last) {
                        break;
                    } else {
                        number++;
                    }
                }
            }
            this.remaining = this.pool.length;
        }

        private final void removeAt(int i) {
            int[] pool = this.pool;
            // Closes the gap by shifting the tail left; e.g. pool [3,7,9,12] with remaining 4 and
            // i = 1 becomes [3,9,12,12] with remaining 3, and the last slot is left stale and
            // never read.
            System.arraycopy(pool, i + 1, pool, i, this.remaining - (i + 1));
            this.remaining--;
        }

        public final int getQuotaB1() {
            return this.quotaB1;
        }

        public final int getQuotaOther() {
            return this.quotaOther;
        }

        public final int pickOne() {
            if (this.remaining == 0) {
                reset();
            }
            int number = 0;
            int index = 0;
            while (number == 0) {
                // nextInt needs a positive bound, and remaining is at least 1 here because an
                // empty pool was refilled just above.
                index = this.random.nextInt(this.remaining);
                number = this.pool[index];
            }
            removeAt(index);
            return number;
        }

        public final int[] pick(int picks) {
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
