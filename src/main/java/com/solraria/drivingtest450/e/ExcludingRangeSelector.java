/*
 * Builds an exam of 20 question numbers by drawing a fixed quota at random from each of seven
 * ranges, skipping five listed numbers, and returns them sorted in ascending order. The ranges sit
 * in a static array, so their pools persist across selector instances: a number drawn for one exam
 * is not drawn again from its range until that pool is refilled.
 */
package com.solraria.drivingtest450.e;

import com.solraria.drivingtest450.LicenseType;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Random;

public final class ExcludingRangeSelector {
    /**
     * The quotas add up to 20 and the ranges do not overlap, so each call yields distinct numbers;
     * 201 to 255 are never drawn.
     */
    private static final ExcludingRange[] RANGES = new ExcludingRange[]{
        new ExcludingRange(1, 21, 1),
        new ExcludingRange(22, 130, 6),
        new ExcludingRange(131, 145, 1),
        new ExcludingRange(146, 175, 1),
        new ExcludingRange(176, 200, 1),
        new ExcludingRange(256, 355, 5),
        new ExcludingRange(356, 450, 5)
    };

    public final int[] selectQuestions(LicenseType license) {
        Intrinsics.checkNotNullParameter(license, "license");
        // Only 20 slots are written, so getTotalQuestions must be at least 20; any extra slots
        // keep 0 and sort to the front.
        int[] result = new int[license.getTotalQuestions()];
        int index = 0;
        for (ExcludingRange range : RANGES) {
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

    public static final class ExcludingRange {
        private final int start;
        private final int end;
        private final int quota;
        private final Random random;
        private final int[] pool;
        private int remaining;

        public ExcludingRange(int start, int end, int quota) {
            this.start = start;
            this.end = end;
            this.quota = quota;
            this.random = new Random();
            // Sized for the full range even though exclusions leave some slots unused, e.g. 22 to
            // 130 gives 109 slots but 107 entries.
            this.pool = new int[(this.end - this.start) + 1];
            reset();
        }

        private final void reset() {
            this.remaining = 0;
            for (int i = this.start; i <= this.end; i++) {
                if (!isExcluded(i)) {
                    this.pool[this.remaining] = i;
                    this.remaining++;
                }
            }
        }

        // Question numbers that are never put into the pool
        private final boolean isExcluded(int i) {
            return i == 119 || i == 120 || i == 147 || i == 152 || i == 166;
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
            // Refilling when fewer than picks remain means the inner pickOne calls never refill
            // mid-batch, so a batch has no repeats; any leftover numbers are discarded.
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
