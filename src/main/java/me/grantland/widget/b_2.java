/*
 * Nested constant holders pair a three-entry resource id array with named positions into it.
 */
package me.grantland.widget;

public final class b_2 {

    public static final class a_2 {
        // Attribute resource ids, indexed by the constants below
        public static final int[] AutofitTextView = {
            2130837708,
            2130837725,
            2130837762,
        };

        /**
         * These indices must match the array's order: index 2 reads the third id.
         */
        public static final int AutofitTextView_minTextSize = 0;
        public static final int AutofitTextView_precision = 1;
        public static final int AutofitTextView_sizeToFit = 2;
    }

}
