package io.rong.imlib.thread;

/** A unit of work run by the thread pools of this package. */
public interface IAction {
    void action();
}
