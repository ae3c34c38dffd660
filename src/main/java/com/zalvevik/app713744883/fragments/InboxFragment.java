/*
 * Builds the inbox screen from the inbox messages held by CartManager. Each message is marked read
 * and rebuilt from its JSON data into a CTInboxMsg, with defaults for missing fields, and then
 * shown through InboxAdapter or replaced by an empty view. The unread count in AppGlobals is
 * refreshed and a local broadcast is sent. The click handlers take indexes into the rebuilt
 * messages list. They copy the message's "wzrk_" parameters into a Bundle and pass it to the
 * host's InboxListener, which is held weakly. They then copy a coupon code, open a product or cart
 * screen, or follow a link: http(s) links open through ACTION_VIEW, and other links go out as a
 * "deferred_deep_link" broadcast.
 */
package com.zalvevik.app713744883.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.ct_inbox.CTInboxMsg;
import com.zalvevik.app713744883.ct_inbox.CTInboxMsgContent;
import com.zalvevik.app713744883.ct_inbox.InboxAdapter;
import com.zalvevik.app713744883.checkout2.InboxFragmentBinding;
import com.clevertap.android.sdk.Logger;
import com.clevertap.android.sdk.Utils;
import com.clevertap.android.sdk.inbox.CTInboxMessage;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.FragmentHelper;

public class InboxFragment extends BaseFragment{

    /**
     * Weak, so the fragment does not keep its host alive. It stays null when the host does not
     * implement InboxListener, and getListener then returns null.
     */
    private java.lang.ref.WeakReference<InboxListener> listener;
    InboxFragmentBinding binding;
    /**
     * Index space for every click handler. onCreateView replaces the whole list, so indexes from
     * an older list may no longer match.
     */
    ArrayList<CTInboxMsg> messages = new ArrayList<>();

    /**
     * Writes the object as pretty-printed Gson JSON to the debug log under the given tag.
     */
    public static void logData(String tag, String key, Object o) {
        Log.d(tag, "onGetDetail:" + key + " :-  " + new GsonBuilder().setPrettyPrinting().create().toJson(o));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is told of message clicks when it listens for them.
        if (context instanceof InboxListener) {
            listener = new java.lang.ref.WeakReference<>((InboxListener) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_clevertap_notifications, container, false);
        // Stored in a static field, so every instance shares the last value read.
        orientation = getResources().getConfiguration().orientation;


        ArrayList<CTInboxMessage> ctMessages;
        ctMessages = CartManager.getInstance(activity).getInboxMessages();
        ArrayList<CTInboxMsg> inboxMessages = new ArrayList<>();
        for(CTInboxMessage inboxMessage : ctMessages) {
            // Marked read before parsing, so a message whose JSON later fails is still marked
            // read.
            CartManager.getInstance(activity).markInboxMessageRead(inboxMessage.getMessageId());
            // The message type, as text, is used as the _id passed into CTInboxMsg.
            String _id = String.valueOf(inboxMessage.getType());
            JSONObject messageObject = inboxMessage.getData();

            JSONArray tagsArray;
            JSONObject jsonObject_msg;
            JSONObject jsonObject_Wzrkparams;
            JSONArray jsonArray_content;
            ArrayList<CTInboxMsgContent> messageContentList = new ArrayList<>();
            // This local shadows the static orientation field; it defaults to "" when the message
            // gives none.
            String orientation = "";
            String bg = "";
            String campaignId;

            ArrayList<String> inboxTags = new ArrayList<>();
            String id;
            long dateCreated;
            long ttl;
            boolean isRead;
            try {
                if(messageObject.has("id")) {
                    id = messageObject.getString("id");
                } else {
                    id ="0";
                }
                if(messageObject.has("wzrk_id")) {
                    campaignId = messageObject.getString("wzrk_id");
                } else {
                    campaignId = "0_0";
                }
                if(messageObject.has("date")) {
                    dateCreated = messageObject.getLong("date");
                } else {
                    // Dividing the current time in milliseconds by 1000 gives seconds.
                    dateCreated = System.currentTimeMillis()/1000 ;
                }
                if(messageObject.has("wzrk_ttl")) {
                    ttl = messageObject.getLong("wzrk_ttl");
                } else {
                    // The fallback is the current time in milliseconds plus 24 * 60 * 60 * 1000 =
                    // 86,400,000, which fits in an int before widening.
                    ttl = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
                }
                if(messageObject.has("isRead")) {
                    isRead = messageObject.getBoolean("isRead");
                } else {
                    isRead = false;
                }
                if(messageObject.has("tags")) {
                    tagsArray = messageObject.getJSONArray("tags");
                } else {
                    tagsArray = null;
                }

                if (tagsArray != null) {
                    for (int i = 0; i < tagsArray.length(); i++) {
                        String tag = tagsArray.getString(i);
                        inboxTags.add(tag);
                    }
                }

                if(messageObject.has("msg")) {
                    jsonObject_msg = messageObject.getJSONObject("msg");
                } else {
                    jsonObject_msg = null;
                }


                // A message without a "msg" object is still listed, with no content
                if (jsonObject_msg != null) {
                    if(jsonObject_msg.has("type")) {
                        MessageType.fromLabel(jsonObject_msg.getString("type"));
                    } else {
                        MessageType.fromLabel("");
                    }
                    if(jsonObject_msg.has("bg")) {
                        bg = jsonObject_msg.getString("bg");
                    } else {
                        bg = "";
                    }
                    if(jsonObject_msg.has("content")) {
                        jsonArray_content = jsonObject_msg.getJSONArray("content");
                    } else {
                        jsonArray_content = null;
                    }
                    if (jsonArray_content != null) {
                        for (int i = 0; i < jsonArray_content.length(); i++) {
                            CTInboxMsgContent ctInboxMessageContent = new CTInboxMsgContent();
                            // Each content element is parsed by initWithJSON. A JSONException from
                            // any element drops the whole message through the catch below.
                            messageContentList.add(ctInboxMessageContent.initWithJSON(jsonArray_content.getJSONObject(i)));
                        }
                    }
                    if (jsonObject_msg.has("orientation")) {
                        orientation = jsonObject_msg.getString("orientation");
                    }
                }
                if(messageObject.has("wzrkParams")) {
                    jsonObject_Wzrkparams = messageObject.getJSONObject("wzrkParams");
                } else {
                    jsonObject_Wzrkparams  = null;
                }
                // Combines values read directly from the library message with the fields parsed
                // above.
                CTInboxMsg inboxMessage_ = new CTInboxMsg(inboxMessage.getActionUrl(), bg, inboxMessage.getBody(), campaignId, inboxMessage.getCustomData(), inboxMessage.getData(), dateCreated, ttl,
                        inboxMessage.getImageUrl(), messageContentList, isRead, id, orientation, inboxTags, inboxMessage.getTitle(), _id, jsonObject_Wzrkparams);
                inboxMessages.add(inboxMessage_);
            } catch (JSONException e) {
                Logger.v("Unable to init CTInboxMessage with JSON - " +  e.getLocalizedMessage());

            }
        }

        messages = inboxMessages;
        logData("cn-", "List Data \n", inboxMessages);
        if (inboxMessages.size()>0){
            // The adapter gets this fragment, so it can call the click handlers here.
            InboxAdapter adapter = new InboxAdapter(inboxMessages, this);
            binding.inboxList.setAdapter(adapter);
            binding.inboxList.setVisibility(View.VISIBLE);
            binding.emptyView.setVisibility(View.GONE);


        }else {
            binding.inboxList.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.VISIBLE);

        }
        // Read after every message was marked read above.
        AppGlobals.unreadInboxCount = CartManager.getInstance(activity).getUnreadInboxCount();
        // Other screens listening for this local broadcast can refresh using the new unread count.
        Intent _intent = new Intent("pull_notifications_update_broadcast");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(_intent);
        FragmentHelper.setup(requireActivity(), this);
        return binding.getRoot();
    }
    public static int orientation ;
    /**
     * buttonIndex is used as an index into the message's content list.
     */
    public void handleButtonClick(int messageIndex, int buttonIndex) {
        try {
            Bundle data = new Bundle();
            JSONObject messageObject = messages.get(messageIndex).getWzrkParams();
            if (messageObject == null) {
                messageObject = new JSONObject();
            }
            Iterator<String> keys = messageObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Only keys with this prefix are copied. For example, {"wzrk_id":"5","title":"x"}
                // yields a Bundle holding only wzrk_id = "5".
                if (key.startsWith("wzrk_")) {
                    data.putString(key, messageObject.getString(key));
                }
            }

            notifyMessageClicked(data, messageIndex, null);

            String btnLink = messages.get(messageIndex).getContents().get(buttonIndex).getActionUrl();
            handleDeepLink(btnLink);

        } catch (Throwable t) {
            Logger.d("Error handling notification button click: " + t.getCause());
        }
    }
    /**
     * Passes kv, which may be null, to the four-argument listener method.
     */
    public void notifyMessageClicked(Bundle messageData, int messageIndex, HashMap<String, String> kv) {
        final InboxListener listener = getListener();
        if (listener != null) {
            listener.onMessageClicked(getActivity().getBaseContext(), messages.get(messageIndex), messageData, kv);
        }
    }

    /**
     * Same as the overload above, but calls the listener method that takes no key-value map.
     */
    public void notifyMessageClicked(Bundle messageData, int messageIndex) {
        final InboxListener listener = getListener();
        if (listener != null) {
            listener.onMessageClicked(getActivity().getBaseContext(), messages.get(messageIndex), messageData);
        }
    }
    public void handleDeepLink(String deepLink) {
        try {
            // A null link falls to the broadcast branch below, with a null "deep_link_value".
            if (deepLink != null && (deepLink.startsWith("https://") || deepLink.startsWith("http://"))) {

                // Line breaks are stripped from the link before it is parsed.
                Intent intentdeepLink = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink.replace("\n", "").replace("\r", "")));
                if(getActivity() != null){
                    // The Utils helper from the CleverTap library picks the package for the
                    // intent. This step is skipped when the fragment has no activity.
                    Utils.setPackageNameFromResolveInfoList(getActivity(), intentdeepLink);
                }
                startActivity(intentdeepLink);
            }else {
                Intent _intent = new Intent("deferred_deep_link");
                HashMap<String,String> data = new HashMap<>();
                data.put("deep_link_value",deepLink);
                _intent.putExtra("data",data);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(_intent);
            }
        } catch (Throwable t) {
            // Ignore
        }
    }

    /**
     * The app's own key-value actions run first: "coupon_code" wins over "product_id". The "wzrk_"
     * parameters, plus clickFrom as "wzrk_c2a", then go to the listener. A non-empty kv suppresses
     * the button's link. When buttonObject is null, the first content item's action URL is
     * followed whether kv is set or not.
     */
    public void handleMessageClick(int messageIndex, String clickFrom, JSONObject buttonObject, HashMap<String, String> kv) {
        try {

                if (kv != null && !kv.isEmpty()) {
                    if (kv.containsKey("coupon_code")) {
                        // clickFrom is used as the clip label.
                        copyToClipboard(requireActivity(), clickFrom, kv.get("coupon_code"));
                    }else if(kv.containsKey("product_id")){
                        String productId = kv.get("product_id");
                        String variantId = kv.get("variant_Id");
                        // An empty variant id opens the product details screen. Any other variant
                        // id opens MainActivityContainer with the cart feature and container id
                        // "2".
                        if(TextUtils.isEmpty(variantId)){
                            Intent intent;
                            intent = new Intent(activity, ProductDetailsActivity.class);
                            intent.putExtra("product_id", productId);
                            intent.putExtra("variant_id", variantId);
                            startActivity(intent);
                        }else{
                            try{
                                JSONObject featureDetailJson = new JSONObject();
                                featureDetailJson.put("feature_name", AppUtils.getFeatureName(getString(R.string.config_shop_cart)));
                                featureDetailJson.put("container_id", "2");

                                Intent intent;
                                intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", featureDetailJson.toString());
                                intent.putExtra("product_id", productId);
                                intent.putExtra("variant_id", variantId);
                                startActivity(intent);
                                activity.overridePendingTransition
                                        (R.anim.shopify_right_in,
                                                R.anim.shopify_left_out);

                            }catch (Exception e){
                                (new ErrorReportTask(activity, e, ErrorConstants.REPORT_TYPE,
                                        ErrorConstants.REPORT_SOURCE, getClass().getSimpleName())).execute();
                            }
                        }
                    }
                }

            Bundle data = new Bundle();
            JSONObject messageObject = messages.get(messageIndex).getWzrkParams();
            if (messageObject == null) {
                messageObject = new JSONObject();
            }
            Iterator<String> keys = messageObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.startsWith("wzrk_")) {
                    data.putString(key, messageObject.getString(key));
                }
            }

            if(clickFrom != null && !clickFrom.isEmpty())
                data.putString("wzrk_c2a", clickFrom);

            notifyMessageClicked(data, messageIndex,kv);
            // 1 marks a click already acted on by the app, which stops the button link from being
            // followed.
            int alreadyHandleByApp =  kv != null && !kv.isEmpty() ? 1 : 0;
            if(buttonObject != null){
                if(alreadyHandleByApp != 1){
                    // Button links whose type is "copy", in any letter case, are not followed. The
                    // link type and URL are read from the first content item.
                    if(!(messages.get(messageIndex).getContents().get(0).getLinkType(buttonObject)).equalsIgnoreCase("copy")){
                        String btnLink =  messages.get(messageIndex).getContents().get(0).getLinkUrl(buttonObject);
                        if (btnLink != null) {
                            handleDeepLink(btnLink);
                        }
                    }
                }

            }else {
                String btnLink =  messages.get(messageIndex).getContents().get(0).getActionUrl();
                if (btnLink != null) {
                    handleDeepLink(btnLink);
                }
            }

        } catch (Throwable t) {
            Logger.d("Error handling notification button click: " + t.getCause());
        }
    }

    /**
     * The toast shows only when the clipboard service was found and the clip was set.
     */
    private void copyToClipboard(Context context, String successMsg, String copiedText) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(successMsg, copiedText);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);

            Toast.makeText(context,getString(R.string.copy_clipboard),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * get() throws when no listener was ever set; that is caught, so the method returns null and
     * logs it.
     */
    InboxListener getListener() {
        InboxListener listener = null;

        try {
            listener = this.listener.get();
        } catch (Throwable t) {
            // Ignore
        }

        if (listener == null) {
            Logger.v("InboxListener is null for messages");
        }
        return listener;
    }

    /**
     * Hosts implement both methods: the three-argument one receives calls without a key-value map,
     * and the four-argument one receives calls with a map, which may be null.
     */
    public interface InboxListener {
        void onMessageClicked(Context context, CTInboxMsg inboxMessage, Bundle messageData);

        void onMessageClicked(Context context, CTInboxMsg inboxMessage, Bundle messageData, HashMap<String, String> kv);
    }


    /**
     * The message's type
     */
    public enum MessageType {
        SimpleMessage("simple"),
        IconMessage("message-icon"),
        CarouselMessage("carousel"),
        CarouselImageMessage("carousel-image");

        private final String label;

        MessageType(String label) {
            this.label = label;
        }

        /**
         * Any label other than the four known ones, including "", returns null.
         */
        static MessageType fromLabel(String label) {
            switch (label) {
                case "simple":
                    return MessageType.SimpleMessage;
                case "message-icon":
                    return MessageType.IconMessage;
                case "carousel":
                    return MessageType.CarouselMessage;
                case "carousel-image":
                    return MessageType.CarouselImageMessage;
            }

            return null;
        }

        @Override
        public String toString() {
            return label;
        }
    }

}
