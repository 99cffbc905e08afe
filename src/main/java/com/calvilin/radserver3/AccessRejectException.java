package com.calvilin.radserver3;

/**
 * AccessRejectException
 *
 * Thrown by an implementation when the request is refused: an Access-Reject is sent,
 * carrying the attributes set here.
 */
public class AccessRejectException extends Exception {

    /**
     * This stays null unless setAttributes is called. Null means the reject carries no extra
     * attributes.
     */
    private AttributeList attributes;

    public AccessRejectException(String msg) {
        super(msg);
    }

    /**
     * Set the attributes to be sent in the Access-Reject.
     */
    public void setAttributes(AttributeList al) {
        // The list is kept by reference, so later changes to al show up in the reject.
        attributes = al;
    }

    /**
     * @return the attributes for the Access-Reject, or null if none were set
     */
    public AttributeList getAttributeList() {
        return attributes;
    }
}
