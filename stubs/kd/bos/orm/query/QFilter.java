/*
 * Host platform stand-in: a query condition (property, operator, value) with and/or nests,
 * evaluated left to right on the values a resolver gives for a property path.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{true, filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{false, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Evaluates the filter; the resolver gives every value a property path reaches (entry rows give several). */
    public boolean test(Function<String, List<Object>> resolver) {
        List<Object> found = resolver.apply(property);
        boolean result = (found.isEmpty() ? Collections.singletonList(null) : found).stream().anyMatch(this::testOne);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(resolver);
            result = (Boolean) nest[0] ? result && next : result || next;
        }
        return result;
    }

    private boolean testOne(Object v) {
        switch (cp) {
            case "is null":
                return v == null;
            case "is not null":
                return v != null;
            case "in":
                return in(v);
            case "not in":
                return !in(v);
            case "like":
                return v != null && Pattern.compile(Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q")
                        .replace("_", "\\E.\\Q"), Pattern.DOTALL).matcher(normalize(v).toString()).matches();
            case "!=":
            case "<>":
                // a property never set differs from any value but null and ""
                return !Integer.valueOf(0).equals(compare(v, value));
            default:
                Integer c = compare(v, value);
                if (c == null) {
                    return false;
                }
                switch (cp) {
                    case "=": return c == 0;
                    case ">": return c > 0;
                    case ">=": return c >= 0;
                    case "<": return c < 0;
                    case "<=": return c <= 0;
                    default: throw new IllegalArgumentException("unknown operator " + cp);
                }
        }
    }

    private boolean in(Object v) {
        Collection<?> list = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
        return list.stream().anyMatch(item -> Integer.valueOf(0).equals(compare(v, item)));
    }

    /** The condition as text, nests included, e.g. "(invoicecode = -1 and (invoiceno = -1))". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(").append(property).append(' ').append(cp).append(' ')
                .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        for (Object[] nest : nests) {
            text.append((Boolean) nest[0] ? " and " : " or ").append(nest[1]);
        }
        return text.append(')').toString();
    }

    /** Compares a property's value with a filter's, null when they cannot be compared; a number against text compares as numbers. */
    private static Integer compare(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null && b instanceof String) {
            // a text property never set holds "" on the host
            a = "";
        }
        if (a == null || b == null) {
            return a == b ? 0 : null;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
            } catch (NumberFormatException e) {
                return a.toString().equals(b.toString()) ? 0 : null;
            }
        }
        return Integer.signum(a.toString().compareTo(b.toString()));
    }

    private static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        return v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v;
    }
}
