/*
 * Keeps a static call log and preset answers. record wraps each argument in a one-element array
 * for Arrays.deepToString and strips the outer brackets, so an int[] {1, 2} shows as [1, 2] and a
 * string shows as itself.
 */
package nativegame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native game (the cocos2d-x engine and the game's C++ code, libgame.so), which is
 * not rebuilt. The Shadow classes beside it answer the project's native methods under Robolectric:
 * each call is recorded here as "Class.method(arg, ...)", in the order the game would receive them.
 * A method that owes a value returns what a test's own call set with answerWith; without one the
 * game refuses (answer gives null, and the shadow answers its refusal).
 */
public final class NativeGame {
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, Object> answers = new HashMap<String, Object>();
    /** When true, every call is also printed as it arrives (the launcher's output). */
    public static volatile boolean echo;

    private NativeGame() {
    }

    static void record(String method, Object... args) {
        StringBuilder call = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            String arg = Arrays.deepToString(new Object[] {args[i]});
            call.append(i > 0 ? ", " : "").append(arg, 1, arg.length() - 1);
        }
        String line = call.append(')').toString();
        calls.add(line);
        if (echo) {
            System.out.println("[native game] " + line);
        }
    }

    static synchronized Object answer(String method, Object... args) {
        record(method, args);
        return answers.get(method);
    }

    /** What the game answers to the named method (for example "PurchaseServices.validate"). */
    public static synchronized void answerWith(String method, Object value) {
        answers.put(method, value);
    }

    /** The calls received so far, oldest first. */
    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    /** The calls received so far to the named method ("Class.method"). */
    public static List<String> calls(String method) {
        List<String> matching = new ArrayList<String>();
        for (String call : calls()) {
            if (call.startsWith(method + "(")) {
                matching.add(call);
            }
        }
        return matching;
    }

    /** Forgets the calls and the answers, as a new game would start. */
    public static synchronized void reset() {
        calls.clear();
        answers.clear();
    }
}
