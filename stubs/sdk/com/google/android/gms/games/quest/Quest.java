package com.google.android.gms.games.quest;

/**
 * Stand-in for Google Play games' quest with one milestone. Quest states: 2 open, 3 accepted,
 * 4 completed; milestone states: 2 not completed, 3 completed and not claimed, 4 claimed. An
 * accepted quest completes when its event has counted target steps.
 */
public class Quest {
    public final String eventId;
    public final int target;
    private final String id;
    private final Milestone milestone;
    /**
     * No quest in this stub is upcoming, expired or failed, states that Play Games also has.
     */
    private int state = 2;
    private int progress;

    public static class Milestone {
        private final String id;
        private int state = 2;

        Milestone(String id) {
            this.id = id;
        }

        public String getMilestoneId() {
            return id;
        }

        public int getState() {
            return state;
        }
    }

    public Quest(String id, String eventId, int target) {
        this.id = id;
        this.eventId = eventId;
        this.target = target;
        this.milestone = new Milestone(id + "/1");
    }

    public String getQuestId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public Milestone getCurrentMilestone() {
        return milestone;
    }

    public void accept() {
        if (state == 2) {
            state = 3;
        }
    }

    public void claim(String milestoneId) {
        if (milestone.state == 3 && milestone.id.equals(milestoneId)) {
            milestone.state = 4;
        }
    }

    /** Answers whether these steps completed the quest. */
    public boolean count(String eventId, int steps) {
        if (state == 3 && this.eventId.equals(eventId) && (progress += steps) >= target) {
            state = 4;
            milestone.state = 3;
            return true;
        }
        return false;
    }
}
