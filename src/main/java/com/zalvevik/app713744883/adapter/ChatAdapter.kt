/*
 * Shows chat messages in a RecyclerView and picks one of two bubble layouts for each message by
 * comparing its user id with the current user's id. The adapter keeps its own mutable copy of the
 * starting list, and addChat appends to that copy. ChatViewHolder fills each row with a round
 * initial-letter avatar, the sender name with its prefix removed and the message text. It also
 * fills a reply block when the message carries reply info.
 */
package com.zalvevik.app713744883.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.checkout.StringUtils
import com.zalvevik.app713744883.view.drawable.AvatarDrawableBuilder
import com.zalvevik.app713744883.view.drawable.ColorGenerator
import privaza.android.baselib.utils.AppConstants
import privaza.android.baselib.model.livestream.ChatInfo

class ChatAdapter(private val context : Context, chatList : List<ChatInfo>, private val userId: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * toMutableList makes a new list, so addChat never changes the caller's list.
     */
    private val chats: MutableList<ChatInfo> = chatList.toMutableList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType 1 comes from getItemViewType when the message belongs to the current user, and
        // selects the sender bubble.
        val view = if (viewType == 1)
            LayoutInflater.from(context).inflate(R.layout.item_chat_bubble_sender, parent, false)
        else
            LayoutInflater.from(context).inflate(R.layout.item_chat_bubble, parent, false)
        return ChatViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chat = chats[position]
        if(holder is ChatViewHolder) {
            holder.bind(chat)
        }
    }

    // Messages whose user id (the part after "-") matches the current user use the sender layout.
    override fun getItemViewType(position: Int): Int {
        // Both ids are cut the same way, so a match depends only on the part after the prefix.
        val chatUserId = chats[position].userId.substring(
            StringUtils.indexOf(chats[position].userId, "-") + 1)
        val mUserID = userId.substring(
            StringUtils.indexOf(userId, "-") + 1)

        return if (chatUserId == mUserID) {
            1
        } else {
            0
        }
    }

    override fun getItemCount(): Int {
        return chats.size
    }

    class ChatViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        private val context: Context = itemView.context
        private val avatar : ImageView = itemView.findViewById(R.id.ivPic)
        private val nameView: TextView = itemView.findViewById(R.id.tvName)
        private val messageView : TextView = itemView.findViewById(R.id.tvMsg)
        private val replyAvatar : ImageView = itemView.findViewById(R.id.ivReplyPic)
        private val replyName: TextView = itemView.findViewById(R.id.tvReplyName)
        private val replyMessage : TextView = itemView.findViewById(R.id.tvReplyMsg)
        private val replyLayout : RelativeLayout = itemView.findViewById(R.id.clReply)

        /**
         * chat must not be null, because the first line dereferences it with !!.
         */
        fun bind(chat: ChatInfo?){
            avatar.setImageDrawable(createAvatar(chat!!.userId))
            messageView.text = chat.text
            nameView.text = stripPrefix(chat.userId)

            if(chat.replyInfo != null){
                replyLayout.visibility = View.VISIBLE
                // The reply name is the client's basic-info name when it is non-empty. Otherwise
                // it is the reply's userId, which then must not be null.
                val clientName = AppConstants.clientBasicInfo?.name
                val name  = if(!clientName.isNullOrEmpty()) clientName else chat.replyInfo.userId!!

                replyAvatar.setImageDrawable(createAvatar(name))
                replyMessage.text = chat.replyInfo.text
                replyName.text = name
            }else{
                // The reply block is hidden explicitly because recycled rows may still show the
                // reply of an earlier message.
                replyLayout.visibility = View.GONE
            }
        }

        /**
         * Cuts at the first "-" only, so "team-a-b" becomes "a-b". A name with no dash comes back
         * unchanged.
         */
        private fun stripPrefix(name: String): String {
            return if(name.contains("-")) {
                name.substring(name.indexOf("-") + 1, name.length)
            }else{
                name
            }
        }


        /**
         * The letter comes from the stripped name, but the color comes from the full name with its
         * prefix. An empty name shows "NA" instead of a letter.
         */
        private fun createAvatar(name: String): AvatarDrawableBuilder {
            val initialLetter = if (!TextUtils.isEmpty(name)) {
                stripPrefix(name).substring(0, 1)
            } else {
                "NA"
            }
            val nameDrawableColor = ColorGenerator.DEFAULT.getColor(name)
            val builder = AvatarDrawableBuilder.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .useFont(Typeface.DEFAULT)
                .fontSize(30)
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound(initialLetter, nameDrawableColor)
            return builder
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, even though only one item is added at the end.
     */
    fun addChat(chatInfo: ChatInfo){
        chats.add(chatInfo)
        notifyDataSetChanged()
    }
}
