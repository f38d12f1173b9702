/** Stand-in for OkGo's Progress (com.lzy.okgo.model), written for this app: how far a download got. */
package com.lzy.okgo.model;

public class Progress {

    /** Done share, 0..1 (0 while the total size is unknown). */
    public float fraction;
}
