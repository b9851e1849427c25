package com.test.gamesAndTools;

import com.rhymebox.rain.R;
import com.test.choice.LabeledFlag;
import com.test.gamesAndTools.animalsPictureGame.AnimalQuestion;
import com.test.gamesAndTools.learnAnimals.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Builds the sets from the animals bundled with the app. Each set holds distinct animals in random
 * order, and the callbacks run before the load call returns.
 */
public class AnimalLoaderImpl implements AnimalLoader {
    /**
     * Needs at least this many animals: buildOptions takes OPTION_COUNT - 1 others from the rest.
     */
    private static final int OPTION_COUNT = 4;

    /**
     * Index-aligned with NAMES: PICTURES[i] shows NAMES[i], so both arrays must keep the same
     * length and order.
     */
    private static final int[] PICTURES = {
            R.drawable.animal_cat,
            R.drawable.animal_dog,
            R.drawable.animal_cow,
            R.drawable.animal_lion,
            R.drawable.animal_duck,
            R.drawable.animal_horse,
            R.drawable.animal_pig,
            R.drawable.animal_sheep};

    private static final String[] NAMES = {"Cat", "Dog", "Cow", "Lion", "Duck", "Horse", "Pig", "Sheep"};

    private final Random random = new Random();

    /**
     * Every animal index once, shuffled.
     */
    private List<Integer> shuffledAnimals() {
        List<Integer> animals = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            animals.add(i);
        }
        Collections.shuffle(animals, random);
        return animals;
    }

    /**
     * The first count animals of a shuffle; never more than the animals there are.
     */
    private List<Integer> pickAnimals(int count) {
        // E.g. count 10 with 8 animals gives 8, count 0 gives an empty set, and a negative count
        // throws.
        return shuffledAnimals().subList(0, Math.min(count, NAMES.length));
    }

    /**
     * The right name plus three other distinct names, shuffled; only the right one is flagged.
     */
    private LabeledFlag[] buildOptions(int animal) {
        List<Integer> choices = shuffledAnimals();
        // Integer.valueOf makes remove drop this value rather than the element at that index.
        choices.remove(Integer.valueOf(animal));
        // Copied into a list of its own with three wrong answers before the right one is added.
        choices = new ArrayList<>(choices.subList(0, OPTION_COUNT - 1));
        choices.add(animal);
        Collections.shuffle(choices, random);

        LabeledFlag[] options = new LabeledFlag[OPTION_COUNT];
        for (int i = 0; i < OPTION_COUNT; i++) {
            // The Integer is unboxed against the int, so this compares values, not references.
            options[i] = new LabeledFlag(NAMES[choices.get(i)], choices.get(i) == animal);
        }
        return options;
    }

    @Override
    public void loadPictureQuestions(int count, boolean firstLoad, PictureQuestionsCallback callback) {
        List<AnimalQuestion> questions = new ArrayList<>();
        for (int animal : pickAnimals(count)) {
            questions.add(new AnimalQuestion(PICTURES[animal], buildOptions(animal)));
        }
        callback.onPictureQuestionsLoaded(questions);
    }

    @Override
    public void loadLearnAnimals(int count, boolean firstLoad, LearnAnimalsCallback callback) {
        List<Question> animals = new ArrayList<>();
        for (int animal : pickAnimals(count)) {
            animals.add(new Question(PICTURES[animal], NAMES[animal]));
        }
        callback.onLearnAnimalsLoaded(animals);
    }
}
