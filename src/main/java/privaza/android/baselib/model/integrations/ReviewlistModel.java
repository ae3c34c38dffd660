/*
 * Holds one review as plain fields filled through setters, with a fixed serialization version.
 */
package privaza.android.baselib.model.integrations;

import java.io.Serializable;

/**
 * One product review (Yotpo style): reviewer, date, score, title, text and votes.
 */
public class ReviewlistModel implements Serializable {

    /**
     * Fixed version; instances written with a different value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String display_name;
    /** ISO date-time, e.g. 2024-01-31T10:00:00. */
    private String created_at;
    /**
     * Boxed Float so a review can carry no score at all; unboxing a null score into a float throws
     * NullPointerException.
     */
    private Float score;
    private String title;
    private String content;
    /**
     * Vote counts are plain ints and read 0 until set.
     */
    private int votes_up;
    private int votes_down;

    public ReviewlistModel() {
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getVotes_up() {
        return votes_up;
    }

    public void setVotes_up(int votes_up) {
        this.votes_up = votes_up;
    }

    public int getVotes_down() {
        return votes_down;
    }

    public void setVotes_down(int votes_down) {
        this.votes_down = votes_down;
    }
}
