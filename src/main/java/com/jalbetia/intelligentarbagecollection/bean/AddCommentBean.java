/*
 * Holds the status code returned after a comment is added, which is its one field.
 */
package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of Order/AddComment. */
public class AddCommentBean {
    private int codeState;

    public int getCodeState() { return codeState; }
}
