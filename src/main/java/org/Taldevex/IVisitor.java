package org.Taldevex;

public interface IVisitor {
    /**
     * Implementations must use this exact spelling to implement the interface.
     */
    void reloadCalnedarView();
}
