// Stand-in for Firestore's FieldValue: increment, arrayUnion, arrayRemove and delete, applied when a write lands.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

/**
 * Unlike Firestore's FieldValue, this stub offers no serverTimestamp(); only increment,
 * arrayUnion, arrayRemove and delete exist.
 */
public final class FieldValue {

    enum Kind { INCREMENT, ARRAY_UNION, ARRAY_REMOVE, DELETE }

    final Kind kind;
    final Object operand;

    private FieldValue(Kind kind, Object operand) {
        this.kind = kind;
        this.operand = operand;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(Kind.INCREMENT, l);
    }

    public static FieldValue increment(double l) {
        return new FieldValue(Kind.INCREMENT, l);
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(Kind.ARRAY_UNION, elementsOf(elements));
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(Kind.ARRAY_REMOVE, elementsOf(elements));
    }

    public static FieldValue delete() {
        return new FieldValue(Kind.DELETE, null);
    }

    private static List<?> elementsOf(Object[] elements) {
        return (List<?>) Values.toStore(Arrays.asList(elements));
    }
}
