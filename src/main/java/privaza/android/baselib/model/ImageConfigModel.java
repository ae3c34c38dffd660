package privaza.android.baselib.model;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * How product images are shown, from the app settings.
 */
public class ImageConfigModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** How images are fitted ("fit", "crop", "aspect_fit" …). */
    private String image_view_type;
    /** Image width asked for half-width cells, in pixels; 0 for the default. */
    private int half_width_px;

    public ImageConfigModel() {
    }

    public String getImage_view_type() {
        return image_view_type;
    }

    public void setImage_view_type(String image_view_type) {
        this.image_view_type = image_view_type;
    }

    public int getHalf_width_px() {
        return half_width_px;
    }

    public void setHalf_width_px(int half_width_px) {
        this.half_width_px = half_width_px;
    }

    public static ImageConfigModel fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ImageConfigModel config = new ImageConfigModel();
        config.image_view_type = JsonValues.string(json, "image_view_type");
        config.half_width_px = json.optInt("half_width_px", 0);
        return config;
    }
}
