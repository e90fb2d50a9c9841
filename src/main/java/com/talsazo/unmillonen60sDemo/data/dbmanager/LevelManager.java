package com.talsazo.unmillonen60sDemo.data.dbmanager;

/**
 * Gives the difficulty level (0, 50 or 100) of a question by its number.
 */
public interface LevelManager {
    /**
     * question is the question id, as DBDataLoader passes it.
     */
    int getLevel(int question);
}
