/* Stand-in for the Layer chat SDK (see com.layer.sdk.LayerClient). */
package com.layer.sdk.query;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

public class Predicate {

    /** IN: the property holds one of the values. EQUAL_TO: the property is the value (a set, for lists). */
    public enum Operator { IN, EQUAL_TO }

    private final Operator operator;
    private final Object value;

    /** The client reads the property (participants of a conversation, conversation of a message). */
    public Predicate(Enum<?> property, Operator operator, Object value) {
        // The property argument is ignored here, unlike Layer, which evaluates the named property;
        // LayerClient.executeQuery decides what gets matched.
        this.operator = operator;
        this.value = value;
    }

    /** Whether the property's value on an object, here given as actual, meets this predicate. */
    public boolean matches(Object actual) {
        if (operator == Operator.IN) {
            for (Object one : (Collection<?>) value) {
                if (actual instanceof Collection ? ((Collection<?>) actual).contains(one) : one.equals(actual)) {
                    return true;
                }
            }
            return false;
        }
        if (actual instanceof Collection && value instanceof Collection) {
            return new HashSet<>((Collection<?>) actual).equals(new HashSet<>((Collection<?>) value));
        }
        return Objects.equals(actual, value);
    }
}
