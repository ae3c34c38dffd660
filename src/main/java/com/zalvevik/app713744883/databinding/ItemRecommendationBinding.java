/*
 * Binds the recommendation strip's title, recycler view and progress view by id, and holds an
 * optional IntegrationsModel. setModel stores the model, raises the dirty flag and requests a
 * pass. setVariable routes to setModel when the value is null or an IntegrationsModel.
 * executeBindings only clears the flag, so the model reaches no view here and readers fetch it
 * through getModel.
 */
package com.zalvevik.app713744883.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvevik.app713744883.R;

/**
 * Recommendation strip below the cart (ShoppingCartFragment).
 * Binding of res/layout/item_recommendation.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class ItemRecommendationBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final android.widget.ProgressBar progressView;

    /**
     * Null until setModel or setVariable supplies a model; invalidateAll leaves it unchanged.
     */
    @Nullable
    protected privaza.android.baselib.model.IntegrationsModel mModel;

    public ItemRecommendationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.titleText = (android.widget.TextView) root.findViewById(R.id.title_text);
        this.recyclerView = (androidx.recyclerview.widget.RecyclerView) root.findViewById(R.id.recycler_view);
        // As with the other lookups, a missing id leaves the field null and a view of another
        // class fails the cast.
        this.progressView = (android.widget.ProgressBar) root.findViewById(R.id.progress_view);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static ItemRecommendationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRecommendationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.<ItemRecommendationBinding>inflateInternal(inflater, R.layout.item_recommendation, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemRecommendationBinding bind(@NonNull View view) {
        return new ItemRecommendationBinding(DataBindingUtil.getDefaultComponent(), view);
    }

    public void setModel(@Nullable privaza.android.baselib.model.IntegrationsModel model) {
        // The model is stored before the flag is raised, so the pass that follows already sees the
        // new model.
        this.mModel = model;
        synchronized (this) {
            // OR keeps any bit already set. With only bit 1 in use, the flag ends at 1 either way.
            mDirtyFlags |= 0x1L;
        }
        // Schedules a pass that only clears the flag; the views are not changed by it.
        requestRebind();
    }

    @Nullable
    public privaza.android.baselib.model.IntegrationsModel getModel() {
        return mModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // A null value counts as handled and clears the model. Any other type is refused with
        // false, and the model stays as it was.
        if (variable == null || variable instanceof privaza.android.baselib.model.IntegrationsModel) {
            setModel((privaza.android.baselib.model.IntegrationsModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so the flag becomes 1 whatever was set before; the pass
            // that follows resets it to 0.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound by expression; a pass only clears the flags.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = -1L;
}
