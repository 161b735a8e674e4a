/*
 * Fills parallel static lists of contacts and group chats through query, which runs sqlite3 in a
 * root shell and splits its pipe-separated output; the find methods then search those lists by
 * index. loadContacts or refresh must run before getContactNames, findContactJid or
 * findContactNumber return anything, and dumpChatList must run before findGroupName.
 * findLastContactName loads contacts itself when none are held. The lists are refilled in place,
 * so a list returned by getContactNames changes under its holder.
 */
package com.jaldeno.whatsvoice;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/*
* Reads WhatsApp's databases by running sqlite3 through su, as Main writes them.
*/
class WhatsAppReader {

    private static final String CONTACTS_DB = "/data/data/com.whatsapp/databases/wa.db";
    private static final String MESSAGES_DB = "/data/data/com.whatsapp/databases/msgstore.db";

    /**
     * The three contact lists stay index-aligned, with entry i of each belonging to the same
     * contact; that is why a row of the wrong width is dropped whole.
     */
    private static final List<String> contactNames = new ArrayList<>();
    private static final List<String> contactNumbers = new ArrayList<>();
    private static final List<String> contactJids = new ArrayList<>();
    /**
     * groupJids and groupNames are likewise aligned by index.
     */
    private static final List<String> groupJids = new ArrayList<>();
    private static final List<String> groupNames = new ArrayList<>();

    /* Runs a query and returns its rows, each split into its columns */
    private static List<String[]> query(String database, String sql) {
        List<String[]> rows = new ArrayList<>();
        // sqlite3 prints one row per line, with columns joined by "|".
        for (String line : AppState.runAsRoot("sqlite3 " + database + " \"" + sql + "\"").split("\n")) {
            // Blank lines are skipped, and the -1 limit keeps trailing empty columns, so
            // "Ana|123|" splits into three parts, not two.
            if (!line.isEmpty())
                rows.add(line.split("\\|", -1));
        }
        return rows;
    }

    static void loadContacts() {
        contactNames.clear();
        contactNumbers.clear();
        contactJids.clear();
        for (String[] row : query(CONTACTS_DB, "SELECT display_name, number, jid FROM wa_contacts WHERE is_whatsapp_user=1 AND display_name IS NOT NULL")) {
            // A name containing "|" splits into four parts, so that contact is skipped.
            if (row.length == 3) {
                contactNames.add(row[0]);
                contactNumbers.add(row[1]);
                contactJids.add(row[2]);
            }
        }
    }

    static void refresh() {
        loadContacts();
    }

    /* Reads the group chats: their jid and subject */
    static void dumpChatList() {
        groupJids.clear();
        groupNames.clear();
        // Only chats with a non-null subject are read.
        for (String[] row : query(MESSAGES_DB, "SELECT key_remote_jid, subject FROM chat_list WHERE subject IS NOT NULL")) {
            if (row.length == 2) {
                groupJids.add(row[0]);
                groupNames.add(row[1]);
            }
        }
    }

    static List<String> getContactNames() {
        return contactNames;
    }

    static List<String> getContactNumbers() {
        return contactNumbers;
    }

    static String normalizeNumber(String number) {
        // Keeps digits only, so "+34 600-12-34" becomes "346001234".
        return number.replaceAll("[^0-9]", "");
    }

    /* The user part of the contact's jid, or the number itself when no contact has it */
    static String findContactJid(String number) {
        String wanted = normalizeNumber(number);
        for (int i = 0; i < contactNumbers.size(); i++) {
            // Both sides are normalized, so "+34 600 12 34" matches a stored "34600123 4"; the
            // first match wins and only the part of its jid before "@" is returned.
            if (normalizeNumber(contactNumbers.get(i)).equals(wanted))
                return contactJids.get(i).split("@")[0];
        }
        // The fallback is the input exactly as given, not its normalized form.
        return number;
    }

    static String findContactNumber(String name) {
        // Exact, case-sensitive match on the name; among duplicate names the first one wins.
        int i = contactNames.indexOf(name);
        return i < 0 ? "" : contactNumbers.get(i);
    }

    /* The jid of the group whose subject is the given name, "" when none */
    static String findGroupName(String name) {
        // Both sides are lowercased and stripped of accents, but only the input is trimmed, so "
        // futbol " matches the subject "Fútbol".
        String wanted = removeAccents(name.trim().toLowerCase());
        for (int i = 0; i < groupNames.size(); i++) {
            if (removeAccents(groupNames.get(i).toLowerCase()).equals(wanted))
                return groupJids.get(i);
        }
        return "";
    }

    /* One column of the latest incoming message, "" when none */
    private static String lastIncoming(String column) {
        // The trim removes the newline sqlite3 prints after the row; a message whose text spans
        // several lines keeps its inner line breaks.
        return AppState.runAsRoot("sqlite3 " + MESSAGES_DB + " \"SELECT " + column + " FROM messages WHERE key_from_me=0 ORDER BY _id DESC LIMIT 1\"").trim();
    }

    /* Text of the latest incoming message, "" when none */
    static String getLastMessageData() {
        return lastIncoming("data");
    }

    /* Sender name of the latest incoming message, "" when none */
    static String findLastContactName() {
        String jid = lastIncoming("key_remote_jid");
        // Contacts are loaded the first time they are needed, so a call with no contacts held
        // starts two root shells.
        if (contactJids.isEmpty())
            loadContacts();
        // Matches the full jid, including its "@" part, against the stored jids.
        int i = contactJids.indexOf(jid);
        return i < 0 ? "" : contactNames.get(i);
    }

    static String removeAccents(String text) {
        // NFD splits "é" into "e" plus a combining mark, which \p{M} removes, so "José" becomes
        // "Jose".
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
