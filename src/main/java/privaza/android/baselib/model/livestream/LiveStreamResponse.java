/*
 * Wraps the stream list; it starts as an empty list, so getLiveStreamList returns a list unless
 * something sets it to null.
 */
package privaza.android.baselib.model.livestream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The live stream list answer (read with Gson).
 */
public class LiveStreamResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<LiveStreamInfo> liveStreamList = new ArrayList<>();

    public LiveStreamResponse() {
    }

    public List<LiveStreamInfo> getLiveStreamList() {
        return liveStreamList;
    }

    public void setLiveStreamList(List<LiveStreamInfo> liveStreamList) {
        this.liveStreamList = liveStreamList;
    }
}
