// Engine stand-in, Java side: libRushRally2.so hands every native call here. Each call is kept in
// order (calls, last) and printed as "engine: Class.method(args)".
package engine;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class EngineRecorder {
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }
    }

    private static final List<Call> ms_calls = new ArrayList<Call>();

    public static synchronized void record(String name, Object[] args) {
        ms_calls.add(new Call(name, args));
        StringBuilder line = new StringBuilder("engine: ").append(name).append('(');
        for (int i = 0; i < args.length; i++)
            format(line.append(i == 0 ? "" : ", "), args[i]);
        System.out.println(line.append(')'));
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<Call>(ms_calls);
    }

    /** The latest call of that name, or null. */
    public static synchronized Call last(String name) {
        for (int i = ms_calls.size() - 1; i >= 0; i--) {
            if (ms_calls.get(i).name.equals(name))
                return ms_calls.get(i);
        }
        return null;
    }

    public static synchronized void clear() {
        ms_calls.clear();
    }

    /** Strings quoted, arrays listed, the game's own objects by their fields. */
    private static void format(StringBuilder out, Object value) {
        if (value instanceof String) {
            out.append('"').append(value).append('"');
        } else if (value instanceof byte[]) {
            out.append("byte[").append(((byte[]) value).length).append(']');
        } else if (value instanceof Object[]) {
            Object[] items = (Object[]) value;
            out.append('[');
            for (int i = 0; i < items.length; i++)
                format(out.append(i == 0 ? "" : ", "), items[i]);
            out.append(']');
        } else if (value != null && value.getClass().getName().startsWith("melratec.")) {
            out.append(value.getClass().getSimpleName()).append('{');
            String separator = "";
            for (Field field : value.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                field.setAccessible(true);
                try {
                    format(out.append(separator).append(field.getName()).append('='), field.get(value));
                } catch (IllegalAccessException e) {
                    out.append('?');
                }
                separator = ", ";
            }
            out.append('}');
        } else {
            out.append(value);
        }
    }
}
