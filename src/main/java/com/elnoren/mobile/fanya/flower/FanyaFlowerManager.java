package com.elnoren.mobile.fanya.flower;

import com.elnoren.mobile.resource.flower.FlowerManager;

/**
 * Loads the signed-in user's flower configuration for the course (fanya) side: the same load as
 * FlowerManager's, from the course side's path.
 */
public class FanyaFlowerManager extends FlowerManager {

    private static FanyaFlowerManager instance;

    public static synchronized FanyaFlowerManager getInstance() {
        if (instance == null) {
            instance = new FanyaFlowerManager();
        }
        return instance;
    }

    /**
     * This is the only override: the config is read from this path, and the load itself is
     * FlowerManager's.
     */
    @Override
    protected String configPath() {
        return "getFanyaFlowerConfig";
    }
}
