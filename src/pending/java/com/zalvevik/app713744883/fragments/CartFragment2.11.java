package com.zalvevik.app713744883.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import java.util.ArrayList;
import privaza.android.baselib.ImageLoaderHelper;
import privaza.android.baselib.errors.ErrorConstants;
import privaza.android.baselib.errors.ErrorReportTask;
import privaza.android.baselib.listeners.ActionListener;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class CartFragment2 extends BaseFragment implements ActionListener {

    private boolean inFavorites;
    private FragmentCommunication fragmentCommunication;
    private String cartFooterMessage;

    private int deleteButtonSelectedPosition = 0;

    private LinearLayout ll_emptyCartView;

    private ArrayList<ShoppingCartItem> shoppingCartItems = null;

    private ImageConfigModel imageConfigModel;

    private View headerView=null;
    private View placeHolderView=null;

    float touchDownX;
    float touchDownY;
    float touchMoveDistance;
    boolean isSwiping;
    long touchDownTime;

    public class EditItemDialog extends Dialog {
        int mSelectedPosition = 0;
        EditText edt_qty_product = null;
        Variant selectedVariant = null;
        CartFragment2 fragment;

        public EditItemDialog(CartFragment2 fragment, int selectedPosition) {
            // Uses the fragment's activity as context, so the fragment must be attached when the
            // dialog is created.
            super(getActivity());
            this.fragment = fragment;
            mSelectedPosition = selectedPosition;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);

            populateViews();
        }

        private void populateViews() {
            try {
                ShoppingCartItem shoppingCartItem = shoppingCartItems.get(mSelectedPosition);
                ProductModel product = shoppingCartItem.getProduct();

                TextView txt_product_title = findViewById(R.id.txt_product_title);
                if(!TextUtils.isEmpty(product.getTitle())) {
                    txt_product_title.setText(Html.fromHtml(product.getTitle()));
                } else {
                    txt_product_title.setText("");
                }

                if( product.getVariantList() != null && product.getVariantList().size()>0 ) {
                    // The first variant is the fallback when no variant id matches the cart item.
                    selectedVariant = product.getVariantList().get(0);

                    ArrayList<Variant> variants = product.getVariantList();
                    for (int i = 0; i<variants.size(); i++) {
                        if(!TextUtils.isEmpty(variants.get(i).getVariants_Id()) && !TextUtils.isEmpty(shoppingCartItem.getVariant_id())) {
                            String variantId = variants.get(i).getVariants_Id();
                            // The id match ignores case. If several variants match, the last one
                            // wins.
                            if(shoppingCartItem.getVariant_id().equalsIgnoreCase(variantId)) {
                                selectedVariant = variants.get(i);
                            }
                        }
                    }
                }

                if(product.getOptionList() != null && selectedVariant != null) {
                    TextView view_product_variant_option_1 = findViewById(R.id.txt_product_variant_option_1);
                    TextView view_product_variant_option_2 = findViewById(R.id.txt_product_variant_option_2);
                    TextView view_product_variant_option_3 = findViewById(R.id.txt_product_variant_option_3);

                    ArrayList<ProductOptions> options = selectedVariant.getOptionList();
                    String option = "";
                    for (int i = 0; i<options.size(); i++) {
                        String eachOption = "";
                        if(options.get(i).getName() != null && !TextUtils.isEmpty(options.get(i).getName())) {
                            eachOption = options.get(i).getName();
                            // Option names containing the default title are left out, so a product
                            // with no real variation shows no option text.
                            if (eachOption.contains(getResources().getString(R.string.default_title_value))){
                                //Handle product without variation(Default title appears) ex-: iPhoneX, iPad Mini etc...
                            } else {
                                option = option + Html.fromHtml(eachOption);
                                //Showing '/' if option not the last one.
                                if (i < options.size() - 1){
                                    option = option + " / ";
                                }
                            }
                        }
                    }
                    // Only the first option row is filled. It is hidden when no option text was
                    // built.
                    if(!TextUtils.isEmpty(option)) {
                        view_product_variant_option_1.setVisibility(View.VISIBLE);
                        view_product_variant_option_1.setText(option);
                    } else {
                        view_product_variant_option_1.setVisibility(View.GONE);
                    }
                } else {
                    // Without options or a selected variant, the whole product info block is
                    // hidden.
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }

                edt_qty_product = findViewById(R.id.spinner_product_quantity);
                edt_qty_product.setText(String.valueOf(shoppingCartItems.get(mSelectedPosition).getQuantity()));
                // Moves the cursor to the end of the prefilled quantity.
                edt_qty_product.setSelection(edt_qty_product.getText().length());

                Button btn_edited = findViewById(R.id.btn_add_edited_item);
                btn_edited.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!TextUtils.isEmpty(edt_qty_product.getText().toString())) {
                            int quantity = Integer.parseInt(edt_qty_product.getText().toString());
                            AppLogger.log("CarPg-btn_add_edited_item-setOnClickListener-quantity-"+quantity);
                            // Quantities below 1 are refused with a message, and the dialog stays
                            // open.
                            if(quantity<1) {
                                showMessage(getString(R.string.cart_edit_quantity));
                            } else if(quantity!= shoppingCartItems.get(mSelectedPosition).getQuantity()){
                                // The cart is only updated when the quantity actually changed. An
                                // unchanged value just closes the dialog.
                                deleteButtonSelectedPosition = 0;
                                fragment.updateCartItem(mSelectedPosition, quantity, "FROM_USER_ACTION");
                                dismiss();
                            } else {
                                dismiss();
                            }
                        } else {
                            showMessage(getString(R.string.cart_edit_quantity_empty));
                        }
                    }
                });

                Button btn_cancel = findViewById(R.id.btn_cancel_edit_item);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, ErrorConstants.HOMEPAGE, ErrorConstants.APP_PART_HOMEPAGE, this.getClass().getSimpleName()).execute();
            }

        }

    }

    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The tag holds the row's position in the cart list. A null or negative tag opens no
            // dialog.
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {
                new EditItemDialog(CartFragment2.this, position).show();
            }
        }
    }

    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private com.f.b.t imageLoader;

        private int extraItemCount = 2;

        CartAdapter(){
            super();
            imageLoader = ImageLoaderHelper.getImageLoader(getContext());
        }

        public CartAdapter(boolean inFavorites) {
            CartFragment2.this.inFavorites = inFavorites;
        }

        public void updateItems(ArrayList<ShoppingCartItem> shoppingCartItems, boolean inFavorites) {
            // Stores the caller's list reference itself, so the adapter and the fragment read the
            // same list.
            CartFragment2.this.shoppingCartItems = shoppingCartItems;
            CartFragment2.this.inFavorites = inFavorites;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position){

            // The last one to three positions are fixed rows, not cart items. Without a footer
            // message the header is second to last (2) and the placeholder last (3). With one, the
            // header is third to last, the placeholder second to last and the message last (4).
            // For example, three items and no message give positions 0-2 as items, 3 as header and
            // 4 as placeholder. extraItemCount is only updated in getItemCount, so that has to run
            // first for the offsets to match the current footer state.
            int shoppingCartItemsSize = shoppingCartItems != null? shoppingCartItems.size()+extraItemCount:0;

            if(TextUtils.isEmpty(cartFooterMessage)){
                if(position == (shoppingCartItemsSize -1)) {
                    return 3;
                }else if(position == (shoppingCartItemsSize -2)){
                    return 2;
                }else
                return 1;
            }else{
                if(position == (shoppingCartItemsSize -1)) {
                    return 4;
                }else if(position == (shoppingCartItemsSize -2)){
                    return 3;
                }else if(position == (shoppingCartItemsSize -3)){
                    return 2;
                }else
                    return 1;
            }

        }

        @Override
        public int getItemCount(){
            // A null or empty list gives zero rows, so the header, placeholder and footer message
            // are hidden too, not just the items.
            if(shoppingCartItems != null && shoppingCartItems.size()>0)
               {
               if(TextUtils.isEmpty(cartFooterMessage)){
                    extraItemCount = 2;
                }else{
                    extraItemCount = 3;
                }
                   return shoppingCartItems.size() + extraItemCount;
               }else{
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewID){
            // The -1 values are kept unless the image type is "square" or "vertical". For
            // "vertical" the height is 1.5 times the width, so a width of 200 px gives a height of
            // 300 px.
            int width = -1;
            int height = -1;
            //the below properties are relevant to modify the width and height of product image dynamically
            View view = null;
            switch (viewID){
                case 1:
                    if (imageConfigModel != null) {
                        switch (imageConfigModel.getImage_view_type()) {
                            case "square":
                                width = (int) context.getResources().getDimension(R.dimen.product_listitem_width);
                                height = width;
                                break;
                            case "vertical":
                                width = (int) context.getResources().getDimension(R.dimen.product_listitem_width);
                                height = (int) (width * 1.5);
                                break;
                            default:
                                break;
                        }
                    }
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item_36, null);
                    return new ItemViewHolder(view, width, height);
                case 2:
                   // Wraps the one shared headerView instance. A View can only have one parent, so
                   // only one header holder can be in use at a time.
                   return new HeaderViewHolder(headerView);
                case 3:
                   // Same single-instance rule as the header, using the shared placeHolderView.
                   return new PlaceholderViewHolder(placeHolderView);
                case 4:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_footer_message, null);
                    return new MessageViewHolder(view);

            }

            // Any view type other than 1 to 4 falls through to here.
            return null;
        }
        public class HeaderViewHolder extends RecyclerView.ViewHolder{

            public HeaderViewHolder(View view){
                super(view);

                // These views are stored in fragment fields, so each new header holder replaces
                // what the fragment refers to.
                shopping_cart_faviorite_view = (RelativeLayout) view.findViewById(R.id.shopping_cart_faviorite_view);
                shopping_cart_faviorite_view.setOnClickListener(onClickListener);
                shopping_cat_order_details_items_LinearLayout = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);

            }
        }
        public class PlaceholderViewHolder extends RecyclerView.ViewHolder{

            public PlaceholderViewHolder(View view){
                super(view);
            }
        }
        public class MessageViewHolder extends RecyclerView.ViewHolder{
            TextView messageView;
            public MessageViewHolder(View view){
                super(view);
                messageView = (TextView) view.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }

    }
}
