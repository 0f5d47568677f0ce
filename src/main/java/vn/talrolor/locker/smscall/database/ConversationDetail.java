/*
 * Holds one SMS conversation, either a public thread from the system message provider or a private
 * one kept in the app's own table, and caches what the screens show for it. The fetch methods hand
 * the object to ConversationHelper, which fills details, sender name, address and photo URIs. The
 * getters then derive the snippet, last message and draft from details, and compute and cache the
 * snippet and sender name on first use. The isPrivate flag, set at construction or by type(),
 * decides which store each fetch reads, so it must be set before fetching.
 */
package vn.talrolor.locker.smscall.database;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Telephony;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class ConversationDetail implements Serializable {
    /**
     * For a public conversation this is the thread id; when isPrivate is set it is the row id in
     * the private conversation table. fetchId fills it.
     */
    public int id;
    public long date;
    public int message_count;
    /**
     * Read as a single canonical address id, which fetchLiteDataFromId resolves to the sender
     * address.
     */
    public int recipient_ids;
    /**
     * These fields are transient, so after deserialization snippet, senderAddress and senderName
     * are null and the lazy getters recompute them.
     */
    public transient CharSequence snippet;
    public transient CharSequence senderAddress;
    public transient CharSequence senderName;
    public int read;
    public int type;

    public boolean isFetchContactDetail = false;

    public boolean isPrivate;
    public boolean isPick;
    public String photo_uri;
    public String photo_thumbnail_uri;

    public ArrayList<SmsDetail> details = new ArrayList<SmsDetail>();

    public ConversationDetail() {
        this(false);
    }

    public ConversationDetail(int id) {
        this(id, false);
    }

    public ConversationDetail(String address) {
        this(address, false);
    }

    public ConversationDetail(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public ConversationDetail(int id, boolean isPrivate) {
        this.id = id;
        this.isPrivate = isPrivate;
    }

    public ConversationDetail(String address, boolean isPrivate) {
        this.senderAddress = address;
        this.isPrivate = isPrivate;
    }

    /**
     * Fluent setter for chaining, e.g. new
     * ConversationDetail(id).type(true).fetchDataFromId(context).
     */
    public ConversationDetail type(boolean isPrivate) {
        this.isPrivate = isPrivate;
        return this;
    }

    public ConversationDetail fetchDataFromId(Context context) {
        return ConversationHelper.fetchDataFromId(context, this);
    }

    public ConversationDetail fetchLiteDataFromId(Context context) {
        return ConversationHelper.fetchLiteDataFromId(context, this);
    }

    public ConversationDetail fetchDataFromAddress(Context context) {
        return ConversationHelper.fetchDataFromAddress(context, this);
    }

    /**
     * Treats the last element of details as the newest message, and returns null when details is
     * null or empty.
     */
    public SmsDetail getLastMessage() {
        return (details != null && !details.isEmpty()) ? details.get(details.size() - 1) : null;
    }

    public long getLastDate() {
        return (details != null && !details.isEmpty()) ? details.get(details.size() - 1).date : 0l;
    }

    public CharSequence getSnippet() {
        // Uses the stored snippet if there is one; otherwise falls back to the body of the last
        // message, which fetchShowMessage also caches.
        return snippet == null ? fetchShowMessage() : snippet;
    }

    public CharSequence fetchShowMessage() {
        if (details != null && !details.isEmpty()) {
            snippet = details.get(details.size() - 1).body;
            return snippet;
        } else {
            return null;
        }
    }

    /**
     * Takes the first message in details with a non-null address and records it as senderAddress.
     * fetchDataFromId relies on this for public threads.
     */
    public String fetchAddressInListSms() {
        for (SmsDetail sms : details) {
            if (sms.address != null) {
                senderAddress = sms.address;
                return sms.address;
            }
        }
        return null;
    }

    public CharSequence getSenderName(ContentResolver resolver) {
        return senderName == null ? fetchPublicSenderName(resolver) : senderName;
    }

    public void setSnippet(CharSequence message) {
        this.snippet = message;
    }

    /**
     * Looks up the public contact name for senderAddress. When that name is null or empty, the raw
     * address becomes the name, so a number with no contact shows as itself.
     */
    public CharSequence fetchPublicSenderName(ContentResolver resolver) {
        if (senderAddress == null) {
            return null;
        }
        String displayName = ContactHelper.getPublicContactNameByAddress(resolver, senderAddress.toString());
        if (displayName != null && !displayName.equals("")) {
            senderName = displayName;
        } else {
            senderName = senderAddress;
        }
        if (senderName == null) {
            senderName = "";
        }
        return senderName;
    }

    public void setSenderName(CharSequence name) {
        this.senderName = name;
    }

    public CharSequence getSenderName() {
        return senderName;
    }

    public int getThreadId() {
        return id;
    }

    public SmsDetail findSmsBySmsId(int smsId) {
        for (SmsDetail detail : details) {
            if (detail._id == smsId) {
                return detail;
            }
        }
        return null;
    }

    public void setSenderAddress(String address) {
        this.senderAddress = address;
    }

    public CharSequence getSenderAddress() {
        return senderAddress;
    }

    /**
     * Acts only on private conversations with a non-empty address; otherwise senderName keeps its
     * current value.
     */
    public void fetchPrivateSenderName() {
        if (isPrivate && senderAddress != null && !senderAddress.equals("")) {
            senderName = ConversationHelper.getPrivateSenderNameFromAddress(senderAddress.toString());
        }
    }

    /**
     * Returns the first message of type Telephony.Sms.MESSAGE_TYPE_DRAFT, or null.
     */
    public SmsDetail getDraftMessage() {
        if (details != null) {
            for (SmsDetail detail : details) {
                if (detail.type == Telephony.Sms.MESSAGE_TYPE_DRAFT) {
                    return detail;
                }
            }
        }
        return null;
    }

    /**
     * A private conversation takes its id from the private table lookup by address, or -1 if there
     * is none. A public one takes the thread_id of its first message and keeps its id when details
     * is empty.
     */
    public void fetchId() {
        if (isPrivate) {
            this.id = ConversationHelper.popIdByAddress(getSenderAddress().toString());
        } else {
            if (details != null && !details.isEmpty()) {
                this.id = details.get(0).thread_id;
            }
        }
    }

}
