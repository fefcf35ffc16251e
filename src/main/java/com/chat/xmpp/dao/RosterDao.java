/*
 * Mirrors Smack roster entries into the table behind RosterProvider, keyed by the jid column.
 * getContentValuesForRosterEntry turns an entry into ContentValues, using getName to choose a
 * display alias and getGroup to choose one group name. updateRosterEntryInDB updates the row
 * matching the entry's JID or inserts one when none matches, and deleteRosterEntryFromDB removes
 * rows by JID.
 */
package com.chat.xmpp.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.chat.xmpp.db.RosterProvider;
import com.utils.L;

import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.util.StringUtils;

public class RosterDao {
    Context context;
    ContentResolver mContentResolver;

    public RosterDao(Context context){
        this.context=context;
        this.mContentResolver = context.getContentResolver();
    }
    public void updateRosterEntryInDB(RosterEntry entry) {
        ContentValues values = getContentValuesForRosterEntry(entry);
        Uri rowuri=RosterProvider.CONTENT_URI;
        // When no row matches entry.getUser(), update returns 0 and the entry is inserted instead.
        if (mContentResolver.update(rowuri, values, "jid = ?",
                new String[] { entry.getUser() }) == 0)
            addRosterEntryToDB(entry);
    }

    public void addRosterEntryToDB(RosterEntry entry) {
        ContentValues values = getContentValuesForRosterEntry(entry);
        Uri rowuri=mContentResolver.insert(RosterProvider.CONTENT_URI, values);
        L.i("addRosterEntryToDB: Inserted " + rowuri);
    }

    public void deleteRosterEntryFromDB(final String jabberID) {
        int count = mContentResolver.delete(RosterProvider.CONTENT_URI, "jid = ?",
                new String[]{ jabberID });
        L.i("deleteRosterEntryFromDB: Deleted " + count + " entries");
    }

    public ContentValues getContentValuesForRosterEntry(final RosterEntry entry) {
        final ContentValues values = new ContentValues();
        values.put("jid", entry.getUser());
        values.put("alias",getName(entry));
        // Both the ordinal and the name of the entry's type are stored; the ordinal follows the
        // enum's declaration order.
        values.put("type_mode", entry.getType().ordinal());
        values.put("type_message", entry.getType().name());
        values.put("roster_group", getGroup(entry.getGroups()));
        return values;
    }

    /**
     * Only the first group the iterator yields is stored, and an entry with no groups gets an
     * empty string.
     */
    private String getGroup(Collection<RosterGroup> rosterGroup) {
        Iterator<RosterGroup> iterator = rosterGroup.iterator();
        if (iterator.hasNext()) {
            return iterator.next().getName();
        }
        return "";
    }

    /**
     * Falls back in order: the entry's own name if it is non-empty, then the local part of the JID
     * (for example "user@host/res" gives "user"), then the full JID when that local part is empty.
     */
    private String getName(RosterEntry rosterEntry) {
        String name = rosterEntry.getName();
        if (name != null && name.length() > 0) {
            return name;
        }
        name = StringUtils.parseName(rosterEntry.getUser());
        if (name.length() > 0) {
            return name;
        }
        return rosterEntry.getUser();
    }

}
