/*
 * Holds a task's outcome, which is set once and is either a result or an exception, with every
 * field access guarded by the lock object a. Listeners and continuations are wrapped and passed to
 * b.a. After each completion, b.a(this) is called, and g does the same after each registration
 * that finds the task already complete. The a setters call f() first, while the b setters return
 * false on a completed task. c() calls e() first, then returns the result or throws a new e built
 * from the stored exception.
 */
package com.google.android.gms.c;

import com.google.android.gms.common.internal.ao;

import java.util.concurrent.Executor;

final class u<TResult> extends f<TResult> {
    /**
     * Set to true by the first completion and never set back, so the outcome cannot change
     * afterwards.
     */
    private boolean c;
    /**
     * Non-null only after a failure; b() and c() use it to tell failure from success.
     */
    private Exception e;
    private final Object a = new Object();
    private final s<TResult> b = new s<>();
    /**
     * Can be null even after success, because the setters accept any TResult.
     */
    private TResult d;

    private final void e() {
        ao.a(this.c, "Task is not yet complete");
    }

    private final void f() {
        ao.a(!this.c, "Task is already complete");
    }

    // notifies the queued listeners only once the task is complete
    private final void g() {
        synchronized (this.a) {
            if (!this.c) {
                return;
            }
        }
        // The dispatch runs outside the lock, so callbacks that call back into this task do not
        // run while holding a.
        this.b.a(this);
    }

    @Override
    public final <TContinuationResult> f<TContinuationResult> a(a<TResult, TContinuationResult> continuation) {
        return a(h.a, continuation);
    }

    @Override
    public final f<TResult> a(b<TResult> listener) {
        return a(h.a, listener);
    }

    @Override
    public final <TContinuationResult> f<TContinuationResult> a(Executor executor, a<TResult, TContinuationResult> continuation) {
        // A fresh u is returned for chaining and is handed to j together with the executor and the
        // continuation.
        u task = new u();
        this.b.a(new j(executor, continuation, task));
        g();
        return task;
    }

    @Override
    public final f<TResult> a(Executor executor, b<TResult> listener) {
        this.b.a(new l(executor, listener));
        g();
        return this;
    }

    public final void a(Exception exception) {
        // The null check comes before the lock, so a null exception never marks the task complete.
        ao.a(exception, "Exception must not be null");
        synchronized (this.a) {
            f();
            this.c = true;
            this.e = exception;
        }
        // Listeners are dispatched only after the lock is released and the state is fully written.
        this.b.a(this);
    }

    public final void a(TResult result) {
        synchronized (this.a) {
            f();
            this.c = true;
            this.d = result;
        }
        this.b.a(this);
    }

    @Override
    public final boolean a() {
        boolean complete;
        synchronized (this.a) {
            complete = this.c;
        }
        return complete;
    }

    @Override
    public final boolean b() {
        boolean successful;
        synchronized (this.a) {
            successful = true;
            // Success means complete with no stored exception; a stored null result still counts
            // as success.
            if (!this.c || this.e != null) {
                successful = false;
            }
        }
        return successful;
    }

    /**
     * Unlike a(Exception), a completed task gives false here instead of reaching f(); updated is
     * true whenever the method gets past the check.
     */
    public final boolean b(Exception exception) {
        boolean updated = true;
        ao.a(exception, "Exception must not be null");
        synchronized (this.a) {
            if (this.c) {
                return false;
            }
            this.c = true;
            this.e = exception;
        }
        this.b.a(this);
        return updated;
    }

    /**
     * Same flow as b(Exception), but it stores a result, which may be null.
     */
    public final boolean b(TResult result) {
        boolean updated = true;
        synchronized (this.a) {
            if (this.c) {
                return false;
            }
            this.c = true;
            this.d = result;
        }
        this.b.a(this);
        return updated;
    }

    @Override
    public final TResult c() {
        TResult result;
        synchronized (this.a) {
            // e() runs inside the lock, so completion is checked against the same state that is
            // read next.
            e();
            if (this.e == null) {
                result = this.d;
            } else {
                throw new e(this.e);
            }
        }
        return result;
    }

    @Override
    public final Exception d() {
        Exception exception;
        synchronized (this.a) {
            // Null both before completion and after a successful completion, so this value alone
            // cannot tell whether the task is finished.
            exception = this.e;
        }
        return exception;
    }

    @Override
    public final f<TResult> a(Executor executor, c listener) {
        this.b.a(new n(executor, listener));
        g();
        return this;
    }

    @Override
    public final f<TResult> a(Executor executor, d<? super TResult> listener) {
        this.b.a(new p(executor, listener));
        g();
        return this;
    }
}
