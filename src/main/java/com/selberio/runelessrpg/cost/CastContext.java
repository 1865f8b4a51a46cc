package com.selberio.runelessrpg.cost;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Thread-local stack of the cast stage currently being processed. It lets cost
 * handling see *why* a cost is being charged: the initial cast attempt, an
 * every-tick channel cost, a release payload, or a trigger. A stack (not a single
 * field) because stages can nest in the same call chain.
 */
public final class CastContext {
    public enum Stage { START, CHANNEL_TICK, RELEASE, TRIGGER, BYPASS }

    /**
     * Each thread gets its own empty deque, so stages pushed on one thread are never seen by
     * another.
     */
    private static final ThreadLocal<Deque<Stage>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private CastContext() {
    }

    public static void push(Stage stage) {
        STACK.get().push(stage);
    }

    /**
     * Popping an empty stack does nothing, so a pop after clear() cannot throw.
     */
    public static void pop() {
        Deque<Stage> stack = STACK.get();
        if (!stack.isEmpty()) {
            stack.pop();
        }
    }

    /** Innermost active stage; {@link Stage#START} when nothing has been pushed. */
    public static Stage current() {
        Stage stage = STACK.get().peek();
        // An empty stack reads as START, so cost code outside any pushed stage counts as an
        // initial cast attempt.
        return stage == null ? Stage.START : stage;
    }

    /** Safety net: a stage leaked by an exception must not outlive its tick. */
    public static void clear() {
        STACK.get().clear();
    }
}
