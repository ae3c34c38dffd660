package ecommerce.plobalapps.shopify.common;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import io.reactivex.Observable;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ThemeModel;

/**
 * Builds the menu and category layouts of the app details (the drawer arrangement, a category
 * feature's elements_json) into the app's models. A category entry is an object with
 * category_id (or id), category_name (or name, title), type, handle, image, icon, configuration
 * and its sub entries under children (or items, sub_categories).
 * <p>
 * The drawer arrangement is an object:
 * <pre>
 * { "layout_id": "...", "show_loginview": true, "theme": {theme}, "configuration": {category config},
 *   "elements": [category entry…] }      (or "items", "menu", "layouts")
 * </pre>
 */
public final class DynamicLayoutUtility {

    private static DynamicLayoutUtility instance;

    private DynamicLayoutUtility() {
    }

    public static synchronized DynamicLayoutUtility getInstance() {
        if (instance == null) {
            instance = new DynamicLayoutUtility();
        }
        return instance;
    }

    /**
     * The drawer rows of the arrangement: a ConfigModel with object1 the rows
     * (ArrayList&lt;LayoutModel&gt;, each with its CategoryModel), object2 the drawer ThemeModel
     * and object3 the CategoryConfigModel; object2 and object3 are null when the arrangement has
     * none. Emits once.
     */
    public Observable<ConfigModel> getDrawerArrangementList(final Context context, final JSONObject data) {
        return Observable.fromCallable(() -> {
            ConfigModel model = new ConfigModel();
            JSONArray elements = firstArray(data, "elements", "items", "menu", "layouts");
            model.object1 = getCategoryElementsList(context, elements == null ? new JSONArray() : elements, "-1");
            model.object2 = ThemeModel.fromJson(data.optJSONObject("theme"));
            JSONObject configuration = data.optJSONObject("configuration");
            model.object3 = configuration == null ? null : getCategoryThemeConfig(configuration, null);
            return model;
        });
    }

    /**
     * The category config of the object merged over base (null for none): the keys the object
     * holds replace those of base. An object with a "configuration" object is read through it.
     */
    public CategoryConfigModel getCategoryThemeConfig(JSONObject json, CategoryConfigModel base) {
        if (json == null) {
            return base;
        }
        JSONObject config = json.optJSONObject("configuration");
        if (config == null) {
            config = json;
        }
        CategoryConfigModel read = CategoryConfigModel.fromJson(config);
        if (base == null) {
            return read;
        }
        CategoryConfigModel merged = copy(base);
        ThemeModel theme = ThemeModel.fromJson(config.optJSONObject("theme_model") != null
                ? config.optJSONObject("theme_model") : config.optJSONObject("theme"));
        if (theme != null) merged.setTheme_model(theme);
        if (config.has("thumbnail_type")) merged.setThumbnail_type(read.getThumbnail_type());
        if (config.has("thumbnail_view_type")) merged.setThumbnail_view_type(read.getThumbnail_view_type());
        if (config.has("title_max_line_count")) merged.setTitle_max_line_count(read.getTitle_max_line_count());
        if (config.has("is_Subcategories_on_plp")) merged.setIs_Subcategories_on_plp(read.isIs_Subcategories_on_plp());
        if (config.has("show_sub_title")) merged.setShow_sub_title(read.isShow_sub_title());
        if (config.has("show_thumbnail_on_children")) merged.setShow_thumbnail_on_children(read.isShow_thumbnail_on_children());
        if (config.has("show_thumbnail_on_root")) merged.setShow_thumbnail_on_root(read.isShow_thumbnail_on_root());
        if (config.has("show_title")) merged.setShow_title(read.isShow_title());
        return merged;
    }

    private static CategoryConfigModel copy(CategoryConfigModel base) {
        CategoryConfigModel copy = new CategoryConfigModel();
        copy.setTheme_model(base.getTheme_model());
        copy.setThumbnail_type(base.getThumbnail_type());
        copy.setThumbnail_view_type(base.getThumbnail_view_type());
        copy.setTitle_max_line_count(base.getTitle_max_line_count());
        copy.setIs_Subcategories_on_plp(base.isIs_Subcategories_on_plp());
        copy.setShow_sub_title(base.isShow_sub_title());
        copy.setShow_thumbnail_on_children(base.isShow_thumbnail_on_children());
        copy.setShow_thumbnail_on_root(base.isShow_thumbnail_on_root());
        copy.setShow_title(base.isShow_title());
        return copy;
    }

    /**
     * One category entry with its sub entries (each a LayoutModel holding its CategoryModel).
     * position is the entry's place among its siblings; parentId the parent's category id
     * ("-1" at the root).
     */
    public CategoryModel getCategoryType(Context context, int position, JSONObject json, String parentId) {
        CategoryModel category = CategoryModel.fromJson(json);
        if (category == null) {
            return null;
        }
        if (!json.has("position")) {
            category.setPosition(position);
        }
        if (category.getParent_id() == null) {
            category.setParent_id(parentId);
        }
        if (category.getCategoryType() == null) {
            category.setCategoryType("category");
        }
        JSONArray children = firstArray(json, "children", "items", "sub_categories", "subcategories");
        if (children != null) {
            String id = category.getCategory_id() == null ? parentId : category.getCategory_id();
            category.setSubCategorieLayoutModels(getCategoryElementsList(context, children, id));
        }
        return category;
    }

    /** The entries of the array as rows: a LayoutModel per object, with its CategoryModel. */
    public ArrayList<LayoutModel> getCategoryElementsList(Context context, JSONArray array, String parentId) {
        ArrayList<LayoutModel> rows = new ArrayList<>();
        if (array == null) {
            return rows;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            CategoryModel category = getCategoryType(context, i, json, parentId);
            if (category == null) {
                continue;
            }
            LayoutModel row = new LayoutModel();
            row.setId(category.getCategory_id());
            row.setName(category.getCategory_name());
            row.setType(category.getCategoryType());
            row.setPosition(category.getPosition());
            String extra = json.optString("extra_details", "");
            if (!extra.isEmpty()) {
                row.setExtra_details(extra);
            }
            if (json.has("layout_id")) {
                row.setLayout_id(json.optString("layout_id"));
            }
            row.setCategoryModel(category);
            row.setLayoutModels(category.getSubCategorieLayoutModels());
            rows.add(row);
        }
        return rows;
    }

    private static JSONArray firstArray(JSONObject json, String... keys) {
        for (String key : keys) {
            JSONArray array = json.optJSONArray(key);
            if (array != null) {
                return array;
            }
        }
        return null;
    }
}
