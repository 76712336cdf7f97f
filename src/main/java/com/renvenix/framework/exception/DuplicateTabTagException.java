package com.renvenix.framework.exception;

/**
 * Thrown when a tab has been added with the same tag as the one added
 * previously
 */
public class DuplicateTabTagException extends Exception {
    /**
     * Changing this class's serialized form should come with a new value here.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new {@code DuplicateTabTagException} without detail message
     */
    public DuplicateTabTagException() {
        super();
    }

    /**
     * Constructs a new {@code DuplicateTabTagException} with detail message
     * 
     * @param message The detail message of this {@code
     *            DuplicateTabTagException}
     */
    public DuplicateTabTagException(String message) {
        super(message);
    }

    /**
     * Constructs a new {@code DuplicateTabTagException} with detail message
     * and a cause
     * 
     * @param message The detail message of this {@code
     *            DuplicateTabTagException}
     * @param e The cause of this {@code DuplicateTabTagException}
     */
    public DuplicateTabTagException(String message, Throwable e) {
    	super(message, e);
    }

    /**
     * Constructs a new {@code DuplicateTabTagException} with a cause
     * 
     * @param e The cause of the {@code DuplicateTabTagException}
     */
    public DuplicateTabTagException(Throwable e) {
        // A null cause gives a null message instead of failing on toString; otherwise the message
        // is the cause's toString.
        super(e == null ? null : e.toString(), e);
    }
}
