/*
 * Pairs a text label with a boolean flag that is fixed at construction; the one-argument
 * constructor leaves the flag false.
 */
package com.test.choice;

public class LabeledFlag {

    private String text;
    private boolean flag;

    public LabeledFlag(String text) {
        this.text = text;
        flag = false;
    }

    public LabeledFlag(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }

    public String getText() {
        return text;
    }

    public boolean isFlagged() {
        return flag;
    }
}
