// Stand-in for the vivo push SDK (outside code): only the members that VivoPush calls.
package com.vivo.push;

public interface IPushActionListener {
    /** 0 = done, 101 = this device has no vivo push, else an error code. */
    void onStateChanged(int state);
}
