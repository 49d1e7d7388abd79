// Stand-in for the maker's fr.braravio.rest module, which no registry serves: a single value written as {"value": ...}.
package fr.braravio.rest.data;

public class PrimitiveValue {

    private final Object value;

    private PrimitiveValue(Object value) {
        this.value = value;
    }

    public static PrimitiveValue from(Object value) {
        return new PrimitiveValue(value);
    }

    public Object getValue() {
        return value;
    }
}
