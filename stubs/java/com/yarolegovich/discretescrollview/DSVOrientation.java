/* Stand-in for DiscreteScrollView's orientation constants (library not served here). */
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL, VERTICAL
}
