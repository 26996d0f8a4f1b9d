/*
 * Collects saga metadata and mission entries, then turns them into a JRMC mission bundle. A caller
 * starts with saga, chains mission calls, and ends with build, which copies each stored entry into
 * a new JRMCoreMsn. The static kill, dimension, click and reward helpers produce the plain strings
 * callers put in the objective and reward lists. The mission list stays on the builder, so calling
 * build again yields a fresh bundle holding every mission added so far.
 */
package com.zendarel.dbcadditions.data.missions;

import RalveNor.JRMCore.JRMCoreMsn;
import RalveNor.JRMCore.JRMCoreMsnBundle;

import com.google.common.collect.Lists;
import com.zendarel.dbcadditions.mission.DBCAMissionHealth;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent builder for JRMC mission-saga bundles
 * ({@link JRMCoreMsnBundle}).
 *
 * <pre>
 *   JRMCoreMsnBundle bundle = DBCAQuestBuilder
 *       .saga("name", "desc", "author", "1.0")
 *       .mission(0, "Intro", "sub", "long desc",
 *                Arrays.asList(kill("Saibaman","5","100",
 *                                   "{start}@{end}@hurt?","{health}")),
 *                Arrays.asList(rewardTpLevelAligned(0.1, 0)))
 *       .build();
 * </pre>
 *
 * Missions are stored {@code translated}, so the literal strings are used as-is.
 */
public final class DBCAQuestBuilder {

    /**
     * Saga metadata, copied unchanged onto the bundle by build.
     */
    private final String name, desc, author, version;
    /**
     * Kept in call order; build emits missions in this same order.
     */
    private final ArrayList<Mission> missions = new ArrayList<Mission>();

    private DBCAQuestBuilder(String name, String desc, String author, String version) {
        this.name = name;
        this.desc = desc;
        this.author = author;
        this.version = version;
    }

    public static DBCAQuestBuilder saga(String name, String desc, String author, String version) {
        return new DBCAQuestBuilder(name, desc, author, version);
    }

    /** Append a mission. */
    public DBCAQuestBuilder mission(int id, String title, String subtitle,
                                    String description,
                                    List<String> objectives, List<String> rewards) {
        // The objective and reward lists are stored by reference, so caller edits made before
        // build still reach the bundle; duplicate ids are not rejected.
        missions.add(new Mission(id, title, subtitle, description, objectives, rewards));
        return this;
    }

    // ------------------------------------------------------------- objectives

    /**
     * Kill objective line:
     * {@code kill;N<enemy>;H<health>;A<damage>;S<start text>;D<end text>}.
     * Health and damage are passed through {@link DBCAMissionHealth#toPlain(String)}.
     */
    public static String kill(String enemy, String dam, String health, String startText, String endText) {
        // Health is written before damage even though damage is the second argument;
        // kill("Saibaman","5","100","a","b") gives kill;NSaibaman;H then the plain form of 100,
        // then ;A and the plain form of 5, then ;Sa;Db.
        return "kill;N" + enemy + ";H" + DBCAMissionHealth.toPlain(health) + ";A"
                + DBCAMissionHealth.toPlain(dam) + ";S" + startText + ";D" + endText;
    }

    /** Dimension objective: "dim2;N&lt;id&gt;". */
    public static String dimension(String id) {
        // dimension("7") gives dim2;N7; the id is not checked.
        return "dim2;N" + id;
    }

    /**
     * Fixed single-word objectives with no parameters.
     */
    public static String clickNext()  { return "next";  }
    public static String clickStart() { return "start"; }
    public static String restart()    { return "restart"; }

    // --------------------------------------------------------------- rewards

    /**
     * TP reward scaled by level and alignment plus an alignment bump of +10,
     * continuing to mission {@code nextMission + 1}.
     */
    public static String rewardTpLevelAligned(double levelMulti, int nextMission) {
        // The double is concatenated with its default Java text, so rewardTpLevelAligned(0.1, 0)
        // gives tp!lvlalign!0.1||align!+10;jinryuujrmcore.missionSys.Protect;1.
        return "tp!lvlalign!" + levelMulti + "||align!+10;jinryuujrmcore.missionSys.Protect;"
                + (nextMission + 1);
    }

    /**
     * The next mission is also offset by one here: rewardNothing(2) gives
     * nothing;jinryuujrmcore.Next;3.
     */
    public static String rewardNothing(int nextMission) {
        return "nothing;jinryuujrmcore.Next;" + (nextMission + 1);
    }

    // ------------------------------------------------------------- build

    public JRMCoreMsnBundle build() {
        // Each call creates a new bundle, so earlier results are not shared or changed.
        JRMCoreMsnBundle bundle = new JRMCoreMsnBundle();
        bundle.setName(name);
        bundle.setDesc(desc);
        bundle.setAuthor(author);
        bundle.setVersion(version);
        // Every bundle gets the same mods value, repeat of 0 and empty unlock and vars; the
        // builder has no setters for these.
        bundle.setMods("DBC");
        bundle.settings.repeat = "0";
        bundle.settings.unlock = "";
        bundle.settings.vars = "";

        ArrayList<JRMCoreMsn> list = new ArrayList<JRMCoreMsn>();
        for (Mission m : missions) {
            JRMCoreMsn msn = new JRMCoreMsn();
            msn.setId(m.id);
            msn.setTranslated(true);
            // Props and alignment are fixed to default and neutral for every mission.
            msn.setProps(wrap("default"));
            msn.setAlign(wrap("neutral"));
            msn.setTitle(wrap(m.title));
            msn.setSubtitle(wrap(m.subtitle));
            msn.setDescription(wrap(m.description));
            // Objectives and rewards each become a list holding one inner group.
            msn.setObjectives(group(m.objectives));
            msn.setRewards(group(m.rewards));
            list.add(msn);
        }
        bundle.setMissions(list);
        return bundle;
    }

    /**
     * Single-element mutable list, the shape the JRMCoreMsn text setters take.
     */
    private static ArrayList<String> wrap(String s) {
        return Lists.newArrayList(s);
    }

    /** Wraps the flat list in a single outer group. */
    private static ArrayList<ArrayList<String>> group(List<String> flat) {
        ArrayList<ArrayList<String>> gr = new ArrayList<ArrayList<String>>();
        // Copying here keeps caller edits made after build out of the bundle; a null list yields
        // an empty outer list with no group.
        if (flat != null) gr.add(new ArrayList<String>(flat));
        return gr;
    }

    /**
     * Immutable holder for one mission call's arguments until build.
     */
    private static final class Mission {
        final int id;
        final String title, subtitle, description;
        final List<String> objectives, rewards;
        Mission(int id, String title, String subtitle, String description,
                List<String> objectives, List<String> rewards) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.description = description;
            this.objectives = objectives;
            this.rewards = rewards;
        }
    }
}
