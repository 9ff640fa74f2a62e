/*
 * Draws exam questions from five hand-picked lists of question numbers, taking a set quota from
 * each (1, 8, 1, 5 and 5, so 20 in all), and returns them sorted. The lists are held in a static
 * array, so each list's pool survives between exams: numbers come out without repeats until fewer
 * than the next quota remain, and then the list is reloaded in full.
 */
package com.solraria.drivingtest450.e;

import com.solraria.drivingtest450.LicenseType;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Random;

public final class QuestionSelector {
    private static final QuestionGroup[] GROUPS = new QuestionGroup[]{
        new QuestionGroup(new int[]{1, 3, 4, 5, 7, 8, 9, 12, 13, 14, 16, 17, 19}, 1),
        new QuestionGroup(new int[]{
                   22, 24, 25, 26, 27, 28, 29, 30, 31, 32, 35, 36, 38, 39,
                   45, 46, 47, 48, 50, 52, 53, 54, 55, 56, 57, 58, 59, 60,
                   61, 65, 67, 68, 70, 71, 80, 83, 84, 85, 86, 87, 88, 89,
                   91, 92, 97, 98, 99, 100, 101, 102, 103, 105, 112, 113, 117, 126, 127, 130
        },8),
        new QuestionGroup(new int[]{131, 133, 134, 136, 186, 188, 193, 194, 197},1),
        new QuestionGroup(new int[]{
                   256, 257, 258, 262, 263, 264, 265, 266, 268, 269, 270, 271,
                   274, 275, 276, 277, 278, 279, 280, 281, 282, 283, 284, 285,
                   289, 290, 291, 298, 312, 324, 325, 345, 347, 349, 351
        },5),
        new QuestionGroup(new int[]{
                   356, 359, 361, 362, 364, 368, 369, 372, 373, 374, 375, 376,
                   377, 378, 379, 386, 389, 394, 396, 397, 398, 407, 408, 409,
                   412, 417, 422, 425, 428, 429, 430, 431, 434, 436, 437
        },5)
    };

    public final int[] selectQuestions(LicenseType license) {
        Intrinsics.checkNotNullParameter(license, "license");
        // Only 20 slots are written here, so getTotalQuestions must be at least 20 or the copy
        // throws.
        int[] result = new int[license.getTotalQuestions()];
        int index = 0;
        for (QuestionGroup group : GROUPS) {
            int quota = group.getQuota();
            if (quota == 1) {
                result[index++] = group.pickOne();
            } else {
                int[] picked = group.pick(quota);
                System.arraycopy(picked, 0, result, index, picked.length);
                index += picked.length;
            }
        }
        Arrays.sort(result);
        return result;
    }

    private static final class QuestionGroup {
        private int[] numbers;
        private final int quota;
        private final Random random;
        private final int[] pool;
        private int remaining;

        public QuestionGroup(int[] questionNoArray, int quota) {
            Intrinsics.checkNotNullParameter(questionNoArray, "questionNoArray");
            this.numbers = questionNoArray;
            this.quota = quota;
            this.random = new Random();
            // The pool starts empty with remaining at 0, so the first pickOne or pick on a group
            // performs the initial load through reset.
            this.pool = new int[this.numbers.length];
        }

        private final void reset() {
            this.remaining = this.numbers.length;
            // Restores the pool to the list's original order and length, dropping whatever was
            // left.
            System.arraycopy(this.numbers, 0, this.pool, 0, this.numbers.length);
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
                // Every listed number is positive, so one draw ends the loop, and each pick is
                // uniform over the numbers still remaining.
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
