// Part of the stand-in for the app's HTTP backend, which can't be had here (see README).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Minimal JSON for the stand-in server: objects are Maps, arrays Lists, numbers Long or Double. */
final class Json {

    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        if (p.skip() < text.length())
            throw new IllegalArgumentException("trailing text at " + p.i);
        return v;
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(v, b);
        return b.toString();
    }

    private static void write(Object v, StringBuilder b) {
        if (v instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (b.charAt(b.length() - 1) != '{')
                    b.append(',');
                write(String.valueOf(e.getKey()), b);
                b.append(':');
                write(e.getValue(), b);
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            for (Object o : (List<?>) v) {
                if (b.charAt(b.length() - 1) != '[')
                    b.append(',');
                write(o, b);
            }
            b.append(']');
        } else if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\')
                    b.append('\\').append(c);
                else if (c < 0x20)
                    b.append(String.format("\\u%04x", (int) c));
                else
                    b.append(c);
            }
            b.append('"');
        } else {
            // A Double NaN or infinity is written out as NaN or Infinity, which the JSON grammar
            // has no form for.
            b.append(v); // Number, Boolean or null
        }
    }

    private int skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i)))
            i++;
        return i;
    }

    private Object value() {
        char c = s.charAt(skip());
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            if (s.charAt(skip()) == '}') {
                i++;
                return m;
            }
            do {
                skip();
                String k = string();
                expect(':');
                m.put(k, value());
            } while (next() == ',');
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i++;
            if (s.charAt(skip()) == ']') {
                i++;
                return l;
            }
            do {
                l.add(value());
            } while (next() == ',');
            return l;
        }
        if (c == '"')
            return string();
        for (String w : new String[] { "true", "false", "null" }) {
            if (s.startsWith(w, i)) {
                i += w.length();
                return w.equals("null") ? null : Boolean.valueOf(w);
            }
        }
        int start = i;
        while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0)
            i++;
        String n = s.substring(start, i);
        if (n.isEmpty())
            throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
        // Unlike the JSON grammar, any run of these characters counts as a number, so +5 comes
        // back as the Double 5.0 and 01 as the Long 1 instead of as errors.
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    /** Reads the character ending an element: ',' or a closing bracket. */
    private char next() {
        char c = s.charAt(skip());
        if (c != ',' && c != '}' && c != ']')
            throw new IllegalArgumentException("expected , or end at " + i);
        i++;
        return c;
    }

    private void expect(char c) {
        if (s.charAt(skip()) != c)
            throw new IllegalArgumentException("expected " + c + " at " + i);
        i++;
    }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        // Control characters inside a string are taken as they stand, where the JSON grammar
        // requires them to be escaped.
        for (char c; (c = s.charAt(i++)) != '"';) {
            if (c == '\\') {
                c = s.charAt(i++);
                switch (c) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(c);
                }
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
