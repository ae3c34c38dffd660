/*
 * Stand-in for CleverTap's CTMessageType (clevertap-android-sdk): the layout of an inbox message,
 * read from its "msg.type" label.
 */
package com.clevertap.android.sdk.inbox;

public enum CTMessageType {
    SimpleMessage("simple"),
    IconMessage("message-icon"),
    CarouselMessage("carousel"),
    CarouselImageMessage("carousel-image");

    private final String label;

    CTMessageType(String label) {
        this.label = label;
    }

    public static CTMessageType fromString(String label) {
        for (CTMessageType type : values()) {
            if (type.label.equalsIgnoreCase(label)) return type;
        }
        return null;
    }

    @Override
    public String toString() {
        return label;
    }
}
