/*
 * Holds one live stream with its id, name, status, start time, presenters and a row type used by a
 * list. Instances are filled through setters or by a JSON reader through the no-argument
 * constructor, and the nested Influencer class describes each presenter.
 */
package privaza.android.baselib.model.livestream;

import java.io.Serializable;
import java.util.List;

/**
 * One live stream of the store (Gson reads it from the live stream list). Rows with viewType
 * 0 are section headers the list screen adds; streams have viewType 1.
 */
public class LiveStreamInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /** "in_progress", "scheduled", "ended" … */
    private String status;
    /** Start time in epoch seconds. */
    private long startTime;
    private int lastModified;
    /**
     * The initializer runs in the no-argument constructor, so an instance built from data without
     * a viewType is a stream row.
     */
    private int viewType = 1;
    /**
     * Stays null when nothing sets it, so callers should check before iterating.
     */
    private List<Influencer> influencers;

    public LiveStreamInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getLastModified() {
        return lastModified;
    }

    public void setLastModified(int lastModified) {
        this.lastModified = lastModified;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public List<Influencer> getInfluencers() {
        return influencers;
    }

    public void setInfluencers(List<Influencer> influencers) {
        this.influencers = influencers;
    }

    /** A person presenting the stream. */
    public static class Influencer implements Serializable {

        /**
         * Fixed version so presenters serialize along with their stream.
         */
        private static final long serialVersionUID = 1L;

        private String name;
        private String designation;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesignation() {
            return designation;
        }

        public void setDesignation(String designation) {
            this.designation = designation;
        }
    }
}
