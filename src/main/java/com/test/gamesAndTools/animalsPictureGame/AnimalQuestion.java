/*
 * Holds one picture question as given: an int picture id and the array of labeled options offered
 * for it, exposed through plain getters.
 */
package com.test.gamesAndTools.animalsPictureGame;

import com.test.choice.LabeledFlag;

public class AnimalQuestion {
    private int pictureId;
    private LabeledFlag[] options;

    public AnimalQuestion(int pictureId,LabeledFlag[] options){
        this.pictureId = pictureId;
        this.options = options;
    }

    public int getPictureId(){
        return pictureId;
    }

    public LabeledFlag[] getOptions() {
        return options;
    }
}
