/*
 * Builds the Super Hero mission saga through DBCAQuestBuilder's fluent chain. saga sets the
 * header, and each mission call adds one mission by id with its objective list and its reward
 * list. build then turns the chain into a JRMCoreMsnBundle.
 */
package com.zendarel.dbcadditions.data.missions;

import static com.zendarel.dbcadditions.data.missions.DBCAQuestBuilder.clickNext;
import static com.zendarel.dbcadditions.data.missions.DBCAQuestBuilder.clickStart;
import static com.zendarel.dbcadditions.data.missions.DBCAQuestBuilder.kill;
import static com.zendarel.dbcadditions.data.missions.DBCAQuestBuilder.restart;
import static com.zendarel.dbcadditions.data.missions.DBCAQuestBuilder.rewardNothing;
import static com.zendarel.dbcadditions.data.missions.DBCAQuestBuilder.rewardTpLevelAligned;

import RalveNor.JRMCore.JRMCoreMsnBundle;

import java.util.Arrays;

/**
 * The mod's own mission sagas.
 */
public final class DBCAMissions {

    /**
     * Private so the class, which only has a static factory, is never instantiated.
     */
    private DBCAMissions() {
    }

    /**
     * Dragon Ball Super: Super Hero. Missions 0-5 run in order; the last one leads back to 0.
     */
    public static JRMCoreMsnBundle genSuperHeroSaga() {
        // Missions are numbered 0 to 5, and the int given to each reward equals its mission id,
        // except in the last mission, which passes -1. The two strength strings of the kill
        // objectives rise from Gamma 1 to Gamma 2 to Cell Max. The first value of
        // rewardTpLevelAligned goes from 0.2 for the Gammas to 0.5 for Cell Max.
        return DBCAQuestBuilder
                .saga("Dragon Ball Super: Super Hero",
                        "The Red Ribbon Army returns with two new androids and Cell Max.",
                        "DBCAdditions", "1.0")
                .mission(0, "The Red Ribbon Returns", "Super Hero",
                        "Magenta has rebuilt the Red Ribbon Army and hired Dr. Hedo. Gamma 1 and Gamma 2 are ready.",
                        Arrays.asList(clickStart()),
                        Arrays.asList(rewardNothing(0)))
                .mission(1, "Gamma 1", "Super Hero",
                        "Gamma 1 believes he fights for justice. Stop him.",
                        Arrays.asList(kill("Gamma 1", "150K", "80M",
                                "Gamma 1 attacks", "Gamma 1 is down")),
                        Arrays.asList(rewardTpLevelAligned(0.2, 1)))
                .mission(2, "Gamma 2", "Super Hero",
                        "Gamma 2 strikes while his brother falls.",
                        Arrays.asList(kill("Gamma 2", "160K", "90M",
                                "Gamma 2 attacks", "Gamma 2 is down")),
                        Arrays.asList(rewardTpLevelAligned(0.2, 2)))
                .mission(3, "The Truth", "Super Hero",
                        "The androids learn who the real villains are, but Magenta has already woken Cell Max.",
                        Arrays.asList(clickNext()),
                        Arrays.asList(rewardNothing(3)))
                .mission(4, "Cell Max", "Super Hero",
                        "Cell Max is rampaging. Strike the weak point on his head.",
                        Arrays.asList(kill("Cell Max", "400K", "500M",
                                "Cell Max attacks", "Cell Max is destroyed")),
                        Arrays.asList(rewardTpLevelAligned(0.5, 4)))
                .mission(5, "Super Hero", "Super Hero",
                        "The Red Ribbon Army is finished. The saga can start again.",
                        Arrays.asList(restart()),
                        Arrays.asList(rewardNothing(-1)))
                .build();
    }
}
