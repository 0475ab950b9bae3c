package com.zebra.sdk.printer;

/**
 * Describes one variable field of a stored format.
 */
public class FieldDescriptionData {

    /** The field number (the n of ^FNn). */
    public Integer fieldNumber;

    /** The field name, or null if the format gives none. */
    public String fieldName;

    /**
     * Creates the description of a variable field.
     *
     * @param fieldNumber the field number
     * @param fieldName the field name, may be null
     */
    public FieldDescriptionData(Integer fieldNumber, String fieldName) {
        this.fieldNumber = fieldNumber;
        this.fieldName = fieldName;
    }
}
