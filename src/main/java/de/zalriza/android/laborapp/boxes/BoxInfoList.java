/*
 * Holds the known boxes in a linked list whose own monitor guards queries and changes. The list is
 * stored in default shared preferences as a JSON array, encrypted when a cipher is available.
 * loadWithTimeout starts a loader thread that takes the monitor and then reads the stored array,
 * so later synchronized calls wait until that load ends. Discovery results arrive through
 * addFromTr064 and addOrUpdateBox, which merge entries by UDN or host. setBoxActive caps how many
 * boxes stay usable and saves the list.
 */
package de.zalriza.android.laborapp.boxes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import de.zalriza.android.crypto.CipherType;
import de.zalriza.android.crypto.CipherWrapper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BoxInfoList extends LinkedList<BoxInfo> {
    private boolean loaded = false;

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public synchronized boolean hasConfiguredBox() {
        boolean result = false;
        Iterator<BoxInfo> iterator = iterator();
        while (iterator.hasNext()) {
            if (iterator.next().hasServer()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public synchronized boolean hasActiveBox() {
        boolean result = false;
        Iterator<BoxInfo> iterator = iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isUsable()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * This test needs hasServer, isTr064 and isAutoLogin all true, which is narrower than the
     * isUsable() check in hasActiveBox.
     */
    public synchronized int countUsableBoxes() {
        int result = 0;
        Iterator<BoxInfo> iterator = iterator();
        while (iterator.hasNext()) {
            BoxInfo box = iterator.next();
            if (box.hasServer() && box.isTr064() && box.isAutoLogin()) {
                result += 1;
            }
        }
        return result;
    }

    public synchronized String[] getUsableBoxNames() {
        StringBuilder sb = new StringBuilder();
        Iterator<BoxInfo> iterator = iterator();
        while (iterator.hasNext()) {
            BoxInfo box = iterator.next();
            if (box.hasServer() && box.isTr064() && box.isAutoLogin()) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(box.getUdn());
            }
        }
        // With no matching box the string is empty, and split returns one empty string, so the
        // length is 1 rather than 0. Otherwise the length equals countUsableBoxes().
        return sb.toString().split("\\n");
    }

    /**
     * Picks the qualifying box with the highest getLastSeen(); the strict comparison keeps the
     * earlier entry on a tie. Returns null when none qualifies.
     */
    public synchronized BoxInfo getBestBox() {
        BoxInfo bestBox = null;
        Iterator<BoxInfo> iterator = iterator();
        while (iterator.hasNext()) {
            BoxInfo candy = iterator.next();
            if (candy.isUsable() && candy.hasServer() && candy.isAutoLogin()
                    && (bestBox == null || candy.getLastSeen() > bestBox.getLastSeen())) {
                bestBox = candy;
            }
        }
        return bestBox;
    }

    /**
     * Stops at the first UDN match. If that entry lacks a server and requireServer is true, null
     * is returned even when a later entry with the same UDN has one.
     */
    public synchronized BoxInfo findBox(String udn, boolean requireServer) {
        BoxInfo result = null;
        Iterator<BoxInfo> iterator = iterator();
        while (iterator.hasNext()) {
            BoxInfo candy = iterator.next();
            if (candy.getUdn().equals(udn)) {
                if (!requireServer || candy.hasServer()) {
                    result = candy;
                }
                break;
            }
        }
        return result;
    }

    /**
     * The loader releases the semaphore as soon as it holds the list's monitor. This wait
     * therefore ends once loading has begun, or after 15 seconds, not when loading is finished.
     * The loader runs one priority step below the caller unless the caller is already at the
     * minimum. An interrupt simply ends the wait.
     */
    public void loadWithTimeout(Context context) {
        Semaphore semaphore = new Semaphore(0);
        Runnable loader = new BoxInfoLoader(this, semaphore, context);
        Thread thread = new Thread(loader);
        Thread currentThread = Thread.currentThread();
        if (currentThread.getPriority() > Thread.MIN_PRIORITY) {
            thread.setPriority(currentThread.getPriority() - 1);
        }
        thread.start();
        try {
            semaphore.tryAcquire(15L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }

    }

    /**
     * BoxInfoLoader calls this while holding the monitor. A stored value that is not a JSON array
     * leaves the list empty; a bad element is skipped, and any other failure clears the list.
     * loaded becomes true in every case, so it marks an attempt, not a success.
     */
    final synchronized void loadFromPreferences(Context context) {
        clear();
        try {
            String jsonStr = readStoredBoxes(context);
            if (jsonStr.length() > 0) {
                JSONTokener tokenizer = new JSONTokener(jsonStr);
                Object json = tokenizer.nextValue();
                if (json.getClass().equals(JSONArray.class)) {
                    for (int i = 0; i < ((JSONArray)json).length(); i++) {
                        try {
                            JSONObject boxObject = ((JSONArray)json).getJSONObject(i);
                            add(new BoxInfo(boxObject));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(BoxInfoList.class.getSimpleName(), "Cannot load from preferences.");
            e.printStackTrace();
            clear();
        }
        loaded = true;
    }

    /**
     * Waits for a running load, as every synchronized call does.
     */
    public synchronized boolean isLoaded() {
        return loaded;
    }

    /**
     * Entries whose toJson() returns null are left out of the stored array.
     */
    public synchronized void saveToPreferences(Context context) {
        JSONArray json = new JSONArray();
        Iterator<BoxInfo> iterator = iterator();
        while (iterator.hasNext()) {
            JSONObject obj = iterator.next().toJson();
            if (obj != null) {
                json.put(obj);
            }
        }
        writeStoredBoxes(context, json.toString());
    }

    /**
     * Usable entries stay but lose their server data through clearServer(). Every other entry is
     * removed through the iterator, so the walk is not disturbed.
     */
    public synchronized void pruneBoxes() {
        int size = size();
        if (size > 0) {
            ListIterator<BoxInfo> iterator = listIterator(0);
            while (iterator.hasNext()) {
                BoxInfo candy = iterator.next();
                if (candy.isUsable()) {
                    candy.clearServer();
                } else {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Acts only on a box that is in this list and isTr064. When such a box is not yet usable and
     * 10 or more boxes already are, those are sorted by ascending getLastSeen(). Each entry from
     * index 9 up then gets markSeen(false) if it has a server and is removed otherwise. Example:
     * with 12 usable boxes, indexes 9, 10 and 11 are handled and 9 stay untouched. The box is then
     * marked and the list saved.
     */
    public synchronized void setBoxActive(Context context, BoxInfo box) {
        if (contains(box) && box.isTr064()) {
            if (!box.isUsable()) {
                LinkedList<BoxInfo> boxes = new LinkedList<>();
                Iterator<BoxInfo> iterator = iterator();
                while (iterator.hasNext()) {
                    BoxInfo candy = iterator.next();
                    if (candy.isUsable()) {
                        boxes.add(candy);
                    }
                }
                if (boxes.size() >= 10) {
                    Collections.sort(boxes, new BoxInfoComparator(this));
                    for (int i = boxes.size() - 1; i >= 9; i--) {
                        BoxInfo excess = boxes.get(i);
                        if (excess.hasServer()) {
                            excess.markSeen(false);
                        } else {
                            remove(excess);
                        }
                    }
                }
            }
            box.markSeen(true);
            saveToPreferences(context);
        }
    }

    /**
     * Uses the encrypted value under "binfo" only when "binfo-tag" names a type other than NONE; a
     * missing or unknown tag counts as NONE. If decryption is skipped, fails or yields null, the
     * plain "boxes" value is returned, or "" when it is absent.
     */
    private String readStoredBoxes(Context context) {
        String result = null;
        CipherType type = CipherType.NONE;
        String encrypted = getPreferences(context).getString("binfo", "");
        try {
            type = CipherType.valueOf(getPreferences(context).getString("binfo-tag", CipherType.NONE.toString()));
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(encrypted) && type != CipherType.NONE) {
            try {
                CipherWrapper cipher = CipherWrapper.createWithType(context, type, "fon");
                result = cipher.decrypt(encrypted);
            } catch (Exception e) {
                Log.e(BoxInfoList.class.getSimpleName(), "Failed to decrypt a preference.", e);
            }
        }
        if (result == null) {
            result = getPreferences(context).getString("boxes", "");
        }
        return result;
    }

    /**
     * There are three outcomes. With no working cipher (creation or encryption throwing, or a NONE
     * type), the JSON is stored plain under "boxes" and the encrypted keys are dropped. If
     * encryption gives an empty result, all three keys are removed and nothing is stored.
     * Otherwise the encrypted text and its type tag are stored and the plain key is dropped.
     * commit() writes synchronously.
     */
    private void writeStoredBoxes(Context context, String json) {
        String encrypted = null;
        CipherType type = CipherType.NONE;
        try {
            CipherWrapper cipher = CipherWrapper.create(context, "fon");
            encrypted = cipher.encrypt(json);
            type = cipher.getType();
        } catch (Exception e) {
            Log.e(BoxInfoList.class.getSimpleName(), "Failed to encrypt a preference.", e);
        }
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (type == CipherType.NONE) {
            editor.putString("boxes", json);
            editor.remove("binfo");
            editor.remove("binfo-tag");
        } else if (TextUtils.isEmpty(encrypted)) {
            editor.remove("boxes");
            editor.remove("binfo");
            editor.remove("binfo-tag");
        } else {
            editor.putString("binfo", encrypted);
            editor.putString("binfo-tag", type.toString());
            editor.remove("boxes");
        }
        editor.commit();
    }

    /**
     * Acts only when no entry has this UDN. It builds an entry from a fixed description URI and
     * the given credentials, adds it, and activates it through setBoxActive, which also saves the
     * list.
     */
    public synchronized void importLegacyBox(Context context, String udn, String password, String telUsername, String telPassword, String tti, String tam) {
        if (findBox(udn, false) == null) {
            try {
                BoxInfo box = new BoxInfo(true, udn, de.zalriza.android.tr064.BoxInfo.buildDescriptionUri("192.168.178.1").toURL(), "", null);
                box.setPassword(password);
                box.setTelCredentials(telUsername, telPassword);
                box.setTti(tti);
                box.setTam(tam);
                add(box);
                setBoxActive(context, box);
            } catch (Exception e) {
                Log.e(BoxInfoList.class.getSimpleName(), "Cannot import old box' preferences.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Relies on upsertBox for locking. The description's UDN (as SSDP gives it), or the device type
     * for a description without one, is passed as the UDN. The name is the
     * service version, a space, then the model name or, failing that, the friendly name. Returns
     * false for a malformed URI.
     */
    public boolean addFromTr064(de.zalriza.android.tr064.BoxInfo device) {
        boolean result = false;
        try {
            String name = device.getModelName();
            if (TextUtils.isEmpty(name)) {
                name = device.getFriendlyName();
            }
            String udn = TextUtils.isEmpty(device.getUdn()) ? device.getDeviceType() : device.getUdn();
            // The name's leading number comes from getWlanServiceCount(), so the word that
            // upsertBox requires must come from the model or friendly name.
            result = upsertBox(true, udn, device.getUri().toURL(), device.getWlanServiceCount() + " " + name, device);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized boolean addOrUpdateBox(boolean tr064, String udn, URL uri, String name) {
        // Runs the same merge without a device object; with tr064 false the result is always
        // false.
        return upsertBox(tr064, udn, uri, name, null);
    }

    /**
     * Rejects hosts containing a colon, such as bracketed IPv6 literals from URL.getHost(), and
     * names lacking the required token. For the rest, one pass finds a same-UDN entry and an entry
     * of the other kind (isTr064 differing) on the same host with a server. When several match,
     * the last one wins. Only tr064 calls that pass both checks return true.
     */
    private synchronized boolean upsertBox(boolean tr064, String udn, URL uri, String name, de.zalriza.android.tr064.BoxInfo device) {
        boolean result = false;
        String host = uri.getHost();
        if (host.contains(":")) {
            result = false;
        } else {
            // only names containing the word "AVM" are accepted
            boolean isAvm = false;
            for (String token : name.split(" ")) {
                if (token.compareToIgnoreCase("AVM") == 0) {
                    isAvm = true;
                    break;
                }
            }
            if (!isAvm) {
                result = false;
            } else {
                BoxInfo dupeBox = null;
                BoxInfo uptoDate = null;
                Iterator<BoxInfo> iterator = iterator();
                while (iterator.hasNext()) {
                    BoxInfo candy = iterator.next();
                    // For a tr064 call, the same-UDN entry is updated and the other-kind entry on
                    // this host is replaced. For a plain call the roles swap, so an existing tr064
                    // entry with a server on the host blocks the update.
                    if (candy.getUdn().equals(udn)) {
                        if (tr064) {
                            uptoDate = candy;
                        } else {
                            dupeBox = candy;
                        }
                    } else if (candy.hasServer() && candy.isTr064() != tr064 && candy.getLocation().getHost().equals(host)) {
                        if (tr064) {
                            dupeBox = candy;
                        } else {
                            uptoDate = candy;
                        }
                    }
                }
                if (tr064 && dupeBox != null) {
                    remove(dupeBox);
                }
                // Example: a tr064 call arrives for an unlisted UDN on a host held by a plain
                // entry with a server. That entry is removed, a new tr064 entry is added, and the
                // result is true. A plain call on the same host while that tr064 entry exists
                // changes nothing and returns false.
                if (tr064 || uptoDate == null || !uptoDate.hasServer()) {
                    if (!tr064) {
                        uptoDate = dupeBox;
                    }
                    if (uptoDate != null) {
                        uptoDate.update(uri, name);
                        if (device != null) {
                            uptoDate.setTr064Device(device);
                        }
                    } else {
                        add(new BoxInfo(tr064, udn, uri, name, device));
                    }
                    result = tr064;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }
}
