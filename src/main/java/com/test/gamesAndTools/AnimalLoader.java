package com.test.gamesAndTools;

import com.test.gamesAndTools.animalsPictureGame.AnimalQuestion;
import com.test.gamesAndTools.learnAnimals.Question;

import java.util.List;

/**
 * Source of the animal sets for the learn tool and the picture quiz.
 */
public interface AnimalLoader {

    /**
     * Results come through the callback rather than a return value, so an implementation may
     * deliver them later.
     */
    void loadPictureQuestions(int count, boolean firstLoad, PictureQuestionsCallback callback);

    void loadLearnAnimals(int count, boolean firstLoad, LearnAnimalsCallback callback);

    interface PictureQuestionsCallback {
        void onPictureQuestionsLoaded(List<AnimalQuestion> questions);
    }

    interface LearnAnimalsCallback {
        void onLearnAnimalsLoaded(List<Question> questions);
    }
}
