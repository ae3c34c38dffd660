package ecommerce.plobalapps.shopify.buy3.query;

import com.shopify.buy3.Storefront;

/**
 * The Checkout fields the app reads ({@link CheckoutMapper} turns them into the Checkout model):
 * totals, line items with their discount allocations, shipping address and line, shipping
 * discount allocations, applied gift cards, custom attributes, note and the order once paid.
 */
public class FullCheckoutQuery implements Storefront.CheckoutQueryDefinition {

    static final String MONEY = "{ amount currencyCode }";

    static final String ALLOCATION = "{ allocatedAmount " + MONEY
            + " discountApplication { __typename allocationMethod targetType"
            + " ... on DiscountCodeApplication { code applicable }"
            + " ... on AutomaticDiscountApplication { title } } }";

    @Override
    public void define(Storefront.CheckoutQuery query) {
        query.add("id ready webUrl currencyCode requiresShipping taxesIncluded note")
                .add("customAttributes { key value }")
                .add("subtotalPrice " + MONEY + " totalTax " + MONEY + " totalPrice " + MONEY
                        + " paymentDue " + MONEY)
                .add("lineItems(first: 250) { edges { node { id title quantity"
                        + " customAttributes { key value }"
                        + " discountAllocations " + ALLOCATION
                        + " variant { id title price " + MONEY + " image { url } product { id } } } } }")
                .add("shippingAddress { id address1 address2 city company country firstName lastName phone province zip }")
                .add("shippingLine { handle title price " + MONEY + " }")
                .add("shippingDiscountAllocations " + ALLOCATION)
                .add("appliedGiftCards { id lastCharacters balance " + MONEY + " amountUsed " + MONEY
                        + " presentmentAmountUsed " + MONEY + " }")
                .add("order { id name orderNumber processedAt fulfillmentStatus financialStatus }");
    }
}
