/*
 * Pairs an animal picture resource id with its name; both are set once in the constructor and
 * never changed.
 */
package com.test.gamesAndTools.learnAnimals;

public class Question {
    private int imageRes;
    private String title;

    public Question(int imageRes, String title) {
        this.imageRes = imageRes;
        this.title = title;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getTitle() {
        return title;
    }
}
