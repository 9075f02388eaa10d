/*
 * Holds a single int selector, set once in the constructor and readable through a public final
 * field.
 */
package app.ui;

public final class SelectorHolder {
    public final int selector;

    public SelectorHolder(int selector) {
        this.selector = selector;
    }
}
